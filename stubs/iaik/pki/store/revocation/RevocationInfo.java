/* Stand-in for the outside PKI library's revocation information of one certificate. */
package iaik.pki.store.revocation;

import iaik.x509.X509Certificate;

import java.util.ArrayList;
import java.util.Collection;

public class RevocationInfo {

    private final X509Certificate certificate_;
    private final Collection<RevocationSource> sources_;

    public RevocationInfo(X509Certificate certificate, Collection<RevocationSource> sources) {
        certificate_ = certificate;
        sources_ = new ArrayList<>(sources);
    }

    public X509Certificate getCertificate() {
        return certificate_;
    }

    public Collection<RevocationSource> getRevocationSources() {
        return sources_;
    }
}
