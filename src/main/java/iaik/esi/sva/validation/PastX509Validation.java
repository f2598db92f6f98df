package iaik.esi.sva.validation;

import iaik.esi.sva.SVAConstants;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.util.Constants;
import iaik.esi.sva.util.ReportUtil;

/**
 * past X509 certificate validation.
 * 
 */
public class PastX509Validation extends ValidationObject {

  public PastX509Validation() {
    super(Constants.NAME_PAST_X509_VALIDATION);
    registerValidationsAndConstraints(); 
  }

  /**
   * register all validation objects.
   * 
   */
  private void registerValidationsAndConstraints() {
    registerValidation(new X509CertValidation());
  }
  
  @Override
  public void validate(ValidationData data, ValidationReport report) 
      throws ValidationException {
    
    ValidationReport r = new ValidationReport(getName());

    //
    // perform X509 validation with disabled realtime revocation checking
    //
    getPolicy().getX509ValidationContext().setCheckRevocation(false);
    // Index 0 is the X509CertValidation registered in the constructor. Registering anything before
    // it would change which check runs here.
    validationObjects.get(0).validate(data, r);
    // The control time is attached first. On the POE path it is replaced by the attachment
    // ControlTimeSliding leaves on r.
    report.setAttachment(getTimeStrategy().getTime());
    // Only a failed result is post-processed. A successful one leaves the outer report's status as
    // it was.
    if (r.getStatus() != SVAConstants.Status.SUCCESS) {
      switch (r.getSubStatus()) {
      case REVOKED_NO_POE:
      case REVOKED_CA_NO_POE:
      case OUT_OF_BOUNDS_NO_POE: {
        //
        // X509Validation failed, but only with a REVOKED_NO_POE / REVOKED_CA_NO_POE
        // or OUT_OF_BOUNDS_NO_POE flag. This is interpreted as a INDETERMINATE, SUCCESS state and
        // if POEs are available, checks if they are prior to revocation time / notBefore / notAfter date.
        //
        ReportUtil.resetReportStatus(new ValidationReport[] {r});
        // Control time sliding runs on the reset report r, so its outcome alone decides the status
        // passed up below.
        ValidationObject o = new ControlTimeSliding();
        registerValidation(o);
        o.validate(data, r);

        report.addReport(r);
        if (r.getStatus() != SVAConstants.Status.SUCCESS) {
          ReportUtil.setStatus(new ValidationReport[] {report}, r.getSubStatus());
        } else {
          ReportUtil.resetReportStatus(new ValidationReport[] {report});
        }
        ReportUtil.setMessage(new ValidationReport[] {report}, r.getMessage());
        report.setAttachment(r.getAttachment());
        return;
      }
      default:
        report.addReport(r);
        ReportUtil.setStatus(new ValidationReport[] {report}, r.getSubStatus());
        ReportUtil.setMessage(new ValidationReport[] {report}, r.getMessage());
        return;
      }
    }
  }
}
