/*
 * Checks each trusted timestamp in a TSTValidationReport for coherence with the signature and
 * stops at the first one that fails. If the report is not a TSTValidationReport or lists no
 * trusted timestamps, nothing is added or changed. On failure both the child report and the passed
 * report get TIMESTAMP_ORDER_FAILURE.
 */
package iaik.esi.sva.validation;

import iaik.ades.AdESSignature;
import iaik.ades.TimeStamp;
import iaik.esi.sva.SVAConstants;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.util.Constants;
import iaik.esi.sva.util.ReportUtil;

import java.util.List;

public class TSTCoherenceValidation extends ValidationObject {

    public TSTCoherenceValidation() {
        super(Constants.NAME_TST_COHERENCE_VALIDATION);
    }

    @Override
    public void validate(ValidationData data, ValidationReport report) throws ValidationException {
        if (report instanceof TSTValidationReport &&
            !((TSTValidationReport)report).getTrustedTimeStamps().isEmpty()) {
            ValidationReport r = new ValidationReport(getName());

            AdESSignature adesSig = data.getAdESSignature();

            List<TimeStamp> tsts = ((TSTValidationReport)report).getTrustedTimeStamps();
            for (TimeStamp ts : tsts) {
                boolean valid = adesSig.doTimeStampCoherenceValidation(ts);
                // Setting the passed report's status lets the caller detect the order failure
                // without searching the child reports.
                if (!valid) {
                    ReportUtil.setStatus(new ValidationReport[] {r, report},
                        SVAConstants.SubStatus.TIMESTAMP_ORDER_FAILURE);
                    ReportUtil.setMessage(new ValidationReport[] {r, report},
                        "Signature Timestamp order mismatch.");
                    report.addReport(r);
                    return;
                }
            }
            // Reached only when every timestamp passed, so the child report keeps its initial
            // status.
            report.addReport(r);

        }
    }
}
