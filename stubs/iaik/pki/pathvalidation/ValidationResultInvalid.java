/* Stand-in for the outside PKI library's result of a chain validation that failed. */
package iaik.pki.pathvalidation;

import iaik.pki.revocation.RevocationStatus;
import iaik.pki.store.revocation.RevocationInfo;
import iaik.x509.X509Certificate;

import java.util.List;

public class ValidationResultInvalid extends ValidationResult {

    private final String failedReason_;
    private final int index_;
    private final RevocationStatus status_;

    /**
     * @param failedReason "CERTIFICATE EXPIRED", "CERTIFICATE NOT YET VALID" or "REVOCATION"
     * @param index one-based position in the chain of the failing certificate, 1 = end entity
     * @param status the revocation status for "REVOCATION", else null
     */
    public ValidationResultInvalid(List<X509Certificate> chain, List<RevocationInfo> revocationInfos,
            String failedReason, int index, RevocationStatus status) {
        super(chain, revocationInfos);
        failedReason_ = failedReason;
        index_ = index;
        status_ = status;
    }

    public String getFailedReason() {
        return failedReason_;
    }

    public int getIndex() {
        return index_;
    }

    /** Null unless the reason is "REVOCATION". */
    public RevocationStatus getCertificateStatus() {
        return status_;
    }
}
