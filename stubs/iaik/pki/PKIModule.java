/*
 * Stand-in for the outside PKI library's validation module: builds the chain of a certificate up
 * to a trust anchor, checks the validity periods ("pkix" or "chain" model) and the revocation
 * status (see RevocationChecker). The archive flag has no effect here.
 */
package iaik.pki;

import iaik.logging.TransactionId;
import iaik.pki.pathconstruction.ConstructionResult;
import iaik.pki.pathvalidation.ValidationResult;
import iaik.pki.pathvalidation.ValidationResultInvalid;
import iaik.pki.revocation.RevocationStatus;
import iaik.pki.store.certstore.CertStoreParameters;
import iaik.pki.store.certstore.directory.DefaultDirectoryCertStoreParameters;
import iaik.pki.store.revocation.RevocationInfo;
import iaik.pki.store.revocation.RevocationSource;
import iaik.pki.store.truststore.TrustStoreFactory;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;

import java.security.GeneralSecurityException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PKIModule {

    private final DefaultPKIConfiguration config_;
    private final DefaultPKIProfile profile_;
    private final List<X509Certificate> anchors_;

    PKIModule(DefaultPKIConfiguration config, PKIProfile profile) throws PKIException {
        if (!(profile instanceof DefaultPKIProfile)) {
            throw new PKIException("Unsupported PKI profile: " + profile);
        }
        config_ = config;
        profile_ = (DefaultPKIProfile) profile;
        anchors_ = TrustStoreFactory.getTrustAnchors(profile_.getTrustStoreProfile());
    }

    /**
     * Validates cert at validationTime. The supplied arrays may be null; reserved is unused.
     * Without a chain the result has no chains and no validation result.
     */
    public PKIResult validateCertificate(Date validationTime, X509Certificate cert, X509Certificate[] suppliedCerts,
            X509CRL[] suppliedCrls, OCSPResponse[] suppliedOcsp, boolean archive, Object reserved, TransactionId tid)
            throws PKIException {
        if (cert == null) {
            throw new PKIException("No certificate to validate");
        }
        Date time = (validationTime != null) ? validationTime : new Date();

        // candidate issuers: trust anchors first, then the supplied certificates and the cert stores
        Set<X509Certificate> candidates = new LinkedHashSet<>(anchors_);
        if (suppliedCerts != null) {
            candidates.addAll(Arrays.asList(suppliedCerts));
        }
        for (CertStoreParameters store : config_.getCertStoreParameters()) {
            if (store instanceof DefaultDirectoryCertStoreParameters) {
                candidates.addAll(((DefaultDirectoryCertStoreParameters) store).getCertificates());
            }
        }
        List<X509Certificate> chain = buildChain(new ArrayList<>(List.of(cert)), candidates);
        if (chain == null) {
            return new PKIResult(new ConstructionResult(0), null);
        }

        // revocation data of every certificate under the anchor
        RevocationChecker checker = new RevocationChecker(time, profile_.getMaxRevocationAge(),
                profile_.isRevocationChecking(), suppliedCrls, suppliedOcsp, config_.getAlternativeDPs());
        List<RevocationInfo> infos = new ArrayList<>();
        RevocationStatus[] statuses = new RevocationStatus[chain.size()];
        for (int i = 0; i + 1 < chain.size(); i++) {
            List<RevocationSource> sources = new ArrayList<>();
            statuses[i] = checker.check(chain.get(i), chain.get(i + 1), sources);
            infos.add(new RevocationInfo(chain.get(i), sources));
        }

        ValidationResult result = checkValidity(chain, time, infos);
        for (int i = 0; result == null && i < statuses.length; i++) {
            if (statuses[i] != null) {
                result = new ValidationResultInvalid(chain, infos, "REVOCATION", i + 1, statuses[i]);
            }
        }
        return new PKIResult(new ConstructionResult(1), (result != null) ? result : new ValidationResult(chain, infos));
    }

    /** Depth-first search from the last certificate of path to a trust anchor; null if there is none. */
    private List<X509Certificate> buildChain(List<X509Certificate> path, Collection<X509Certificate> candidates) {
        X509Certificate last = path.get(path.size() - 1);
        if (anchors_.contains(last)) {
            return path;
        }
        for (X509Certificate issuer : candidates) {
            if (!path.contains(issuer) && isIssuer(issuer, last)) {
                path.add(issuer);
                if (buildChain(path, candidates) != null) {
                    return path;
                }
                path.remove(path.size() - 1);
            }
        }
        return null;
    }

    /** The issuer's subject is the cert's issuer, the issuer is a CA (or an anchor), and its key verifies cert. */
    private boolean isIssuer(X509Certificate issuer, X509Certificate cert) {
        java.security.cert.X509Certificate i = issuer.toJdkCertificate();
        java.security.cert.X509Certificate c = cert.toJdkCertificate();
        if (!i.getSubjectX500Principal().equals(c.getIssuerX500Principal())
                || (i.getBasicConstraints() < 0 && !anchors_.contains(issuer))) {
            return false;
        }
        try {
            c.verify(i.getPublicKey());
            return true;
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    /** "pkix": every certificate at time; "chain": the end entity at time, each CA at the notBefore of the one it issued. */
    private ValidationResult checkValidity(List<X509Certificate> chain, Date time, List<RevocationInfo> infos) {
        for (int i = 0; i < chain.size(); i++) {
            Date at = (config_.isChainMode() && i > 0) ? chain.get(i - 1).getNotBefore() : time;
            try {
                chain.get(i).checkValidity(at);
            } catch (CertificateExpiredException e) {
                return new ValidationResultInvalid(chain, infos, "CERTIFICATE EXPIRED", i + 1, null);
            } catch (CertificateNotYetValidException e) {
                return new ValidationResultInvalid(chain, infos, "CERTIFICATE NOT YET VALID", i + 1, null);
            }
        }
        return null;
    }
}
