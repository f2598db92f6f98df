/* Stand-in for the outside PKI library's revocation source: one CRL or OCSP answer used. */
package iaik.pki.store.revocation;

import java.util.Date;

public class RevocationSource {

    private final Date time_;
    private final Date nextUpdate_;

    public RevocationSource(Date thisUpdate, Date nextUpdate) {
        time_ = thisUpdate;
        nextUpdate_ = nextUpdate;
    }

    /** thisUpdate of the CRL or of the OCSP single response. */
    public Date getTime() {
        return time_;
    }

    /** May be null. */
    public Date getNextUpdate() {
        return nextUpdate_;
    }
}
