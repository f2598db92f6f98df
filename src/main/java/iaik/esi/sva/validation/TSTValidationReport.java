/*
 * Carries time stamps between the TST validation steps: the candidate list is filled before
 * validation, and the trusted list receives the stamps that pass.
 */
package iaik.esi.sva.validation;

import iaik.ades.TimeStamp;

import java.util.ArrayList;
import java.util.List;

public class TSTValidationReport extends ValidationReport{
	
	private List<TimeStamp> candidateTimeStamps;
	private List<TimeStamp> trustedTimeStamps = new ArrayList<TimeStamp>();
	
	public TSTValidationReport(String validationName) {
		super(validationName);
		candidateTimeStamps = new ArrayList<TimeStamp>();
	}
	
	public void addTrustedTimeStamp(TimeStamp stamp) {
		trustedTimeStamps.add(stamp);
	}
	
	/**
	 * Both getters return the live lists, which TSTCryptographicVerification clears and appends to
	 * directly; neither list is ever null.
	 */
	public List<TimeStamp> getTrustedTimeStamps() {
		return trustedTimeStamps;
	}
	
	public void addCandidateTimeStamp(TimeStamp stamp) {
		candidateTimeStamps.add(stamp);
	}
	
	public void addCandidateTimeStamps(List<TimeStamp> stamps) {
		candidateTimeStamps.addAll(stamps);
	}
	
	public List<TimeStamp> getCandidateTimeStamps() {
		return candidateTimeStamps;
	}
}
