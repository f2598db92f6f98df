/* Stand-in for the outside PKI library's "unknown" revocation status. */
package iaik.pki.revocation;

public class RevocationStatusUnknown extends RevocationStatus {

    private final String reason_;

    /** @param reason "CertificateOnHold" or "ServiceUnavailable" */
    public RevocationStatusUnknown(String reason) {
        reason_ = reason;
    }

    public String getUnknownReason() {
        return reason_;
    }

    @Override
    public String toString() {
        return "Revocation status unknown: " + reason_;
    }
}
