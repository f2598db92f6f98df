package iaik.ades;

import iaik.esi.sva.exception.CryptoVerification.NoSignedObjectFoundException;
import iaik.esi.sva.exception.CryptoVerification.ObjectIntegrityCheckFailedException;
import iaik.esi.sva.exception.CryptoVerification.SignatureNotVerifiedException;
import iaik.esi.sva.exception.SignersCertId.DigestVerificationFailedException;
import iaik.esi.sva.exception.SignersCertId.IssuerSerialNotMatchingException;
import iaik.esi.sva.exception.SignersCertId.NoCertDigestIncludedException;
import iaik.esi.sva.exception.SignersCertId.NoIssuerSerialFoundException;
import iaik.esi.sva.exception.SignersCertId.NoSignerCertFoundException;
import iaik.esi.sva.exception.TSTCryptoVerification.HashFailureException;
import iaik.esi.sva.exception.TSTCryptoVerification.SigCryptoFailureException;
import iaik.x509.X509Certificate;

import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Set;

/**
 * One advanced electronic signature, as a signature-format library (CAdES, XAdES, PAdES) hands it
 * to the validator.
 */
public interface AdESSignature {

    public CertificateValidationData getCertificateValidationData ();

    public Set<TimeStamp> getContentTimeStamp ();

    public X509Certificate getSignerCertificate ();

    public TimeStamps getTimeStamps ();

    /**
     * The signing time claimed by the signer, null if the signature has none.
     */
    public Date getSigningTime ();

    public String getSignatureAlgorithm ();

    /**
     * Returns false if the signature uses the hashing algorithm alg (e.g. "sha1") for a digest.
     */
    public boolean doHashingAlgorithmConstraintCheck (String alg);

    /**
     * Checks the reference to the signer certificate (certificate digest and issuer/serial).
     */
    public void doSignatureConsistencyValidation () throws NoSignerCertFoundException,
            NoCertDigestIncludedException, DigestVerificationFailedException,
            IssuerSerialNotMatchingException, NoIssuerSerialFoundException, NoSuchAlgorithmException;

    /**
     * Verifies the digests of the signed data objects and the signature value.
     */
    public void doCryptographicVerification () throws NoSignedObjectFoundException,
            ObjectIntegrityCheckFailedException, SignatureNotVerifiedException;

    /**
     * Returns false if the time stamp is out of order with the other time stamps of the signature.
     */
    public boolean doTimeStampCoherenceValidation (TimeStamp ts);

    public boolean doTimeStampSignatureValidation (TimeStamp ts) throws SigCryptoFailureException;

    public boolean doTimeStampHashValidation (TimeStamp ts) throws HashFailureException;

}
