/*
 * Describes one timestamp: its signer certificate and that certificate's validation data, signing
 * time, validity flag, algorithm and the raw timestamp.
 */
package iaik.ades;

import iaik.x509.X509Certificate;

import java.util.Date;

public interface TimeStamp {

    public X509Certificate getSignatureCertificate ();

    public CertificateValidationData getSignatureCertificateValidationData ();

    public Date getSigningTime ();

    public boolean isTimeStampValid ();

    public String getSignatureAlgorithm ();

    /**
     * Typed as Object, so callers must cast it to the concrete type they expect.
     */
    public Object getTimeStamp ();

}
