/* Stand-in for the outside PKI library's configuration: cert stores, chaining mode, alternative CRL locations. */
package iaik.pki;

import iaik.pki.store.certstore.CertStoreParameters;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DefaultPKIConfiguration {

    private final CertStoreParameters[] certStores_;
    private boolean keepRevocationInfo_ = false;
    private Map<String, String> alternativeDPs_ = new HashMap<>();
    private String chainingMode_ = "pkix";

    public DefaultPKIConfiguration(CertStoreParameters[] params) {
        certStores_ = (params != null) ? params.clone() : new CertStoreParameters[0];
    }

    public void setKeepRevocationInfo(boolean keep) {
        keepRevocationInfo_ = keep;
    }

    /** Issuer certificate SHA-1 fingerprint (hex, any case) to CRL location (path or file: URL). */
    public void setAlternativeDPsFromIssuerCertHash(Map<?, ?> map) {
        Map<String, String> dps = new HashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            dps.put(String.valueOf(e.getKey()).trim().toLowerCase(Locale.ROOT), String.valueOf(e.getValue()).trim());
        }
        alternativeDPs_ = dps;
    }

    /** "pkix" (default) or "chain". */
    public void setChainingMode(String mode) {
        chainingMode_ = mode;
    }

    CertStoreParameters[] getCertStoreParameters() {
        return certStores_;
    }

    /** Keys in lower-case hex. */
    Map<String, String> getAlternativeDPs() {
        return alternativeDPs_;
    }

    boolean isChainMode() {
        return "chain".equalsIgnoreCase(chainingMode_);
    }
}
