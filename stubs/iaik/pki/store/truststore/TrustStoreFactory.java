/* Stand-in for the outside PKI library's trust store registry: gives the trust anchors of a profile. */
package iaik.pki.store.truststore;

import iaik.pki.PKIException;
import iaik.pki.store.certstore.directory.DefaultDirectoryCertStoreParameters;
import iaik.pki.store.truststore.database.tsl.TSLDBTrustStoreHandler;
import iaik.pki.store.truststore.database.tsl.TSLTrustStoreProfile;
import iaik.x509.X509Certificate;

import java.util.List;

public final class TrustStoreFactory {

    private static volatile TSLDBTrustStoreHandler tslHandler_ = null;

    private TrustStoreFactory() {
    }

    /** Adding a handler again replaces the earlier one. */
    public static void addTrustStoreHandler(TSLDBTrustStoreHandler handler) {
        tslHandler_ = handler;
    }

    public static List<X509Certificate> getTrustAnchors(TrustStoreProfile profile) throws PKIException {
        if (profile instanceof DefaultTrustStoreProfile) {
            String dir = ((DefaultTrustStoreProfile) profile).getDirectory();
            return new DefaultDirectoryCertStoreParameters("truststore", dir, false, true).getCertificates();
        }
        if (profile instanceof TSLTrustStoreProfile) {
            TSLDBTrustStoreHandler handler = tslHandler_;
            if (handler == null) {
                throw new PKIException("No TSL trust store handler registered");
            }
            return handler.getTrustAnchors((TSLTrustStoreProfile) profile);
        }
        throw new PKIException("Unsupported trust store profile: " + profile);
    }
}
