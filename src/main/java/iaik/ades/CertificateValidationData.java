/*
 * Pairs a set of X.509 certificates with revocation data, exposed through two getters.
 */
package iaik.ades;

import iaik.x509.X509Certificate;

import java.util.Set;

public interface CertificateValidationData {

    public Set<X509Certificate> getCertificateData ();

    public RevocationData getRevocationData ();

}
