/*
 * Report element that pairs a main Status, given at construction, with an optional SubStatus that
 * is set afterwards.
 */
package iaik.esi.sva.report;

import iaik.esi.sva.SVAConstants;

public class SignatureValidationStatusIndication implements ValidationElement {

	
	private SVAConstants.Status mainIndication_;
	private SVAConstants.SubStatus subIndication_; 
	
	
	/**
	 * Only the main indication is set here. getSubIndication returns null until setSubIndication
	 * is called, and the SubStatus default main indication is never consulted.
	 */
	public SignatureValidationStatusIndication(SVAConstants.Status status) {
		mainIndication_ = status;
	}
	
	
	public SVAConstants.Status getMainIndication() {
		return mainIndication_;
	}
	
	public SVAConstants.SubStatus getSubIndication() {
		return subIndication_;
	}
	
	public void setSubIndication(SVAConstants.SubStatus subStatus) {
		subIndication_ = subStatus;
	}
	
}
