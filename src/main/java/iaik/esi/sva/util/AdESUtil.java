package iaik.esi.sva.util;

import iaik.ades.AdESSignature;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;

import java.util.Set;

/**
 * Static helpers that return null, not an empty array, whenever any link in the data chain is
 * null.
 */
public class AdESUtil {

	/**
	 * Extracts the included x509 certificates from an {@link AdESSignature}.
	 * The certificates are taken from the {@link CertificateValidationData} inside the 
	 * verification data of the signature.
	 *
	 * @param sig the signature whose x509 certificates are processed
	 *
	 * @return all x509 certificates supplied with the signature
	 */
	public static X509Certificate[] extractSuppliedCertificates(AdESSignature sig) {
	    X509Certificate[] certs = null;
	    Set<X509Certificate> certset = null;
	    // A null signature also ends up in the catch below, because the NullPointerException is
	    // raised inside this try.
	    try {
		certset = sig.getCertificateValidationData().getCertificateData();
		// Order follows the set's iteration order, which is not defined by this code.
		certs = certset.toArray(new X509Certificate[certset.size()]);
	    } catch (NullPointerException npe) {
		//if the cert validation data supplied is null, no need to return anything
		return null;
	    }
	    return certs;
	}

	/**
	 * Extracts the included x509 CRLs from an {@link AdESSignature}. The
	 * CRLS are taken from the {@link RevocationData} contained in the
	 * {@link CertificateValidationData} inside the verification data of the
	 * signature.
	 *
	 * @param sig the signature whose x509 crls are processed
	 *
	 * @return all x509 crls supplied with the signature
	 */
	public static X509CRL[] extractSuppliedCRLs(AdESSignature sig) {
	    X509CRL[] crls = null;
	    Set<X509CRL> crlsset = null;
	    try {
		// A null at getCertificateValidationData, getRevocationData or getCrlData makes the method
		// return null.
		crlsset = sig.getCertificateValidationData().getRevocationData().getCrlData();
		crls = crlsset.toArray(new X509CRL[crlsset.size()]);
	    } catch (NullPointerException npe) {
		//if the cert validation data supplied is null, no need to return anything
		return null;
	    }
	    return crls;	    
	}

	/**
	 * Extracts the included OCSP Response data from an {@link AdESSignature}. The
	 * data is taken from the {@link RevocationData} contained in the
	 * {@link CertificateValidationData} inside the verification data of the
	 * signature.
	 *
	 * @param sig the signature whose OCSP responses are processed
	 *
	 * @return all OCSP responses supplied with the signature
	 */
	public static OCSPResponse[] extractSuppliedOCSPResponses(AdESSignature sig) {
	    OCSPResponse[] ocsp = null;
	    Set<OCSPResponse> ocspset = null;
	    try {
		// A null anywhere along the chain, including missing OCSP data, returns null.
		ocspset = sig.getCertificateValidationData().getRevocationData().getOcspData();
		ocsp = ocspset.toArray(new OCSPResponse[ocspset.size()]);
	    } catch (NullPointerException npe) {
		//if the cert validation data supplied is null, no need to return anything
		return null;
	    }
	    return ocsp;	    
	}

	
}
