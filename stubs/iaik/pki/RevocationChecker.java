/*
 * Part of the stand-in for the outside PKI library's validation module (package-private helper):
 * finds the revocation status of one certificate in CRLs and OCSP responses.
 */
package iaik.pki;

import iaik.pki.revocation.RevocationStatus;
import iaik.pki.revocation.RevocationStatusRevoked;
import iaik.pki.revocation.RevocationStatusUnknown;
import iaik.pki.store.revocation.RevocationSource;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.PublicKey;
import java.security.cert.CRLReason;
import java.security.cert.X509CRLEntry;
import java.util.ArrayList;
import java.util.Date;
import java.util.HexFormat;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.cert.ocsp.UnknownStatus;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

final class RevocationChecker {

    private static final int OCSP_CERTIFICATE_HOLD = org.bouncycastle.asn1.x509.CRLReason.certificateHold;

    private final Date time_;
    private final Date oldest_;
    private final boolean checking_;
    private final Set<X509CRL> crls_ = new LinkedHashSet<>();
    private final List<BasicOCSPResp> ocsp_ = new ArrayList<>();
    private final Map<String, String> altDPs_;

    /**
     * @param maxAgeHours oldest usable thisUpdate, in hours before time; 0 = any
     * @param checking missing revocation data is a failure
     * @param altDPs issuer fingerprint (lower-case hex) to CRL location, consulted in addition
     */
    RevocationChecker(Date time, int maxAgeHours, boolean checking, X509CRL[] crls, OCSPResponse[] ocsp,
            Map<String, String> altDPs) {
        time_ = time;
        oldest_ = (maxAgeHours > 0) ? new Date(time.getTime() - TimeUnit.HOURS.toMillis(maxAgeHours)) : null;
        checking_ = checking;
        altDPs_ = altDPs;
        if (crls != null) {
            crls_.addAll(List.of(crls));
        }
        for (OCSPResponse r : (ocsp != null) ? ocsp : new OCSPResponse[0]) {
            try {
                OCSPResp resp = new OCSPResp(r.getEncoded());
                if (resp.getStatus() == OCSPResp.SUCCESSFUL && resp.getResponseObject() instanceof BasicOCSPResp) {
                    ocsp_.add((BasicOCSPResp) resp.getResponseObject());
                }
            } catch (Exception e) {
                // unparsable response: not used
            }
        }
    }

    /**
     * Adds a source for every usable CRL and OCSP answer on cert to sources. Answers null when
     * cert is not revoked at the validation time, else the status that fails it.
     */
    RevocationStatus check(X509Certificate cert, X509Certificate issuer, List<RevocationSource> sources) {
        Date revoked = null;
        boolean onHold = false;
        Set<X509CRL> crls = new LinkedHashSet<>(crls_);
        X509CRL alternative = loadAlternativeCrl(issuer);
        if (alternative != null) {
            crls.add(alternative);
        }
        for (X509CRL crl : crls) {
            java.security.cert.X509CRL c = crl.toJdkCRL();
            if (!c.getIssuerX500Principal().equals(cert.toJdkCertificate().getIssuerX500Principal())
                    || !fresh(c.getThisUpdate()) || !verifies(c, issuer.getPublicKey())) {
                continue;
            }
            sources.add(new RevocationSource(c.getThisUpdate(), c.getNextUpdate()));
            X509CRLEntry entry = c.getRevokedCertificate(cert.getSerialNumber());
            if (entry != null && !entry.getRevocationDate().after(time_)) {
                if (entry.getRevocationReason() == CRLReason.CERTIFICATE_HOLD) {
                    onHold = true;
                } else if (revoked == null || entry.getRevocationDate().before(revoked)) {
                    revoked = entry.getRevocationDate();
                }
            }
        }
        for (BasicOCSPResp resp : ocsp_) {
            if (!signedFor(resp, issuer)) {
                continue;
            }
            for (SingleResp single : resp.getResponses()) {
                if (!matches(single, cert, issuer) || !fresh(single.getThisUpdate())
                        || single.getCertStatus() instanceof UnknownStatus) {
                    continue;
                }
                sources.add(new RevocationSource(single.getThisUpdate(), single.getNextUpdate()));
                if (single.getCertStatus() instanceof RevokedStatus) {
                    RevokedStatus status = (RevokedStatus) single.getCertStatus();
                    if (status.getRevocationTime().after(time_)) {
                        continue;
                    }
                    if (status.hasRevocationReason() && status.getRevocationReason() == OCSP_CERTIFICATE_HOLD) {
                        onHold = true;
                    } else if (revoked == null || status.getRevocationTime().before(revoked)) {
                        revoked = status.getRevocationTime();
                    }
                }
            }
        }
        if (revoked != null) {
            return new RevocationStatusRevoked(revoked);
        }
        if (onHold) {
            return new RevocationStatusUnknown("CertificateOnHold");
        }
        if (checking_ && sources.isEmpty()) {
            return new RevocationStatusUnknown("ServiceUnavailable");
        }
        return null;
    }

    private boolean fresh(Date thisUpdate) {
        return oldest_ == null || !thisUpdate.before(oldest_);
    }

    private static boolean verifies(java.security.cert.X509CRL crl, PublicKey key) {
        return holds(() -> {
            crl.verify(key);
            return true;
        });
    }

    /** Signed with the issuer's key, or by a responder certificate in the response that the issuer signed. */
    private static boolean signedFor(BasicOCSPResp resp, X509Certificate issuer) {
        JcaContentVerifierProviderBuilder builder = new JcaContentVerifierProviderBuilder();
        if (holds(() -> resp.isSignatureValid(builder.build(issuer.getPublicKey())))) {
            return true;
        }
        for (X509CertificateHolder responder : resp.getCerts()) {
            if (holds(() -> responder.isSignatureValid(builder.build(issuer.getPublicKey()))
                    && resp.isSignatureValid(builder.build(responder)))) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(SingleResp single, X509Certificate cert, X509Certificate issuer) {
        return single.getCertID().getSerialNumber().equals(cert.getSerialNumber())
                && holds(() -> single.getCertID().matchesIssuer(new X509CertificateHolder(issuer.toByteArray()),
                        new JcaDigestCalculatorProviderBuilder().build()));
    }

    /** A check that fails by an exception (wrong key type, bad encoding, bad signature) is false. */
    private static boolean holds(Callable<Boolean> check) {
        try {
            return check.call();
        } catch (Exception e) {
            return false;
        }
    }

    /** The CRL that the alternative distribution points name for issuer, or null. */
    private X509CRL loadAlternativeCrl(X509Certificate issuer) {
        String location = altDPs_.get(HexFormat.of().formatHex(issuer.getFingerprintSHA()));
        if (location == null) {
            return null;
        }
        try (InputStream in = location.startsWith("file:") ? new URL(location).openStream()
                : new FileInputStream(location)) {
            return new X509CRL(in);
        } catch (Exception e) {
            return null;
        }
    }
}
