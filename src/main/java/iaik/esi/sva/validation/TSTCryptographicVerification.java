/*
 * Filters the candidate time stamps of an incoming TSTValidationReport down to those that pass
 * certificate, signature and hash checks. For each time stamp, ValidationData is pointed at that
 * time stamp's certificate and embedded validation data so that a fresh X509CertValidation can run
 * before the AdESSignature checks the token. backup() and restore() bracket the loop so the
 * signature's own state comes back afterwards.
 */
package iaik.esi.sva.validation;

import iaik.ades.AdESSignature;
import iaik.ades.TimeStamp;
import iaik.esi.sva.SVAConstants.Status;
import iaik.esi.sva.SVAConstants.SubStatus;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.util.Constants;
import iaik.esi.sva.util.ReportUtil;
import iaik.x509.X509Certificate;

import java.util.List;

public class TSTCryptographicVerification extends ValidationObject {
	
	public TSTCryptographicVerification(){
		super(Constants.NAME_TST_CRYPTO_VERIFICATION);
	}

	@Override
	public void validate(ValidationData data, ValidationReport report)
			throws ValidationException {
		
		TSTValidationReport r = new TSTValidationReport(this.getName());
		AdESSignature adesSig = data.getAdESSignature();
		// The caller's report must be a TSTValidationReport; its candidate list is the input and
		// is emptied at the end.
		List<TimeStamp> candidateTS = ((TSTValidationReport)report).getCandidateTimeStamps();
		data.backup();
		
		SubStatus subS = SubStatus.SUCCESS;
		ValidationReport temp = null;
		int counter = 1;
		for(TimeStamp ts : candidateTS) {
			temp = new ValidationReport(Constants.STARTS_TIME_STAMP+counter++);
			temp.setMessage(ts.getSigningTime().toString());
			try{
				X509Certificate cert = ts.getSignatureCertificate();
				data.setSignerCert(cert);
				data.setCertificateValidationData(ts.getSignatureCertificateValidationData());
				ValidationObject valObj = new X509CertValidation();
				valObj.setPolicy(getPolicy());
				valObj.setTimeStrategy(getTimeStrategy());
				valObj.validate(data, temp);
				// A certificate failure downgrades both the caller's report and the summary
				// report, and skips the cryptographic checks for this time stamp.
				if(temp.getStatus() != Status.SUCCESS) {
					ReportUtil.setStatus(new ValidationReport[]{report,r}, temp.getSubStatus());
					r.addReport(temp);
					continue;
				}
				boolean sigValid = adesSig.doTimeStampSignatureValidation(ts);
				boolean hashValid = adesSig.doTimeStampHashValidation(ts);
				if(!sigValid) subS = SubStatus.SIG_CRYPTO_FAILURE;
				else if(!hashValid) subS = SubStatus.HASH_FAILURE;
				else r.addTrustedTimeStamp(ts);
			}catch (Exception e) {
				// Any exception, including one thrown by the certificate validation, counts as a
				// signature failure.
				subS = SubStatus.SIG_CRYPTO_FAILURE;
			}
			// A signature or hash failure marks only this time stamp's child report; the caller's
			// report is downgraded only if no time stamp ends up trusted.
			if(subS != SubStatus.SUCCESS) {
				ReportUtil.setStatus(new ValidationReport[]{temp}, subS);
			}
			r.addReport(temp);
			subS = SubStatus.SUCCESS;
		}
		if(r.getTrustedTimeStamps().isEmpty()) ReportUtil.setStatus(new ValidationReport[]{r,report}, SubStatus.NO_VALID_TIMESTAMPS_FOUND);
		((TSTValidationReport)report).getCandidateTimeStamps().clear();
		((TSTValidationReport)report).getTrustedTimeStamps().addAll(r.getTrustedTimeStamps());
		data.restore();
		report.addReport(r);
	}

}
