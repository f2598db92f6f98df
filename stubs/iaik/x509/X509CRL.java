/* Stand-in for the outside PKI library's X.509 CRL type: wraps the JDK's parsed CRL. */
package iaik.x509;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Arrays;

public class X509CRL {

    private final java.security.cert.X509CRL crl_;
    private final byte[] encoded_;

    public X509CRL(byte[] encoded) throws CRLException {
        this(new ByteArrayInputStream(encoded));
    }

    /** Reads one CRL, DER or PEM. */
    public X509CRL(InputStream in) throws CRLException {
        try {
            crl_ = (java.security.cert.X509CRL) CertificateFactory.getInstance("X.509").generateCRL(in);
        } catch (CertificateException e) {
            throw new CRLException(e.getMessage(), e);
        }
        encoded_ = crl_.getEncoded();
    }

    public byte[] toByteArray() {
        return encoded_.clone();
    }

    /** The JDK CRL, for the other stand-ins. */
    public java.security.cert.X509CRL toJdkCRL() {
        return crl_;
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof X509CRL) && Arrays.equals(encoded_, ((X509CRL) o).encoded_);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(encoded_);
    }
}
