package iaik.esi.sva.validation;

import iaik.ades.TimeStamp;
import iaik.esi.sva.SVAConstants.Status;
import iaik.esi.sva.SVAConstants.SubStatus;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.policies.Policy;
import iaik.esi.sva.util.Constants;
import iaik.esi.sva.util.ConstraintUtil;
import iaik.esi.sva.util.ReportUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Basic validation of a signature; the general process is as follows:
 * - Signer's certificate: Checks whether the signer's certificate can be
 * identified - Signing certificate validation, using content time stamps to
 * resolve revoked or expired certificates - Cryptographic Verification: Checks
 * the correctness of the digital signature - Acceptance Validation: Checks
 * whether the signature is acceptable, including the algorithm constraints
 * for hash functions and public keys.
 * 
 * 
 */
public class BasicValidation extends ValidationObject {

	private static final List<SubStatus> CONTINUE_STATUS = new ArrayList<SubStatus>();
	
	static {
		CONTINUE_STATUS.add(SubStatus.SUCCESS);
		CONTINUE_STATUS.add(SubStatus.REVOKED_NO_POE);
		CONTINUE_STATUS.add(SubStatus.OUT_OF_BOUNDS_NO_POE);
	}
	
	/**
	 * Substatus of the signing certificate sub-report from the latest internValidate run on this
	 * instance. It decides whether acceptance validation runs.
	 */
	private SubStatus x509_validation_status_;

	public BasicValidation(Policy policy) {
		super(Constants.BASIC_VALIDATION, policy);
		// Each new instance registers the hash and key length constraints on the given policy.
		registerValidationsAndConstraints();
	}

	private void registerValidationsAndConstraints() {
		getPolicy().registerCryptographicConstraint(
				ConstraintUtil.loadHashAlgConstraints(this));
		getPolicy().registerCryptographicConstraint(
				ConstraintUtil.loadKeyLengthConstraints(this));
	}

	/**
	 * Basic Signature Validation.
	 */
	@Override
	public void validate(ValidationData data, ValidationReport report)
			throws ValidationException {

		internValidate(data, report);
		// SUCCESS and INVALID become their TOTAL counterparts. Any other status, such as
		// INDETERMINATE, is kept as is.
		switch (report.status) {
		case SUCCESS:
			report.status = Status.TOTAL_PASSED;
			break;
		case INVALID:
			report.status = Status.TOTAL_FAILED;
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * This method checks if the candidate timestamps were created after
	 * specified date.
	 * 
	 * @param contentTimeStamps
	 * @param data
	 * @param date
	 * @return true if one of the trusted timestamps was created after date, false
	 *         otherwise
	 * @throws ValidationException
	 */
	private boolean contentTimeStampCheck(Set<TimeStamp> contentTimeStamps,
			ValidationData data, Date date) throws ValidationException {
		// With no content time stamps there is no proof, so the result is false without running
		// the time stamp validation.
		if (!contentTimeStamps.isEmpty()) {
			TSTValidationReport val = new TSTValidationReport(
					Constants.TST_VAL_CONTENT_TS);
			val.addCandidateTimeStamps(new ArrayList<TimeStamp>(
					contentTimeStamps));
			ValidationObject o = ValidationFactory
					.getValidation(ValidationFactory.InternalValidation.TST);
			o.setTimeStrategy(getTimeStrategy());
			o.validate(data, val);
			for (TimeStamp currentTS : val.getTrustedTimeStamps()) {
				// Only trusted time stamps count, and only if strictly after date. A time stamp
				// equal to date proves nothing.
				if (currentTS.getSigningTime().after(date))
					return true;
			}
		}
		return false;
	}

	protected void internValidate(ValidationData data, ValidationReport report)
			throws ValidationException {
		// An unconfigured report is returned untouched.
		if (!isConfigured(report)) return;
		// Signer's certificate not found
		ValidationObject signerCertValidation = new SignerCertIdValidation();
		registerValidation(signerCertValidation);
		signerCertValidation.validate(data, report);

		// Without a signing certificate none of the later checks can run, so the report keeps that
		// substatus.
		if (report.getSubStatus() == SubStatus.NO_SIGNING_CERTIFICATE_FOUND)
			return;
		// BEGIN : SIGNING CERTIFICATE VALIDATION
		ValidationObject x509CertValidation = new BasicX509CertValidation();
		registerValidation(x509CertValidation);
		x509CertValidation.validate(data, report);

		// BasicX509CertValidation names its sub-report with the same constant.
		ValidationReport x509Report = report
				.getSpecificResult(Constants.NAME_BASIC_X509_VAL);
		x509_validation_status_ = x509Report.getSubStatus();
		if (x509_validation_status_ == SubStatus.REVOKED_NO_POE) {
			// The attachment holds the revocation time. When it is null, the REVOKED_NO_POE
			// substatus is kept.
			Date revocationTime = (Date) x509Report.getAttachment();
			Set<TimeStamp> contentTimeStamps = data.getAdESSignature()
					.getContentTimeStamp();
			// A trusted content time stamp after revocation proves the signature was made with an
			// already revoked certificate, so the result becomes the definite REVOKED.
			if (revocationTime != null && !contentTimeStamps.isEmpty()
					&& contentTimeStampCheck(contentTimeStamps, data, revocationTime)) {
				ReportUtil.setMessage(new ValidationReport[]{report}, "The signature was created with a revoked certificate");
				ReportUtil.setStatus(new ValidationReport[]{report}, SubStatus.REVOKED);
				x509_validation_status_ = SubStatus.REVOKED;
			}
		} else if (x509_validation_status_ == SubStatus.OUT_OF_BOUNDS_NO_POE) {
			Set<TimeStamp> contentTimeStamps = data.getAdESSignature()
					.getContentTimeStamp();
			Date notAfter = data.getAdESSignature().getSignerCertificate()
					.getNotAfter();
			// This is the same proof as above, made against the certificate's notAfter date.
			if (!contentTimeStamps.isEmpty()
					&& contentTimeStampCheck(contentTimeStamps, data,
							notAfter)) {
				ReportUtil.setMessage(new ValidationReport[]{report}, "The signature was created with an an expired certificate");
				ReportUtil.setStatus(new ValidationReport[]{report}, SubStatus.EXPIRED);
				x509_validation_status_ = SubStatus.EXPIRED;
			}
		}
		// END : SIGNING CERTIFIATE VALIDATION
		// BEGIN: CRYPTOGRAPIC VERIFICATION
		ValidationObject cryptoValidation = new CryptographicVerification();
		registerValidation(cryptoValidation);
		cryptoValidation.validate(data, report);
		ValidationReport cryptoReport = report
				.getSpecificResult(Constants.NAME_CRYPTO_VERIFICATION);
		// A cryptographic failure takes precedence over the certificate result. Acceptance
		// validation runs only when both succeeded.
		if (cryptoReport.getSubStatus() == SubStatus.SUCCESS) {
			if (x509_validation_status_ == SubStatus.SUCCESS) {
				// BEGIN: SIGNATURE ACCEPTANCE VALIDATION
				ValidationObject sigAcceptanceValidation = new SignatureAcceptanceValidation();
				registerValidation(sigAcceptanceValidation);
				sigAcceptanceValidation.validate(data, report);
				// check if cryptographic constraints failure
				if (report
						.getSpecificResult(Constants.CRYPTOGRAPHIC_CONSTRAINTS)
						.getSubStatus() == SubStatus.CRYPTO_CONSTRAINTS_FAILURE_NO_POE) {

					// The attachment holds the date the algorithm stopped being acceptable.
					Date outdatingTime = (Date) report
							.getSpecificResult(Constants.CRYPTOGRAPHIC_CONSTRAINTS)
							.getAttachment();
					Set<TimeStamp> contentTimeStamps = data.getAdESSignature()
							.getContentTimeStamp();
					if (!contentTimeStamps.isEmpty()
							&& contentTimeStampCheck(contentTimeStamps, data,
									outdatingTime)) {
						// A content time stamp after that date proves the forbidden algorithm was
						// used after it expired, so the NO_POE result becomes definite.
						ReportUtil.setStatus(new ValidationReport[]{report}, SubStatus.CRYPTO_CONSTRAINTS_FAILURE);
						report.setMessage("The signature was created by an algorithm that is forbidden by the constraints! The creation time of the signature has been proven to be after the expiration date of the algorithm used (" + outdatingTime + ")");
					}
				}

			} else {
				// x509 validation was not successful
				ReportUtil.setStatus(new ValidationReport[]{report}, x509_validation_status_);
			}
		} else {
			// Cryptographic verification was not successful
			ReportUtil.setStatus(new ValidationReport[]{report}, cryptoReport.getSubStatus());
		}
	}

}
