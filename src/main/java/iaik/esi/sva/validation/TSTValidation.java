/*
 * Runs the time-stamp token checks under a TST policy: TSTCryptographicVerification first, then
 * SignatureAcceptanceValidation, in registration order. The TST hash-algorithm and key-length
 * constraints are registered on the policy at construction.
 */
package iaik.esi.sva.validation;

import iaik.esi.sva.SVAConstants;
import iaik.esi.sva.SVAConstants.Status;
import iaik.esi.sva.SVAConstants.SubStatus;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.policies.Policy;
import iaik.esi.sva.util.ConstraintUtil;
import iaik.esi.sva.validation.constraints.cryptographic.TSTHashingAlgorithmConstraint;
import iaik.esi.sva.validation.constraints.cryptographic.TSTKeyLengthConstraint;

public class TSTValidation extends ValidationObject {
	
	private TSTHashingAlgorithmConstraint hashConstraint;
	private TSTKeyLengthConstraint keyLengthConstraint;
	
	public TSTValidation(Policy policy){
		super("Time Stamp Token Validation", policy);
		registerValidationsAndConstraints();
	}
	
	private void registerValidationsAndConstraints(){
		// Runs after the super constructor has stored the policy, so registerValidation can hand
		// that policy and the time strategy on to each sub-validation.
		hashConstraint = ConstraintUtil.loadTSTHashAlgConstraints(this);
		keyLengthConstraint = ConstraintUtil.loadTSTKeyLengthConstraints(this);
		registerValidation(new TSTCryptographicVerification());
		registerValidation(new SignatureAcceptanceValidation());
		getPolicy().registerCryptographicConstraint(keyLengthConstraint);
		getPolicy().registerCryptographicConstraint(hashConstraint);
	}

	/**
	 * enables deleting subsequent validations in the hash algorithm and key length constraints.
	 */
	public void enableDeleteSubsequent() {
		hashConstraint.enableDeleteSubsequent();
		keyLengthConstraint.enableDeleteSubsequent();
	}
	@Override
	public void validate(ValidationData data, ValidationReport report)
			throws ValidationException {
		
		if(!isConfigured(report)) return;
		
		for(ValidationObject o : validationObjects) {
			// Unlike the base class loop, a NO_VALID_TIMESTAMPS_FOUND sub status also counts as
			// failure, even when the main status is SUCCESS.
			if( report.getStatus() == Status.SUCCESS
				&& report.getSubStatus() != SubStatus.NO_VALID_TIMESTAMPS_FOUND) {
				o.validate(data, report);
			} else {
				// On failure with STOP_ON_ERROR set, the remaining sub-validations are skipped;
				// otherwise the report is flagged critical and they still run.
				if(SVAConstants.STOP_ON_ERROR) return;
				report.setCriticalError();
				o.validate(data, report);
			}
		}

	}

}
