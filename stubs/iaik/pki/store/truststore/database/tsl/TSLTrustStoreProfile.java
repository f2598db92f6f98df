/* Stand-in for the outside PKI library's trust-list (TSL) trust store profile. */
package iaik.pki.store.truststore.database.tsl;

import iaik.pki.store.truststore.TrustStoreProfile;

public class TSLTrustStoreProfile implements TrustStoreProfile {

    private final String status_;
    private final String type_;
    private final String dbUri_;

    /**
     * @param status accepted statuses joined by "OR", e.g. "accreditedORundersupervision"
     * @param type service type, e.g. "CA/QC"
     * @param dbUri JDBC URI, e.g. "jdbc:sqlite:/path/tsl.db"
     */
    public TSLTrustStoreProfile(String status, String type, String dbUri) {
        status_ = status;
        type_ = type;
        dbUri_ = dbUri;
    }

    public String getStatus() {
        return status_;
    }

    public String getType() {
        return type_;
    }

    public String getDbUri() {
        return dbUri_;
    }
}
