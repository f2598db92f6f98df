package iaik.esi.sva.validation;

import iaik.ades.AdESSignature;
import iaik.ades.TimeStamp;
import iaik.esi.sva.SVAConstants;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.policies.Policy;
import iaik.esi.sva.util.Constants;
import iaik.esi.sva.util.ReportUtil;

import java.util.ArrayList;

/**
 * long term validation.
 * Validates the signature with time, then takes the proofs of existence from the archive time
 * stamps and with them performs the past certificate validation or the signature acceptance
 * validation at POE time.
 * 
 */
public class LongTermValidation extends ValidationObject {

  public LongTermValidation(Policy policy) {
    super(Constants.LONG_TERM_VALIDATION, policy);
  }

  /**
   * internal validate.
   * 
   * @param data
   *          validationData object.
   * @param report
   *          report containing all partial accumulated report.
   * @throws ValidationException
   *           if any error occurs while accessing inner validations/validation
   *           objects or reading configuration parameters.
   */
  protected void internValidate(ValidationData data, ValidationReport report)
      throws ValidationException {

    if (!isConfigured(report)) {
      return;
    }
    //
    // perform signature with time validation
    //
    SignatureWithTimeValidation adesTValidation = (SignatureWithTimeValidation)
        ValidationFactory.getValidation(ValidationFactory.Validation.ADEST);
    registerValidation(adesTValidation);
    ValidationReport adesTReport = new ValidationReport(Constants.ADES_T_VALIDATION);
    adesTValidation.internValidate(data, adesTReport);
    report.addReport(adesTReport);

    SVAConstants.SubStatus subStatus = adesTReport.getSubStatus();
    // only these results can be resolved by proofs of existence
    if (subStatus != SVAConstants.SubStatus.REVOKED_NO_POE
        && subStatus != SVAConstants.SubStatus.REVOKED_CA_NO_POE
        && subStatus != SVAConstants.SubStatus.OUT_OF_BOUNDS_NO_POE
        && subStatus != SVAConstants.SubStatus.CRYPTO_CONSTRAINTS_FAILURE_NO_POE) {
      ReportUtil.setStatus(new ValidationReport[] {report}, subStatus);
      ReportUtil.setMessage(new ValidationReport[] {report}, adesTReport.getMessage());
      return;
    }
    //
    // validate the archive time stamps and extract the POEs
    //
    AdESSignature adesSig = data.getAdESSignature();
    TSTValidationReport archiveReport = new TSTValidationReport("Archive time stamp validation");
    archiveReport.addCandidateTimeStamps(new ArrayList<TimeStamp>(
        adesSig.getTimeStamps().getArchiveTimeStamps()));
    TSTValidation tstValidation = (TSTValidation)
        ValidationFactory.getValidation(ValidationFactory.InternalValidation.TST);
    tstValidation.setTimeStrategy(getTimeStrategy());
    tstValidation.enableDeleteSubsequent();
    tstValidation.validate(data, archiveReport);
    report.addReport(archiveReport);
    data.setPoeContainer(adesSig.getTimeStamps().extractPOES(getTimeStrategy().getTime(), data,
        archiveReport));

    if (subStatus == SVAConstants.SubStatus.CRYPTO_CONSTRAINTS_FAILURE_NO_POE) {
      SignatureAcceptanceValidation sav = new SignatureAcceptanceValidation();
      registerValidation(sav);
      sav.validateWithConsiderPOEs(data, report);
    } else {
      ValidationObject pastX509Validation = new PastX509Validation();
      registerValidation(pastX509Validation);
      pastX509Validation.validate(data, report);
    }
  }

  @Override
  public void validate(ValidationData data, ValidationReport report)
      throws ValidationException {

    internValidate(data, report);

    // map SUCCESS and INVALID to TOTAL_PASSED and TOTAL_FAILED
    switch (report.status) {
    case SUCCESS:
      report.status = SVAConstants.Status.TOTAL_PASSED;
      break;
    case INVALID:
      report.status = SVAConstants.Status.TOTAL_FAILED;
      break;
    default:
      break;
    }
  }
}
