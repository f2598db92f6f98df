/*
 * Runs the one registered X509CertValidation into a private report, then copies its substatus and
 * message onto the caller's report and attaches that private report as a sub-report. When the
 * result is indeterminate with REVOKED_NO_POE or OUT_OF_BOUNDS_NO_POE and the signature has
 * content time stamps, those stamps are checked by the TST validation, using this object's time
 * strategy. A trusted stamp signed after the revocation time or the signer certificate's notAfter
 * turns the substatus into REVOKED or EXPIRED.
 */
package iaik.esi.sva.validation;

import iaik.ades.AdESSignature;
import iaik.ades.TimeStamp;
import iaik.esi.sva.SVAConstants.Status;
import iaik.esi.sva.SVAConstants.SubStatus;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.util.Constants;
import iaik.esi.sva.util.ReportUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Validates the signer certificate for the basic validation. If the certificate
 * is revoked or expired without proof of existence, the trusted content time
 * stamps are used to decide whether the signature was created after the
 * revocation or expiration.
 */
public class BasicX509CertValidation extends ValidationObject {

	public BasicX509CertValidation() {
		// BasicValidation finds this sub-report by this name.
		super(Constants.NAME_BASIC_X509_VAL);
		registerValidationsAndConstraints();
	}

	private void registerValidationsAndConstraints() {
		registerValidation(new X509CertValidation());
	}

	@Override
	public void validate(ValidationData data, ValidationReport report)
			throws ValidationException {
		ValidationReport r = new ValidationReport(getName());
		// Index 0 is the X509CertValidation added in the constructor, so nothing may be registered
		// before it.
		validationObjects.get(0).validate(data, r);
		if (r.getStatus() == Status.INDETERMINATE && (r.getSubStatus() == SubStatus.REVOKED_NO_POE || r.getSubStatus() == SubStatus.OUT_OF_BOUNDS_NO_POE)) {
			AdESSignature adesSig = data.getAdESSignature();
			List<TimeStamp> timeStamps = new ArrayList<TimeStamp>(adesSig.getContentTimeStamp());
			if(!timeStamps.isEmpty()){
				TSTValidationReport val = new TSTValidationReport(
						Constants.TST_VAL_CONTENT_TS);
				val.addCandidateTimeStamps(timeStamps);
				ValidationObject o = ValidationFactory.getValidation(ValidationFactory.InternalValidation.TST);
				o.setTimeStrategy(getTimeStrategy());
				o.validate(data, val);
				r.addReport(val);
				// Stamps are only used when the whole time stamp report succeeded.
				if (val.getStatus() == Status.SUCCESS) {
					for (TimeStamp tst : val.getTrustedTimeStamps()) {
						// A revoked result without a Date attachment skips this branch and stays
						// REVOKED_NO_POE. Example: revoked at 10:00 and a stamp signed at 11:00
						// gives REVOKED, while a stamp at 09:00 keeps checking the next stamp.
						if (r.getAttachment() != null && r.getAttachment() instanceof Date && r.getSubStatus() == SubStatus.REVOKED_NO_POE){
							if (tst.getSigningTime().after(
									(Date) r.getAttachment())) {
								ReportUtil.setStatus(new ValidationReport[]{report}, SubStatus.REVOKED);
								ReportUtil.setMessage(new ValidationReport[]{report}, r.getMessage());
								report.addReport(r);
								return;
							}
						}else if (r.getSubStatus() == SubStatus.OUT_OF_BOUNDS_NO_POE && 
							tst.getSigningTime().after(data.getSignerCert().getNotAfter())){
								ReportUtil.setStatus(new ValidationReport[]{report}, SubStatus.EXPIRED);
								ReportUtil.setMessage(new ValidationReport[]{report}, r.getMessage());
								report.addReport(r);
								return;								
						}
					}
				}
			}
		}
		// Reached when no stamp proves a later signing time, so the substatus is copied unchanged.
		ReportUtil.setStatus(new ValidationReport[]{report}, r.getSubStatus());
		ReportUtil.setMessage(new ValidationReport[]{report}, r.getMessage());
		report.addReport(r);
	}
}
