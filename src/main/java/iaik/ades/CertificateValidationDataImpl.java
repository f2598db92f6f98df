/*
 * Holds a certificate set and revocation data that are fixed at construction, with no setters.
 */
package iaik.ades;

import iaik.x509.X509Certificate;

import java.util.Set;

public class CertificateValidationDataImpl implements CertificateValidationData {

    private Set<X509Certificate> certData;

    @Override
    public Set<X509Certificate> getCertificateData() {
        return certData;
    }

    private RevocationData revData;

    @Override
    public RevocationData getRevocationData() {
        return revData;
    }

    /**
     * Stores both arguments as given, without copying or null checks, so the getters return the
     * caller's own set and object.
     */
    public CertificateValidationDataImpl(Set<X509Certificate> certs, RevocationData rev) {
        this.certData = certs;
        this.revData = rev;
    }

}
