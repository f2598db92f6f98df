/*
 * Gathers validation elements in insertion order in a private list that starts empty; this class
 * has no getter for the list.
 */
package iaik.esi.sva.report;

import java.util.ArrayList;
import java.util.List;

public class SignatureValidationReport {

	private List<ValidationElement> validationResults_  = new ArrayList<ValidationElement>();
	
	
	public void addValidationResult(ValidationElement validation) {
		validationResults_.add(validation);
	}
}
