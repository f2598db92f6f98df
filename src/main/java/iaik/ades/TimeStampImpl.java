/*
 * Holds one TimeStamp whose six values are fixed by the constructor and read back unchanged by the
 * getters. No check or computation runs here: the validity flag and the algorithm are whatever the
 * creator supplied. The Date and the raw timestamp object are shared by reference with the caller.
 */
package iaik.ades;

import iaik.x509.X509Certificate;

import java.util.Date;

public class TimeStampImpl implements TimeStamp {

    private X509Certificate signatureCertificate;

    @Override
    public X509Certificate getSignatureCertificate() {
        return signatureCertificate;
    }

    private CertificateValidationData sigCertValData;

    @Override
    public CertificateValidationData getSignatureCertificateValidationData() {
        return sigCertValData;
    }

    private Date signingTime;

    @Override
    public Date getSigningTime() {
        return signingTime;
    }

    /**
     * Reflects only the verdict passed in; this class never verifies the timestamp itself.
     */
    private boolean isValid;

    @Override
    public boolean isTimeStampValid() {
        return isValid;
    }

    private String sigAlgo;

    @Override
    public String getSignatureAlgorithm() {
        return sigAlgo;
    }

    /**
     * Kept untyped; getTimeStamp returns this exact object.
     */
    private Object originalTimeStamp;

    @Override
    public Object getTimeStamp() {
        return originalTimeStamp;
    }

    /**
     * Parameters map in order to certificate, validation data, signing time, validity, algorithm
     * and raw timestamp; nulls are accepted.
     */
    public TimeStampImpl(X509Certificate cert, CertificateValidationData certvaldata, Date signdate,
            boolean valid, String algo, Object original) {
        this.signatureCertificate = cert;
        this.sigCertValData = certvaldata;
        this.signingTime = signdate;
        this.isValid = valid;
        this.sigAlgo = algo;
        this.originalTimeStamp = original;
    }

}
