/*
 * Validates the signer's X.509 certificate chain through a PKI module and records the outcome in a
 * tree of ValidationReport objects. validate picks the certificate, passes the supplied
 * certificates, CRLs and OCSP responses to the module, and stores the PKI result, chain and
 * revocation data on the shared ValidationData. It then branches on the construction and
 * validation results to set a substatus on both its own child report and the caller's report.
 * Successful and most failed outcomes also get a nested report per chain certificate, built by
 * createReportCertificateHierarchy.
 */
package iaik.esi.sva.validation;

import iaik.esi.sva.FileContainer;
import iaik.esi.sva.SVAConstants;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.util.ConfigurationUtil;
import iaik.esi.sva.util.Constants;
import iaik.esi.sva.util.ReportUtil;
import iaik.esi.sva.util.X509Utils;
import iaik.logging.TransactionId;
import iaik.pki.PKIException;
import iaik.pki.PKIModule;
import iaik.pki.PKIResult;
import iaik.pki.pathconstruction.ConstructionResult;
import iaik.pki.pathvalidation.ValidationResult;
import iaik.pki.pathvalidation.ValidationResultInvalid;
import iaik.pki.revocation.RevocationStatusRevoked;
import iaik.pki.revocation.RevocationStatusUnknown;
import iaik.pki.store.revocation.RevocationInfo;
import iaik.pki.store.revocation.RevocationSource;
import iaik.x509.X509Certificate;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class X509CertValidation extends ValidationObject {

    public X509CertValidation() {
        super(Constants.X509_CERT_VALIDATION);
    }

    @Override
    public void validate(ValidationData data, ValidationReport report) throws ValidationException {
        // set up the PKI module and get a transaction id
        TransactionId tid = null;
        PKIModule pkiModule = null;
        try {
            // A PKIException from setup becomes a ValidationException carrying only its message,
            // so callers handle a single exception type.
            tid = X509Utils.initPkiModule("X509 Chain Validation");
            pkiModule = X509Utils.createPkiModule(this, data.getPKIProfile());
        } catch (PKIException e) {
            throw new ValidationException(e.getMessage());
        }

        // A signer certificate already on the data takes precedence over the one embedded in the
        // AdES signature.
        X509Certificate certificate = null;
        if (data.getSignerCert() != null)
            certificate = data.getSignerCert();
        else
            certificate = data.getAdESSignature().getSignerCertificate();
        // With no certificate the method returns without adding any child report, so the caller's
        // report keeps whatever status it already had.
        if (certificate == null)
            return;

        Date validationDate = this.getTimeStrategy().getTime();

        // Supplied certificates go through a HashSet, so duplicates are passed to the module only
        // once and their order is not kept.
        Set<X509Certificate> intermediateCerts = new HashSet<X509Certificate>();

        X509Certificate[] certArray = data.getSuppliedCertificates();
        List<X509Certificate> certs = null;

        if (certArray != null) {
            certs = Arrays.asList(certArray);
            intermediateCerts.addAll(certs);
        }

        /* Setup */
        X509Certificate[] arr = intermediateCerts.toArray(new X509Certificate[0]);
        PKIResult pkiResult;
        ValidationReport r = new ValidationReport(this.getName());

        //Check for a valid key usage
        if (!checkKeyUsage(certificate)) {
        	// This check runs before the PKI call, so a certificate with an unacceptable key usage
        	// is rejected without any chain or revocation data being stored.
        	throw new ValidationException("Key usage of end entity not valid!");
        }
        
        try {
            pkiResult = pkiModule.validateCertificate(validationDate, certificate, arr, data.getSuppliedCRLs(), data.getSuppliedOCSPResponses(), getPolicy()
                    .getX509ValidationContext().isArchiveSignature(), null, tid);

            // The result is stored keyed by the certificate before any branching, so later
            // validations can read it even when this validation fails.
            data.setPKIResult(certificate, pkiResult);
        } catch (PKIException e) {
            throw new ValidationException(e.getMessage());
        }

        ConstructionResult cr = pkiResult.getConstructionResult();
        ValidationResult vr = pkiResult.getValidationResult();

        // A missing construction result counts as no chain, as does a chain count of zero together
        // with no validation result.
        if (cr == null || (cr.getChainsCount() == 0 && vr == null)) {
            ReportUtil.setStatus(new ValidationReport[] { r, report }, SVAConstants.SubStatus.NO_CERTIFICATE_CHAIN_FOUND);
            report.addReport(r);
        } else {
            if (vr != null) {
                List<X509Certificate> chain = vr.getCertificateChain();
                data.setChain(chain);

                List<RevocationInfo> ris = vr.getRevocationInfoList();
                data.setRevocationInfos(ris);

                if (pkiResult.isCertificateValid()) {
                    /*
                     * there was no error in the verification, apply
                     * RevocationFreshnessChecker:
                     */
                    for (RevocationInfo currentRevocationInfo : ris) {
                        Collection<RevocationSource> rss = currentRevocationInfo.getRevocationSources();
                        for (RevocationSource rs : rss) {
                            // The last argument is true for every certificate other than
                            // chain.get(0), the end entity, so freshness can be judged differently
                            // for CA certificates.
                            if (!RevocationFreshnessChecker.checkFreshness(rs, currentRevocationInfo.getCertificate(),
                                    getTimeStrategy().getTime(), !currentRevocationInfo.getCertificate().equals(
                                            chain.get(0)))) {
                                ReportUtil.setStatus(new ValidationReport[] { r, report }, SVAConstants.SubStatus.TRY_LATER);
                                ReportUtil.setMessage(new ValidationReport[] { r, report }, "Next update: " + rs.getNextUpdate());
                                report.addReport(r);
                                // The first stale revocation source ends validation with TRY_LATER
                                // and a message naming its next update; no certificate hierarchy
                                // is added in that case.
                                return;
                            }
                        }
                    }

                    createReportCertificateHierarchy(r, chain);
                    ReportUtil.setStatus(new ValidationReport[] { r, report }, SVAConstants.SubStatus.SUCCESS);
                    report.addReport(r);
                } else {
                    // A result that is not valid is assumed to be a ValidationResultInvalid; the
                    // failure reason string selects the substatus.
                    ValidationResultInvalid vri = (ValidationResultInvalid) vr;
                    data.setValidationResult(vr);
                    data.setChain(chain);

                    if (vri.getFailedReason().equals("CERTIFICATE EXPIRED")) {
                        ReportUtil.setStatus(new ValidationReport[] { r, report }, SVAConstants.SubStatus.OUT_OF_BOUNDS_NO_POE);
                        ReportUtil.setMessage(new ValidationReport[] { r, report }, vri.getFailedReason());
                        report.addReport(r);
                        // The failure index is treated as one-based, so an index of 1 selects
                        // chain.get(0), the end entity, whose notAfter date becomes the attachment
                        // of the caller's report.
                        X509Certificate c = chain.get(vri.getIndex() - 1);
                        report.setAttachment(c.getNotAfter());

                        createReportCertificateHierarchy(r, chain, vri.getIndex() - 1, SVAConstants.Status.INDETERMINATE,
                                SVAConstants.SubStatus.OUT_OF_BOUNDS_NO_POE);
                    } else if (vri.getFailedReason().equals("CERTIFICATE NOT YET VALID")) {
                        ReportUtil.setStatus(new ValidationReport[] { r, report }, SVAConstants.SubStatus.OUT_OF_BOUNDS_NO_POE);
                        ReportUtil.setMessage(new ValidationReport[] { r, report }, vri.getFailedReason());
                        report.addReport(r);
                        X509Certificate c = chain.get(vri.getIndex() - 1);
                        report.setAttachment(c.getNotBefore());

                        createReportCertificateHierarchy(r, chain, vri.getIndex() - 1, SVAConstants.Status.INDETERMINATE,
                                SVAConstants.SubStatus.OUT_OF_BOUNDS_NO_POE);
                    } else if (vri.getFailedReason().equals("REVOCATION")) {
                        // REVOKED_NO_POE is the default; the checks below only replace it for two
                        // unknown reasons or a revoked CA certificate.
                        SVAConstants.SubStatus subStatus = SVAConstants.SubStatus.REVOKED_NO_POE;
                        // An unknown status caused by an unavailable service or a certificate on
                        // hold may still change, so it is reported as TRY_LATER rather than as
                        // revoked.
                        if (vri.getCertificateStatus() instanceof RevocationStatusUnknown) {
                            RevocationStatusUnknown vru = (RevocationStatusUnknown) vri.getCertificateStatus();
                            if (vru.getUnknownReason().equals("ServiceUnavailable")) {
                                subStatus = SVAConstants.SubStatus.TRY_LATER;
                            } else if (vru.getUnknownReason().equals("CertificateOnHold")) {
                                subStatus = SVAConstants.SubStatus.TRY_LATER;
                            }
                        } else if (vri.getCertificateStatus() instanceof RevocationStatusRevoked) {
                            RevocationStatusRevoked rsr = (RevocationStatusRevoked) vri.getCertificateStatus();
                            r.setAttachment(rsr.getRevocationDate());
                            report.setAttachment(rsr.getRevocationDate());
                            // Any index other than 1 means a CA certificate rather than the end
                            // entity was revoked, so the substatus becomes REVOKED_CA_NO_POE.
                            if (vri.getIndex() != 1) {
                                subStatus = SVAConstants.SubStatus.REVOKED_CA_NO_POE;
                            }
                        }
                        ReportUtil.setStatus(new ValidationReport[] { r, report }, subStatus);
                        ReportUtil.setMessage(new ValidationReport[] { r, report }, vri.getCertificateStatus().toString());
                        report.addReport(r);

                        createReportCertificateHierarchy(r, chain, vri.getIndex() - 1, SVAConstants.Status.INDETERMINATE, subStatus);
                    } else {
                        // Other failure reasons get CERTIFICATE_CHAIN_GENERAL_FAILURE and, unlike
                        // the cases above, no certificate hierarchy.
                        ReportUtil.setStatus(new ValidationReport[] { r, report }, SVAConstants.SubStatus.CERTIFICATE_CHAIN_GENERAL_FAILURE);
                        ReportUtil.setMessage(new ValidationReport[] { r, report }, vri.getFailedReason());
                        report.addReport(r);
                    }
                }
            } else { // vr == null, strange error
                throw new ValidationException("Error validating Certificate");
            }
        }
    }

    // Adds the chain as nested reports, from the root certificate down to the end entity
    private void createReportCertificateHierarchy(ValidationReport r, List<X509Certificate> l) {
        // A failure index of -1 never matches a list index, so every certificate report keeps its
        // default SUCCESS status.
        createReportCertificateHierarchy(r, l, -1, SVAConstants.Status.SUCCESS, SVAConstants.SubStatus.SUCCESS);
    }

    private void createReportCertificateHierarchy(ValidationReport r, List<X509Certificate> l, int failureIndex, SVAConstants.Status status,
            SVAConstants.SubStatus subStatus) {
        ValidationReport subR = r;
        // Walking from the last index down to 0 and making each new report a child of the previous
        // one nests the chain with the last certificate outermost. For a chain of three, r holds
        // the report for index 2, which holds index 1, which holds index 0.
        for (int index = l.size() - 1; index >= 0; index--) {
            X509Certificate c = l.get(index);
            ValidationReport temp = new ValidationReport(Constants.STARTS_CERTIFICATE + index);
            temp.setMessage("Subject DN: " + c.getSubjectDN());
            temp.setLongText(c.toString());
            // Index 0 is treated as the end-entity certificate and gets the user MIME type; all
            // others get the CA MIME type.
            temp.setAttachment(new FileContainer(c.getSubjectDN().getName() + ".der", c.toByteArray(), ((index == 0)
                    ? FileContainer.MIME_TYPE_X509_USER
                    : FileContainer.MIME_TYPE_X509_CA)));
            // Only the certificate at failureIndex gets the given substatus; the other nodes keep
            // the defaults of a new report.
            if (index == failureIndex) {
                ReportUtil.setStatus(new ValidationReport[] { temp }, subStatus);
            }
            subR.addReport(temp);
            subR = temp;
        }
    }

    /**
     * Returns true when no key usage is configured. Otherwise it needs at least one bit set in
     * both arrays. For example, a required {true, false} against a certificate's {false, true}
     * gives false, and a certificate without a key usage extension also gives false.
     */
    private boolean checkKeyUsage(X509Certificate certificate) {
    	boolean[] requiredKeyUsage = ConfigurationUtil.getKeyUsage();
    	boolean[] certKeyUsage = certificate.getKeyUsage();
    	
    	if (requiredKeyUsage.length > 0) {
    		if (certKeyUsage != null) {
    			for (int i = 0; i < requiredKeyUsage.length; i++) {
    				if (requiredKeyUsage[i] && certKeyUsage[i]) {
    					return true;
    				}
    			}
    		}
    		return false;
    	} else {
    		return true;
    	}
    }
}
