/* Stand-in for the outside PKI library's "revoked" revocation status. */
package iaik.pki.revocation;

import java.util.Date;

public class RevocationStatusRevoked extends RevocationStatus {

    private final Date revocationDate_;

    public RevocationStatusRevoked(Date revocationDate) {
        revocationDate_ = revocationDate;
    }

    public Date getRevocationDate() {
        return revocationDate_;
    }

    @Override
    public String toString() {
        return "Revoked at " + revocationDate_;
    }
}
