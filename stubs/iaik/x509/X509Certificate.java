/* Stand-in for the outside PKI library's X.509 certificate type: wraps the JDK's parsed certificate. */
package iaik.x509;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.util.Arrays;
import java.util.Date;

/**
 * Unlike the IAIK X509Certificate, which itself extends the JDK's X509Certificate, this stub only
 * wraps one, so it cannot be passed where a JDK certificate is expected; toJdkCertificate gives
 * the wrapped one.
 */
public class X509Certificate {

    private final java.security.cert.X509Certificate cert_;
    private final byte[] encoded_;

    public X509Certificate(byte[] encoded) throws CertificateException {
        this(new ByteArrayInputStream(encoded));
    }

    /** Reads one certificate, DER or PEM. */
    public X509Certificate(InputStream in) throws CertificateException {
        cert_ = (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(in);
        encoded_ = cert_.getEncoded();
    }

    public Principal getIssuerDN() {
        return cert_.getIssuerX500Principal();
    }

    public Principal getSubjectDN() {
        return cert_.getSubjectX500Principal();
    }

    public BigInteger getSerialNumber() {
        return cert_.getSerialNumber();
    }

    public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException {
        cert_.checkValidity(date);
    }

    public Date getNotBefore() {
        return cert_.getNotBefore();
    }

    public Date getNotAfter() {
        return cert_.getNotAfter();
    }

    /** The SHA-1 hash of the DER encoding. */
    public byte[] getFingerprintSHA() {
        try {
            return MessageDigest.getInstance("SHA-1").digest(encoded_);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public byte[] toByteArray() {
        return encoded_.clone();
    }

    public void writeTo(OutputStream out) throws IOException {
        out.write(encoded_);
    }

    public boolean[] getKeyUsage() {
        return cert_.getKeyUsage();
    }

    public int getBasicConstraints() {
        return cert_.getBasicConstraints();
    }

    public PublicKey getPublicKey() {
        return cert_.getPublicKey();
    }

    /** The JDK certificate, for the other stand-ins. */
    public java.security.cert.X509Certificate toJdkCertificate() {
        return cert_;
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof X509Certificate) && Arrays.equals(encoded_, ((X509Certificate) o).encoded_);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(encoded_);
    }

    @Override
    public String toString() {
        return cert_.toString();
    }
}
