/*
 * Groups a signature's timestamps into four sets by kind, each labelled by the trailing comments.
 * It also declares extractPOES, which takes a current time, validation data and a validation
 * report and returns a POEContainer.
 */
package iaik.ades;

import iaik.esi.sva.validation.POEContainer;
import iaik.esi.sva.validation.ValidationData;
import iaik.esi.sva.validation.ValidationReport;

import java.util.Date;
import java.util.Set;

public interface TimeStamps {

    public Set<TimeStamp> getSignatureTimeStamps (); // SignatureTimeStamp

    public Set<TimeStamp> getSigAndRefsTimeStamps (); // SigAndRefsTimeStamps

    public Set<TimeStamp> getRefsOnlyTimeStamps (); // RefsOnlyTimeStamps

    public Set<TimeStamp> getArchiveTimeStamps (); // ArchiveTimeStamps

    public POEContainer extractPOES (Date currentTime, ValidationData valData, ValidationReport report);

}
