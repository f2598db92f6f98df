/* Stand-in for the outside PKI library's directory trust store profile: every certificate file in the directory is a trust anchor. */
package iaik.pki.store.truststore;

public class DefaultTrustStoreProfile implements TrustStoreProfile {

    private final String id_;
    private final String type_;
    private final String directory_;

    /** @param type "directory" */
    public DefaultTrustStoreProfile(String id, String type, String directory) {
        id_ = id;
        type_ = type;
        directory_ = directory;
    }

    public String getDirectory() {
        return directory_;
    }
}
