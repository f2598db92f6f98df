package iaik.esi.sva.validation;

import iaik.esi.sva.SVAConstants;
import iaik.esi.sva.util.ReportUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Result node of a validation, holding its child reports as a tree. After setCriticalError() every
 * setter silently ignores new values, so the recorded outcome stays fixed. addReport still accepts
 * children.
 */
public class ValidationReport {

    protected SVAConstants.Status status;

    protected SVAConstants.SubStatus subStatus;

    private String validationName;

    private String message;

    private String longText;

    private boolean criticalError;

    private List<ValidationReport> subReports;

    private Object attachment;

    /**
     * Starts as SUCCESS/SUCCESS with an empty message and no children. The long text and
     * attachment stay null until set.
     */
    public ValidationReport(String validationName) {
        this.validationName = validationName;
        this.subReports = new ArrayList<ValidationReport>();
        this.status = SVAConstants.Status.SUCCESS;
        this.subStatus = SVAConstants.SubStatus.SUCCESS;
        this.message = "";
        this.criticalError = false;
    }

    /**
     * The query and filter methods use this to copy a node. It carries name, status, substatus and
     * message only, not children, attachment, long text or the critical flag.
     */
    public ValidationReport(String validationName, SVAConstants.Status status, SVAConstants.SubStatus subStatus,
            String message) {

        this(validationName);

        this.status = status;
        this.subStatus = subStatus;
        this.message = message;
    }

    /**
     * Ignored once the report is marked critical. The same holds for every setter below.
     */
    public void setStatus(SVAConstants.Status status) {
        if (criticalError)
            return;
        this.status = status;
    }

    public SVAConstants.Status getStatus() {
        return this.status;
    }

    public void setSubStatus(SVAConstants.SubStatus subStatus) {
        if (criticalError)
            return;
        this.subStatus = subStatus;
    }

    public SVAConstants.SubStatus getSubStatus() {
        return subStatus;
    }

    public void setMessage(String message) {
        if (criticalError)
            return;
        this.message = message;
    }

    public String getMessage() {
        return this.message;
    }

    public String getValidationName() {
        return this.validationName;
    }

    public void setValidationName(String validationName) {
        if (criticalError)
            return;
        this.validationName = validationName;
    }

    /**
     * Returns the live list, so changes made through it alter this report.
     */
    public List<ValidationReport> getSubValidationReports() {
        return subReports;
    }

    public void addReport(ValidationReport report) {
        subReports.add(report);
    }

    @Override
    public String toString() {
        return toString("");
    }

    /**
     * Depth-first dump with one line per node, each child indented two more spaces than its
     * parent. The "/substatus" part is left out when the substatus is SUCCESS.
     */
    public String toString(String prefix) {
        String output = prefix;
        output += this.validationName + ": " + this.status.toString()
                + (this.subStatus.equals(SVAConstants.SubStatus.SUCCESS) ? "" : "/" + this.subStatus.toString()) + ", msg: "
                + message + "\n";
        for (ValidationReport r : subReports)
            output += r.toString(prefix + "  ");
        return output;
    }

    public Object getAttachment() {
        return attachment;
    }

    public void setAttachment(Object attachment) {
        if (criticalError)
            return;
        this.attachment = attachment;
    }

    public String getLongText() {
        return longText;
    }

    public void setLongText(String longText) {
        if (criticalError)
            return;
        this.longText = longText;
    }

    /**
     * One-way switch: there is no way to clear it, and it freezes every setter.
     */
    public void setCriticalError() {
        this.criticalError = true;
    }

    /* Extended methods for analyzing the validation report */

    /**
     * Search for a specific ValidationReport by name. In the simplest case, this
     * object will have the given name.
     * 
     * @param resultName
     *            the name of the ValidationReport object to return
     * @return the first ValidationReport with the given name
     */
    public ValidationReport getSpecificResult(String resultName) {
        // Pre-order search that checks this node before its children. Returns null if nothing
        // matches.
        ValidationReport retVal = null;

        if (validationName.equals(resultName)) {
            return this;
        }

        for (ValidationReport child : subReports) {
            retVal = child.getSpecificResult(resultName);
            if (retVal != null)
                return retVal;
        }
        return null;
    }

    /**
     * @return a ValidationReport containing only the faulty single validations.
     *         NULL if no fault has occurred.
     */
    public ValidationReport getFailingTrace() {
        // A SUCCESS node drops its whole subtree, even failing descendants. Otherwise the node and
        // its non-SUCCESS descendants are copied into a new tree.
        if (this.status == SVAConstants.Status.SUCCESS)
            return null;

        ValidationReport retVal = new ValidationReport(this.validationName, this.status, this.subStatus, this.message);

        for (ValidationReport valRep : this.subReports) {
            ValidationReport subReportFailTrace = valRep.getFailingTrace();
            if (subReportFailTrace != null)
                retVal.addReport(subReportFailTrace);
        }
        return retVal;
    }

    /**
     * @param prefix
     *            to search for.
     * @return A List of all ValidationReport objects whose validation (object)
     *         name starts with the given prefix.
     */
    public List<ValidationReport> getResultStartWith(String prefix) {
        // Flat list in pre-order. Entries are childless copies, so changing them leaves this tree
        // untouched.
        List<ValidationReport> retVal = new ArrayList<ValidationReport>();

        if (this.validationName.startsWith(prefix))
            retVal.add(new ValidationReport(this.validationName, this.status, this.subStatus, this.message));

        for (ValidationReport child : subReports)
            retVal.addAll(child.getResultStartWith(prefix));

        return retVal;
    }

    /**
     * @param wantedStatus
     *            the status to look for.
     * @return a List of all ValidationReport object with the given status
     */
    public List<ValidationReport> getResultByStatus(SVAConstants.Status wantedStatus) {
        // Flat pre-order list of childless copies whose status equals the wanted one.
        List<ValidationReport> retVal = new ArrayList<ValidationReport>();

        if (this.status.equals(wantedStatus)) {
            retVal.add(new ValidationReport(this.validationName, this.status, this.subStatus, this.message));
        }

        for (ValidationReport child : subReports)
            retVal.addAll(child.getResultByStatus(wantedStatus));

        return retVal;
    }

    /**
     * Used for detailed filter operations.
     * 
     * @param wantedSubStatus
     *            the substatus the reports are to be searched for.
     * @return List of all ValidationReport object with this SubStatus
     */
    public List<ValidationReport> getResultBySubStatus(SVAConstants.SubStatus wantedSubStatus) {
        // Same as getResultByStatus, but matches on the substatus.
        List<ValidationReport> retVal = new ArrayList<ValidationReport>();

        if (this.subStatus.equals(wantedSubStatus)) {
            retVal.add(new ValidationReport(this.validationName, this.status, this.subStatus, this.message));
        }

        for (ValidationReport child : subReports)
            retVal.addAll(child.getResultBySubStatus(wantedSubStatus));

        return retVal;
    }

    /**
     * Filter a Validation Report object step by step to extract all branches
     * containing the Status information given as parameter.
     * 
     * The returned object is a new tree made of copies of all nodes that have
     * the given Status and are reached from this node only through nodes of
     * the same Status.
     * 
     * @param filter
     *            by which Status Code.
     * @return the filtered copy, or null if this report does not have the
     *         given Status.
     */
    public ValidationReport filterByStatus(SVAConstants.Status filter) {
        // The root must match too; otherwise there is nothing to copy.
        if (this.status != filter)
            return null;

        return internFilterByStatus(filter, null);
    }

    /**
     * Internally used to recursively build the filtered copy.
     * 
     * @param filter
     * @param parent
     * @return the filtered object.
     */
    private ValidationReport internFilterByStatus(SVAConstants.Status filter, ValidationReport parent) {
        ValidationReport filteredReport = null; /** Set a return value. */

        // A non-matching child prunes its whole subtree, even descendants that would match.
        if (this.status == filter) /**
                                    * Concatenate all possible subresults for
                                    * this object given.
                                    */
        {
            filteredReport = new ValidationReport(this.validationName, this.status, this.subStatus, this.message);
            for (ValidationReport child : subReports) {
                ValidationReport toAdd = child.internFilterByStatus(filter, filteredReport);
                if (toAdd != null)
                    filteredReport.addReport(toAdd);
            }
        }

        return filteredReport;
    }
    
    /**
     * Writes the report as XML with the status as root element, followed by substatus, time,
     * optional failing branches and the full tree. The status text must be a valid XML element
     * name.
     */
    public void toXMLFile(File destinationFile) throws ParserConfigurationException, TransformerException {
        //just be sure that the path is valid:
        if (!destinationFile.exists()){
            // Missing parent directories are created so the transformer can open the target path.
            File parentDir = destinationFile.getAbsoluteFile().getParentFile();
            if (parentDir != null) {
                parentDir.mkdirs();
            }
        }
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

        Document doc = docBuilder.newDocument();
        // For INVALID with one of these substatuses no file is written; the exception is thrown
        // before any output.
        if (    status == SVAConstants.Status.INVALID &&
                (   subStatus == SVAConstants.SubStatus.CONTROL_TIME_NOT_SLIDED ||
                    subStatus == SVAConstants.SubStatus.INVALID_SVA_CONFIGURATION ||
                    subStatus == SVAConstants.SubStatus.NO_VALID_TIMESTAMPS_FOUND)){
            throw new ParserConfigurationException("FAAAAAil");
        }

        // root element
        Element rootElement = doc.createElement(status.toString());
        doc.appendChild(rootElement);

        Element subIndication = doc.createElement("SUBINDICATION");
        rootElement.appendChild(subIndication);
        subIndication.setTextContent(subStatus.toString());

        Element verificationTime = doc.createElement("VerificationTime");
        rootElement.appendChild(verificationTime);
        // Time of writing, not of validation, in Date's default format and local time zone.
        verificationTime.setTextContent(new Date().toString());

        if (status != SVAConstants.Status.SUCCESS) {
            Element fails = doc.createElement("FailingTrace");
            rootElement.appendChild(fails);
            // The root has this status, so the result is never null here. Only branches reached
            // through nodes of the root's status are included.
            ValidationReport failedReports = filterByStatus(status);
            ReportUtil.convertToXMLStructure(failedReports, doc, fails);
        }

        Element detailedReport = doc.createElement("DetailedReport");
        rootElement.appendChild(detailedReport);
        ReportUtil.convertToXMLStructure(this, doc, detailedReport);

        // write the content into xml file
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        Transformer transformer = transformerFactory.newTransformer();
        DOMSource source = new DOMSource(doc);
        StreamResult result = new StreamResult(destinationFile.getAbsolutePath());
        transformer.transform(source, result);
        
    }
    

}
