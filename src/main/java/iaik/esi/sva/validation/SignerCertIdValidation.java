/*
 * Runs the signature's consistency check and turns its outcome into a sub-status on the caller's
 * report and on a nested report named for this validation, which holds a certificate-digest child.
 * A missing signer certificate, a missing certificate digest or a failed digest check all end as
 * NO_SIGNING_CERTIFICATE_FOUND, and an unknown digest algorithm ends as SIG_CRYPTO_FAILURE. An
 * issuer/serial mismatch or an absent issuer/serial still succeeds, with a changed message. On
 * success the signer certificate is stored in the validation data and described in one more child
 * report.
 */
package iaik.esi.sva.validation;

import iaik.ades.AdESSignature;
import iaik.esi.sva.FileContainer;
import iaik.esi.sva.SVAConstants;
import iaik.esi.sva.exception.SignersCertId.DigestVerificationFailedException;
import iaik.esi.sva.exception.SignersCertId.IssuerSerialNotMatchingException;
import iaik.esi.sva.exception.SignersCertId.NoCertDigestIncludedException;
import iaik.esi.sva.exception.SignersCertId.NoIssuerSerialFoundException;
import iaik.esi.sva.exception.SignersCertId.NoSignerCertFoundException;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.util.Constants;
import iaik.esi.sva.util.ReportUtil;

import java.security.NoSuchAlgorithmException;

/**
 * SignerCertificateId validation.
 * 
 */
public class SignerCertIdValidation extends ValidationObject {

  public SignerCertIdValidation() {
    super(Constants.NAME_SIGNER_CERT_IDENTIFICATION);
  }
  
  @Override
  public void validate(ValidationData data, ValidationReport report)
      throws ValidationException {

    AdESSignature adesSig = data.getAdESSignature();
    ValidationReport sigCertReport = new ValidationReport(getName());
    ValidationReport digestReport = new ValidationReport(Constants.CERTIFICATE_DIGEST);
    // The digest report is attached before any outcome is known, so every early return still
    // carries it inside sigCertReport.
    sigCertReport.addReport(digestReport);
    
    // Default success text; the two issuer/serial catches overwrite it and then fall through to
    // the success path.
    String messageForReport = "Certificate digest successfully verified.";

    try {
      adesSig.doSignatureConsistencyValidation();
    } catch (NoSignerCertFoundException e) {
      ReportUtil.setStatus(new ValidationReport[] {report, digestReport, sigCertReport},
          SVAConstants.SubStatus.NO_SIGNING_CERTIFICATE_FOUND);
      ReportUtil.setMessage(new ValidationReport[] {report, digestReport, sigCertReport},
          e.getMessage());
      report.addReport(sigCertReport);
      return;
    } catch (NoCertDigestIncludedException e) {
      ReportUtil.setStatus(new ValidationReport[] {report, digestReport, sigCertReport},
          SVAConstants.SubStatus.NO_SIGNING_CERTIFICATE_FOUND);
      ReportUtil.setMessage(new ValidationReport[] {report, digestReport, sigCertReport},
          e.getMessage());
      report.addReport(sigCertReport);
      return;
    } catch (DigestVerificationFailedException e) {
      ReportUtil.setStatus(new ValidationReport[] {report, digestReport, sigCertReport},
          SVAConstants.SubStatus.NO_SIGNING_CERTIFICATE_FOUND);
      ReportUtil.setMessage(new ValidationReport[] {report, digestReport, sigCertReport},
          e.getMessage());
      report.addReport(sigCertReport);
      return;
    } catch (IssuerSerialNotMatchingException e) {
      // Neither issuer/serial exception returns, so control reaches the success steps below with
      // only the message changed.
      messageForReport = "Certificate digest successfully verified, but "
          + "the issuer field doesn't match.";
    } catch (NoIssuerSerialFoundException e) {
      messageForReport = "Certificate digest successfully verified, but "
          + "the issuer field isn't present.";
    } catch (NoSuchAlgorithmException e) { 
      ReportUtil.setStatus(new ValidationReport[] {report, digestReport, sigCertReport},
          SVAConstants.SubStatus.SIG_CRYPTO_FAILURE);
      ReportUtil.setMessage(new ValidationReport[] {report, digestReport, sigCertReport},
          e.getMessage());
      report.addReport(sigCertReport);
      return; 
    }
    // Only the two nested reports get the message here; the caller's report receives a message
    // only on the failure paths.
    ReportUtil.setMessage(new ValidationReport[] {digestReport, sigCertReport}, messageForReport);
    // This must come before the identification report below, which reads the certificate back
    // through data.getSignerCert().
    data.setSignerCert(adesSig.getSignerCertificate());
    ReportUtil.setStatus(new ValidationReport[] {sigCertReport, report},
        SVAConstants.SubStatus.SUCCESS);
    report.addReport(sigCertReport);

    
    // Added to sigCertReport after sigCertReport was attached to report, so it still appears
    // nested under the caller's report.
    ValidationReport rep = new ValidationReport(
      Constants.IDENTIFIED_SIGNER_CERT);
    rep.setMessage("Subject DN: " + data.getSignerCert().getSubjectDN());
    rep.setLongText(data.getSignerCert().toString());
    // The file name is the subject DN's name with ".der" appended, and the content is the
    // certificate's encoded bytes.
    rep.setAttachment(new FileContainer(
      data.getSignerCert().getSubjectDN().getName() +
      ".der", data.getSignerCert().toByteArray(), FileContainer.MIME_TYPE_X509_USER));
    sigCertReport.addReport(rep);

  }
}
