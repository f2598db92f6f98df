/*
 * Describes one POE record: a time, an algorithm identifier, a POEType, a certificate, its chain
 * and revocation data.
 */
package iaik.ades;

import iaik.x509.X509Certificate;

import java.util.Date;
import java.util.Set;

public interface POEFormat {

    public Date getTime ();

    public String getAlgorithm (); // Algorithm URI OID or URI

    public POEType getPOEType ();

    public X509Certificate getCertificate ();

    /**
     * Returned as a Set, so the chain carries no certificate order.
     */
    public Set<X509Certificate> getChain ();

    public RevocationData getRevocationData ();

}
