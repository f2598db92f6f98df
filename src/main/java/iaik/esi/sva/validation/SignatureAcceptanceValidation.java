package iaik.esi.sva.validation;

import iaik.ades.AdESSignature;
import iaik.esi.sva.SVAConstants;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.util.Constants;
import iaik.esi.sva.util.ReportUtil;
import iaik.esi.sva.validation.constraints.ValidationConstraint;

import java.util.Date;

/**
 * signature acceptance validation.
 * this class provides access to perform signature acceptance validation based
 * on a best signature time. signature acceptance check consists of applying all
 * positive and negative signature constraints as well as all valid POEs
 * regarding a available best signature time. It doesn't perform a&nbsp;X.509
 * certificate validation.
 * 
 */
public class SignatureAcceptanceValidation extends ValidationObject {

  /**
   * When false, signature constraints are skipped entirely and only cryptographic constraints run.
   */
  private boolean performSignatureConstraintsCheck_;

  /**
   * init and register all constraints.
   * 
   */
  public SignatureAcceptanceValidation() {
    this(true);
  }
  
  /**
   * Signature acceptance validation.
   * 
   * @param performSignatureConstraintsCheck Whether signature constraints shall
   *                                        be checked.
   */
  public SignatureAcceptanceValidation(boolean performSignatureConstraintsCheck) {
    super(Constants.NAME_SIG_ACCEPTANCE_VAL);
    performSignatureConstraintsCheck_ = performSignatureConstraintsCheck;
  }
  
  /**
   * perform signature acceptance check with considerPOEs flag of the signature
   * / cryptographic constraints set to true.
   * 
   * @param data
   *          validationData object.
   * @param report
   *          report containing all partial accumulated report.
   * @throws ValidationException
   *           if any error occurs while accessing inner validations/validation
   *           objects or reading configuration parameters.
   */
  public void validateWithConsiderPOEs(ValidationData data,
      ValidationReport report) throws ValidationException {
    // enable considerPOEs for all cryptographic and signature constraints
    for (ValidationConstraint currentConstraint : getPolicy()
        .getCryptographicConstraints()) {
      // The flags are set on the policy's constraint objects, so they affect every validation
      // using this policy until reset.
      currentConstraint.setConsiderPOEs(true);
    }
    for (ValidationConstraint currentConstraint : getPolicy()
        .getSignatureConstraints()) {
      currentConstraint.setConsiderPOEs(true);
    }
    // perform signature acceptance validation
    validate(data, report);
    // disable considerPOEs for all cryptographic and signature constraints
    for (ValidationConstraint currentConstraint : getPolicy()
        .getCryptographicConstraints()) {
      // Resets to false, not to whatever value the constraints held before the call.
      currentConstraint.setConsiderPOEs(false);
    }
    for (ValidationConstraint currentConstraint : getPolicy()
        .getSignatureConstraints()) {
      currentConstraint.setConsiderPOEs(false);
    }
  }

  @Override
  public void validate(ValidationData data, ValidationReport report)
      throws ValidationException {

    AdESSignature adesSig = data.getAdESSignature();
    // create new report which will be attached to report at the end of this
    // method
    ValidationReport r = new ValidationReport(getName());

    ValidationReport sigConstraints = new ValidationReport(
        Constants.SIGNATURE_CONSTRAINT);
    ValidationReport temp = null;
    
    //
    // Signature constraints
    //
    if (performSignatureConstraintsCheck_) {
      for (ValidationConstraint c : getPolicy().getSignatureConstraints()) {
        
        temp = new ValidationReport(c.getName());
        
        // Each constraint evaluates at this object's time strategy, such as a fixed best signature
        // time.
        c.setTimeStrategy(getTimeStrategy());
        // The first failing signature constraint ends the method. Later signature constraints and
        // all cryptographic constraints are not evaluated.
        if (!c.validate(data, report, adesSig)) {
          ReportUtil.setStatus(new ValidationReport[] {r, report, temp, sigConstraints},
              SVAConstants.SubStatus.SIG_CONSTRAINTS_FAILURE);
          ReportUtil.setMessage(new ValidationReport[] {r, report, temp, sigConstraints},
              c.getStatusMessage());
          sigConstraints.addReport(temp);
          r.addReport(sigConstraints);
          report.addReport(r);
          return;
        }
        temp.setMessage(c.getStatusMessage());
        sigConstraints.addReport(temp);
      }
      r.addReport(sigConstraints);
    }

    //
    // Cryptographic constraints
    //
    ValidationReport cryptConstraints = new ValidationReport(
        Constants.CRYPTOGRAPHIC_CONSTRAINTS);
    Date outdatedTime = null;
    for (ValidationConstraint c : getPolicy().getCryptographicConstraints()) {

      temp = new ValidationReport(c.getName());
      
      c.setTimeStrategy(getTimeStrategy());
      // Unlike signature constraints, a failure does not stop the loop. Every cryptographic
      // constraint is evaluated and reported.
      if (!c.validate(data, report, adesSig)) {
        ReportUtil.setStatus(new ValidationReport[] {r, report, temp, cryptConstraints},
            SVAConstants.SubStatus.CRYPTO_CONSTRAINTS_FAILURE_NO_POE);
        ReportUtil.setMessage(new ValidationReport[] {r, report, temp, cryptConstraints},
            c.getStatusMessage());
        // This keeps the earliest restriction time among failing constraints. For example,
        // failures restricted from 2015 and 2018 leave 2015.
        if (outdatedTime == null || outdatedTime.after(c.getRestrictionTime())) {
          outdatedTime = c.getRestrictionTime();
        }
      }
      temp.setMessage(c.getStatusMessage());
      cryptConstraints.addReport(temp);
    }
    r.addReport(cryptConstraints);
    // SignatureWithTimeValidation reads this attachment by looking up the report named
    // Constants.CRYPTOGRAPHIC_CONSTRAINTS, so the name acts as a key.
    cryptConstraints.setAttachment(outdatedTime);
    report.addReport(r);
  }
}
