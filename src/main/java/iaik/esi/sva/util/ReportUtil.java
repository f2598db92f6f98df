package iaik.esi.sva.util;

import iaik.esi.sva.SVAConstants.Status;
import iaik.esi.sva.SVAConstants.SubStatus;
import iaik.esi.sva.validation.ValidationFactory;
import iaik.esi.sva.validation.ValidationReport;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This utility class helps the handling of the ValidationReport structure.
 *
 */
public final class ReportUtil {
	

	private ReportUtil() {
		
	}
	
	/**
	 * Method to set the status and the substatus of the specified validation report instances.
	 * This method is used to set the status and substatus of a subreport in the built report tree.
	 * @param reports An array of ValidationReport instances
	 * @param status The status to be set to the reports
	 * @param subStatus The subStatus to be set to the reports
	 */
	public static void setStatus(ValidationReport[] reports, Status status, SubStatus subStatus){
		// Status and substatus are set independently, so the caller must pass a matching pair. An
		// empty array changes nothing.
		for (ValidationReport rep : reports){
			rep.setStatus(status);
			rep.setSubStatus(subStatus);
		}
	}
	
	/**
	 * Method to set the status and the substatus of the report.
	 * This method is used to set the substatus of a subreport in the built report tree.
	 * The status is derived from the substatus by the library configuration.
	 * @param reports An array of ValidationReport instances, expected to contain the results of current run.
	 * @param subStatus The subStatus to be set to this ValidationReport
	 */
	public static void setStatus(ValidationReport[] reports, SubStatus subStatus){
		for (ValidationReport rep : reports){
			// The main indication is derived from the substatus through the library configuration,
			// so both agree with the configured mapping.
			rep.setStatus(ValidationFactory.getLibraryConfiguration().getMainIndication(subStatus));
			rep.setSubStatus(subStatus);
		}
	}
	
	/**
	 * Resets the status and substatus of the report to success and clears its message.
	 * @param reports An array of ValidationReport instances, expected to contain the results of current run.
	 */
	public static void resetReportStatus(ValidationReport[] reports){
		for (ValidationReport r : reports){
			r.setStatus(ValidationFactory.getLibraryConfiguration().getMainIndication(SubStatus.SUCCESS));
			r.setSubStatus(SubStatus.SUCCESS);
			// The empty message makes convertToXMLStructure write no text for this report.
			r.setMessage("");
		}
	}
	
	/**
	 * Method to set the message of the specified validation report instances.
	 * This method is used to set the message of a subreport in the built report tree.
	 * @param r An array of ValidationReport instances
	 * @param message The message to be set to the reports
	 */
	public static void setMessage(ValidationReport[] r,
			String message) {
		for (ValidationReport rep : r){
			rep.setMessage(message);
		}
		
	}
	/**
	 * Writes the report and its subreports as XML elements into the given document.
	 * 
	 * @param report A validation report 
	 * @param doc a document for the creation of the elements
	 * @param parent the beginning element of the structure
	 */
	public static void convertToXMLStructure(ValidationReport report, Document doc, Element parent) {
		
		// The element name is the validation name without whitespace and apostrophes, e.g. "Basic
		// Validation" becomes "BasicValidation". Any other character not allowed in an XML name
		// makes createElement throw a DOMException.
		Element reportName = doc.createElement(report.getValidationName().replaceAll("\\s", "").replaceAll("'", ""));
		parent.appendChild(reportName);
		// An empty message leaves the element without text content.
		if (!report.getMessage().equals("")) reportName.setTextContent(report.getMessage());
		// The attribute carries the substatus, not the main status.
		reportName.setAttribute("indication", report.getSubStatus().toString());
		// Recursion follows the sub-report tree, so element nesting mirrors report nesting.
		for (ValidationReport currentReport : report.getSubValidationReports()){
			convertToXMLStructure(currentReport, doc, reportName);
		}
	}
}
