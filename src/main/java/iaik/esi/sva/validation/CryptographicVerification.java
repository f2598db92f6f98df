/*
 * Runs the signature's cryptographic verification and records the outcome in a crypto report, with
 * hash and signature sub-reports, that hangs under the caller's report. The type of exception
 * decides which branch and the caller's report receive the failure status.
 */
package iaik.esi.sva.validation;

import iaik.esi.sva.SVAConstants;
import iaik.esi.sva.exception.CryptoVerification.NoSignedObjectFoundException;
import iaik.esi.sva.exception.CryptoVerification.ObjectIntegrityCheckFailedException;
import iaik.esi.sva.exception.CryptoVerification.SignatureNotVerifiedException;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.util.Constants;
import iaik.esi.sva.util.ReportUtil;

/**
 * Cryptographic verification: checks the integrity of the signed data objects and the signature
 * value.
 * 
 */
public class CryptographicVerification extends ValidationObject {

  public CryptographicVerification() {
    super(Constants.NAME_CRYPTO_VERIFICATION);
  }

  @Override
  public void validate(ValidationData data, ValidationReport report)
      throws ValidationException {

    // The sub-reports are attached before verification so that they appear in the tree whatever
    // the outcome.
    ValidationReport cryptoReport = new ValidationReport(getName());
    ValidationReport hashReport = new ValidationReport(Constants.HASH_CHECK);
    ValidationReport sigReport = new ValidationReport(Constants.SIG_CHECK);
    cryptoReport.addReport(hashReport);
    cryptoReport.addReport(sigReport);
    report.addReport(cryptoReport);

    try {
      data.getAdESSignature().doCryptographicVerification();
      // On success only messages are set; the statuses keep whatever ValidationReport starts with.
      ReportUtil.setMessage(new ValidationReport[] {hashReport, sigReport}, "Successfully verified.");
    } catch (NoSignedObjectFoundException e) {
      // Missing signed data and a digest mismatch mark the hash branch; a signature failure marks
      // the signature branch instead, leaving the hash report unchanged.
      ReportUtil.setStatus(new ValidationReport[] {report, cryptoReport, hashReport},
          SVAConstants.SubStatus.SIGNED_DATA_NOT_FOUND);
      ReportUtil.setMessage(new ValidationReport[] {report, cryptoReport, hashReport},
          e.getMessage());
    } catch (ObjectIntegrityCheckFailedException e) {
      ReportUtil.setStatus(new ValidationReport[] {report, cryptoReport, hashReport},
          SVAConstants.SubStatus.HASH_FAILURE);
      ReportUtil.setMessage(new ValidationReport[] {report, cryptoReport, hashReport},
          e.getMessage());
    } catch (SignatureNotVerifiedException e) {
      ReportUtil.setStatus(new ValidationReport[] {report, cryptoReport, sigReport},
          SVAConstants.SubStatus.SIG_CRYPTO_FAILURE);
      ReportUtil.setMessage(new ValidationReport[] {report, cryptoReport, sigReport},
          e.getMessage());
    }
  }
}
