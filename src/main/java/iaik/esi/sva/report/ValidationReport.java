/*
 * Declares a private list of per-signature validation reports, with no constructor or accessors.
 */
package iaik.esi.sva.report;

import java.util.List;

public class ValidationReport {

	
	private List<SignatureValidationReport> signatureValidationReports_;
	
}
