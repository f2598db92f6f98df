package iaik.esi.sva.validation;

import iaik.esi.sva.SVAConstants;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.util.Constants;
import iaik.esi.sva.util.ReportUtil;
import iaik.pki.pathvalidation.ValidationResultInvalid;
import iaik.pki.revocation.RevocationStatusRevoked;
import iaik.pki.store.revocation.RevocationInfo;
import iaik.pki.store.revocation.RevocationSource;
import iaik.x509.X509Certificate;

import java.util.Date;
import java.util.List;

/**
 * Control time sliding: starting at the validation time, the control time slides back along the
 * chain, from the certificate under the trust anchor down to the signer's, to the revocation
 * date, the time of a revocation source that is not fresh, or the end of validity. A proof of
 * existence of the signature at or before the resulting control time lets the validation pass.
 * Runs on the data left by a failed X.509 validation.
 */
public class ControlTimeSliding extends ValidationObject {

  public ControlTimeSliding() {
    super(Constants.NAME_CONTROL_TIME_SLIDING);
  }

  @Override
  public void validate(ValidationData data, ValidationReport report)
      throws ValidationException {

    List<X509Certificate> chain = data.getChain();
    if (chain == null || chain.isEmpty()) {
      ReportUtil.setStatus(new ValidationReport[] {report}, SVAConstants.SubStatus.CONTROL_TIME_NOT_SLIDED);
      ReportUtil.setMessage(new ValidationReport[] {report}, "No certificate chain to slide the control time on.");
      return;
    }
    ValidationResultInvalid vri = (ValidationResultInvalid) data.getValidationResult();
    Date controlTime = getTimeStrategy().getTime();

    for (int i = chain.size() - 2; i >= 0; i--) {
      X509Certificate c = chain.get(i);
      // the index of the result is one-based
      if (vri.getIndex() - 1 == i && vri.getCertificateStatus() instanceof RevocationStatusRevoked) {
        controlTime = earlier(controlTime, ((RevocationStatusRevoked) vri.getCertificateStatus()).getRevocationDate());
      }
      for (RevocationInfo ri : data.getRevocationInfos()) {
        if (!ri.getCertificate().equals(c)) continue;
        for (RevocationSource rs : ri.getRevocationSources()) {
          if (!RevocationFreshnessChecker.checkFreshness(rs, c, controlTime, i != 0)) {
            controlTime = earlier(controlTime, rs.getTime());
          }
        }
      }
      controlTime = earlier(controlTime, c.getNotAfter());
    }
    report.setAttachment(controlTime);

    Date poe = data.getPoeContainer().getPOEbyAdESSignature(data.getAdESSignature(), this);
    if (!poe.after(controlTime)) {
      ReportUtil.setMessage(new ValidationReport[] {report}, "Proof of existence (" + poe
          + ") at or before the control time (" + controlTime + ").");
      return;
    }
    SVAConstants.SubStatus subStatus = SVAConstants.SubStatus.OUT_OF_BOUNDS_NO_POE;
    if (vri.getFailedReason().equals("REVOCATION")) {
      subStatus = (vri.getIndex() == 1) ? SVAConstants.SubStatus.REVOKED_NO_POE
          : SVAConstants.SubStatus.REVOKED_CA_NO_POE;
    }
    ReportUtil.setStatus(new ValidationReport[] {report}, subStatus);
    ReportUtil.setMessage(new ValidationReport[] {report}, "No proof of existence before the control time ("
        + controlTime + ").");
  }

  private static Date earlier(Date a, Date b) {
    return b.before(a) ? b : a;
  }
}
