/*
 * Holds one POEFormat record whose six values are set once in the constructor, since there are no
 * setters. The Date and the Set are stored and returned by reference, so a caller can still change
 * them after construction.
 */
package iaik.ades;

import iaik.x509.X509Certificate;

import java.util.Date;
import java.util.Set;

public class POEFormatImpl implements POEFormat {

    private Date date;

    @Override
    public Date getTime() {
        return date;
    }

    private String algorithm;

    @Override
    public String getAlgorithm() {
        return algorithm;
    }

    private POEType type;

    @Override
    public POEType getPOEType() {
        return type;
    }

    private X509Certificate cert;

    @Override
    public X509Certificate getCertificate() {
        return cert;
    }

    private Set<X509Certificate> certs;

    @Override
    public Set<X509Certificate> getChain() {
        return certs;
    }

    private RevocationData revo;

    @Override
    public RevocationData getRevocationData() {
        return revo;
    }

    /**
     * Arguments map in order to time, algorithm, type, certificate, chain and revocation data.
     * None is checked, so a null passes straight through to its getter.
     */
    public POEFormatImpl(Date d, String a, POEType t, X509Certificate c, Set<X509Certificate> cs, RevocationData rev) {
        this.date = d;
        this.algorithm = a;
        this.type = t;
        this.cert = c;
        this.certs = cs;
        this.revo = rev;
    }

}
