package iaik.esi.sva.validation;

import iaik.ades.AdESSignature;
import iaik.ades.POEFormat;
import iaik.ades.POEType;
import iaik.x509.X509Certificate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The proofs of existence (POEs) of one signature. The validation time itself always counts as a
 * POE, so the lookups answer the caller's validation time when no earlier POE is known.
 */
public class POEContainer {

	private List<POEFormat> poes = new ArrayList<POEFormat>();

	public void addPOE(POEFormat poe) {
		poes.add(poe);
	}

	/**
	 * @return the earliest time of the POEs whose certificate is cert or whose chain holds it
	 */
	public Date getPOEbyCert(X509Certificate cert, ValidationObject caller) {
		Date earliest = caller.getTimeStrategy().getTime();
		for (POEFormat poe : poes) {
			boolean covers = cert.equals(poe.getCertificate())
					|| (poe.getChain() != null && poe.getChain().contains(cert));
			if (covers && poe.getTime().before(earliest)) {
				earliest = poe.getTime();
			}
		}
		return earliest;
	}

	/**
	 * @return the earliest time of the POEs of the signature (type SIG, SIG_AND_REF or ARCHIVE; a
	 *         DOC POE proves the signed document, not the signature)
	 */
	public Date getPOEbyAdESSignature(AdESSignature sig, ValidationObject caller) {
		Date earliest = caller.getTimeStrategy().getTime();
		for (POEFormat poe : poes) {
			if (poe.getPOEType() != POEType.DOC && poe.getTime().before(earliest)) {
				earliest = poe.getTime();
			}
		}
		return earliest;
	}
}
