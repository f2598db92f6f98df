/*
 * Holds the mutable state that validation steps share: the AdES signature, signer certificate and
 * chain, revocation and path-validation results, supplied certificates, CRLs and OCSP responses,
 * PKI profile, per-certificate PKI results and best signing time. Steps read and overwrite these
 * fields in place. backup() and restore() let a nested check, such as a time stamp's, swap in its
 * own signer context and then put the outer one back.
 */
package iaik.esi.sva.validation;

import iaik.ades.AdESSignature;
import iaik.ades.CertificateValidationData;
import iaik.ades.RevocationData;
import iaik.esi.sva.util.AdESUtil;
import iaik.pki.PKIProfile;
import iaik.pki.PKIResult;
import iaik.pki.pathvalidation.ValidationResult;
import iaik.pki.store.revocation.RevocationInfo;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class contains information related to the the performed validation. For
 * example AdES specific data like the certificates, or the cerificate validation
 * data.
 * <p>
 * @see iaik.esi.sva.validation.ValidationReport
 * @see iaik.esi.sva.validation.ValidationObject
 */
public class ValidationData {
	
	/**
	 * This enum states the signature format a report is created for. 
	 */
	public enum SignatureFormat{
		/** XAdES signature format **/
		XAdES,	
		/** PAdES signature format **/
		PAdES,
		/** CAdES signature format **/
		CAdES};

	private AdESSignature adessignature;
	private X509Certificate signerCert;
	private List<X509Certificate> chain;
	private List<RevocationInfo> revocationInfos;
	private ValidationResult validationResult;
	private POEContainer poeContainer;
	
	// state saved by backup() and put back by restore()
	private ValidationData backup = null;
	
	private X509Certificate[] suppliedCertificates = null;
	private X509CRL[] suppliedCRLs = null;
	private OCSPResponse[] suppliedOCSPResponses = null;

	private PKIProfile pkiProfile;
	private Map<X509Certificate, PKIResult> pkiResult;
	
	private Date bestSigningTime;
	
	/**
	 * Leaves the AdES signature and all three supplied arrays null until they are set separately.
	 */
	public ValidationData(X509Certificate signerCert){
		this.signerCert = signerCert;
	}
	
	/**
	 * The supplied certificates, CRLs and OCSP responses are taken from the signature only here;
	 * setAdESSignature later does not refresh them.
	 */
	public ValidationData(AdESSignature context) {
	   adessignature = context;
	   suppliedCertificates = AdESUtil.extractSuppliedCertificates(adessignature);
	   suppliedCRLs = AdESUtil.extractSuppliedCRLs(adessignature);
	   suppliedOCSPResponses = AdESUtil.extractSuppliedOCSPResponses(adessignature);
	}
	
	public void setAdESSignature(AdESSignature sig){
		this.adessignature = sig;
	}
	
	public AdESSignature getAdESSignature(){
		return this.adessignature;
	}
	
	public X509Certificate getSignerCert() {
		return signerCert;
	}
	
	public void setSignerCert(X509Certificate signerCert) {
		this.signerCert = signerCert;
	}
	
	public List<X509Certificate> getChain() {
		return chain;
	}
	
	public void setChain(List<X509Certificate> chain) {
		this.chain = chain;
	}
	
	public POEContainer getPoeContainer() {
		return poeContainer;
	}
	
	public void setPoeContainer(POEContainer poeContainer) {
		this.poeContainer = poeContainer;
	}
	
	public List<RevocationInfo> getRevocationInfos() {
		return revocationInfos;
	}

	public void setRevocationInfos(List<RevocationInfo> revocationInfos) {
		this.revocationInfos = revocationInfos;
	}

	public ValidationResult getValidationResult() {
		return validationResult;
	}

	public void setValidationResult(ValidationResult validationResult) {
		this.validationResult = validationResult;
	}
	
	public X509Certificate[] getSuppliedCertificates(){
		return this.suppliedCertificates;
	}
	
	public X509CRL[] getSuppliedCRLs(){
		return this.suppliedCRLs;
	}
	
	public OCSPResponse[] getSuppliedOCSPResponses(){
		return this.suppliedOCSPResponses;
	}
	
	public void setSuppliedCertificates(X509Certificate[] suppliedCertificates){
		this.suppliedCertificates = suppliedCertificates;
	}
	
	public void setSuppliedCRLs(X509CRL[] suppliedCRLs){
		this.suppliedCRLs = suppliedCRLs;
	}
	
	public void setSuppliedOCSPResponses(OCSPResponse[] suppliedOCSPResponses){
		this.suppliedOCSPResponses = suppliedOCSPResponses;
	}
	
	/**
	 * Replaces all three supplied arrays with the lists from the given validation data, discarding
	 * what the signature supplied; toArray with an empty typed array yields correctly typed arrays
	 * of exactly the list size.
	 */
	public void setCertificateValidationData(CertificateValidationData signatureCertificateValidationData){
		this.suppliedCertificates = signatureCertificateValidationData.getCertificateData().toArray(new X509Certificate[0]);
		RevocationData revocationData = signatureCertificateValidationData.getRevocationData();
		this.suppliedCRLs = revocationData.getCrlData().toArray(new X509CRL[0]);
		this.suppliedOCSPResponses = revocationData.getOcspData().toArray(new OCSPResponse[0]);
	}
	
	public void setPKIProfile(PKIProfile pkiProfile) {
		this.pkiProfile = pkiProfile;
	}
	
	public PKIProfile getPKIProfile() {
		return this.pkiProfile;
	}
	
	public PKIResult getSinglePkiResult(X509Certificate cert) {
		// Returns null both before any result has been stored and for a certificate with no entry.
		return (pkiResult!=null)?pkiResult.get(cert):null;
	}
	
	public Map<X509Certificate, PKIResult> getPKIResult() {
		return pkiResult;
	}
	
	public void setPKIResult(X509Certificate cert, PKIResult result) {
		// The map is created on the first store; storing again for an equal certificate replaces
		// the earlier result.
		if(pkiResult == null) pkiResult = new HashMap<X509Certificate, PKIResult>();
		pkiResult.put(cert, result);
	}
	
	public Date getBestSigningTime() {
		return bestSigningTime;
	}

	public void setBestSigningTime(Date bestSigningTime) {
		this.bestSigningTime = bestSigningTime;
	}

	public void backup() {
		// Only one snapshot is kept, so calling backup twice before restore loses the first one.
		// The snapshot is built with the signature constructor, and the supplied data it extracts
		// is then overwritten with the current arrays.
		backup = new ValidationData(this.adessignature);
		backup.setSignerCert(this.signerCert);
		backup.setRevocationInfos(this.revocationInfos);
		backup.setValidationResult(this.validationResult);
		backup.setChain(this.chain);
		backup.setSuppliedCertificates(suppliedCertificates);
		backup.setSuppliedCRLs(suppliedCRLs);
		backup.setSuppliedOCSPResponses(suppliedOCSPResponses);
		backup.setPKIProfile(pkiProfile);
		// The signer certificate, revocation infos, validation result, chain and supplied arrays
		// are cleared so the next check starts without them. The PKI profile, POE container, PKI
		// results and best signing time stay as they are, so changes made to them during the
		// nested check remain after restore.
		this.signerCert = null;
		this.revocationInfos = null;
		this.validationResult = null;
		this.chain = null;
		this.suppliedCertificates = null;
		this.suppliedCRLs = null;
		this.suppliedOCSPResponses = null;
	}

	public void restore() {
		// A call without a prior backup, or a second call, does nothing, since the snapshot is
		// dropped at the end.
		if(backup == null) return;
		// The PKI profile is not written back, so any change made to it between backup and restore
		// persists.
		this.setSignerCert(backup.getSignerCert());
		this.setRevocationInfos(backup.getRevocationInfos());
		this.setValidationResult(backup.getValidationResult());
		this.setChain(backup.getChain());
		this.setSuppliedCertificates(backup.suppliedCertificates);
		this.setSuppliedCRLs(backup.suppliedCRLs);
		this.setSuppliedOCSPResponses(backup.suppliedOCSPResponses);
		backup = null;
	}

}
