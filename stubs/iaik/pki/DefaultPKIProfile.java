/*
 * Stand-in for the outside PKI library's default validation profile. The authority information
 * access and auto-add options are kept but have no effect here: they would need a network.
 */
package iaik.pki;

import iaik.pki.store.truststore.TrustStoreProfile;

public class DefaultPKIProfile implements PKIProfile {

    private final TrustStoreProfile trustStoreProfile_;
    private int autoAddCertificates_ = 0;
    private boolean useAuthorityInfoAccess_ = false;
    private int maxRevocationAge_ = 0;
    private boolean revocationChecking_ = false;

    public DefaultPKIProfile(TrustStoreProfile trustStoreProfile) {
        trustStoreProfile_ = trustStoreProfile;
    }

    public void setAutoAddCertificates(int mode) {
        autoAddCertificates_ = mode;
    }

    public void setUseAuthorityInfoAccess(boolean use) {
        useAuthorityInfoAccess_ = use;
    }

    /** In hours, 0 = any age. */
    public void setMaxRevocationAge(int hours) {
        maxRevocationAge_ = hours;
    }

    public void setRevocationChecking(boolean check) {
        revocationChecking_ = check;
    }

    TrustStoreProfile getTrustStoreProfile() {
        return trustStoreProfile_;
    }

    boolean isRevocationChecking() {
        return revocationChecking_;
    }

    int getMaxRevocationAge() {
        return maxRevocationAge_;
    }
}
