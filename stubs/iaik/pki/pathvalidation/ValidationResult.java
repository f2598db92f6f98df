/* Stand-in for the outside PKI library's result of a chain validation that passed. */
package iaik.pki.pathvalidation;

import iaik.pki.store.revocation.RevocationInfo;
import iaik.x509.X509Certificate;

import java.util.ArrayList;
import java.util.List;

public class ValidationResult {

    private final List<X509Certificate> chain_;
    private final List<RevocationInfo> revocationInfos_;

    public ValidationResult(List<X509Certificate> chain, List<RevocationInfo> revocationInfos) {
        chain_ = new ArrayList<>(chain);
        revocationInfos_ = new ArrayList<>(revocationInfos);
    }

    /** End entity first, trust anchor last. */
    public List<X509Certificate> getCertificateChain() {
        return chain_;
    }

    /** One entry per certificate under the trust anchor, end entity first. */
    public List<RevocationInfo> getRevocationInfoList() {
        return revocationInfos_;
    }
}
