package iaik.esi.sva.util;

import iaik.esi.sva.ConfigurationAdapter;
import iaik.esi.sva.LibraryConfiguration;
import iaik.esi.sva.PolicyConfiguration;
import iaik.esi.sva.SVAConstants;
import iaik.esi.sva.policies.Policy.Type;
import iaik.esi.sva.validation.ValidationObject;
import iaik.logging.TransactionId;
import iaik.logging.impl.TransactionIdImpl;
import iaik.pki.Configurator;
import iaik.pki.DefaultLoggerConfig;
import iaik.pki.DefaultPKIConfiguration;
import iaik.pki.DefaultPKIProfile;
import iaik.pki.PKIException;
import iaik.pki.PKIFactory;
import iaik.pki.PKIModule;
import iaik.pki.PKIProfile;
import iaik.pki.store.certstore.CertStoreParameters;
import iaik.pki.store.certstore.database.DBStoreFactory;
import iaik.pki.store.certstore.directory.DefaultDirectoryCertStoreParameters;
import iaik.pki.store.revocation.RevocationSource;
import iaik.pki.store.truststore.DefaultTrustStoreProfile;
import iaik.pki.store.truststore.TrustStoreFactory;
import iaik.pki.store.truststore.TrustStoreProfile;
import iaik.pki.store.truststore.database.tsl.TSLDBTrustStoreHandler;
import iaik.pki.store.truststore.database.tsl.TSLTrustStoreProfile;
import iaik.pki.utils.AlternativeDistributionPointBuilder;
import iaik.x509.X509Certificate;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Utility class that supports the handling of X509Certificate instances.
 *
 */
public final class X509Utils {

	private X509Utils() {
		
	}
	
	/**
	 * Returns true if the issuer and the serial number of both X509 certificates are the same, false otherwise.
	 * @param c1 the first certificate
	 * @param c2 the second certificate
	 * @return boolean value indicating success or failure of the comparison
	 */
	public static boolean compareCertIssuerSerial(
			X509Certificate c1,
			X509Certificate c2) {
		// Issuers are compared by the string form of their distinguished names, so equal names
		// encoded differently compare unequal. Serials are compared by numeric value.
		return (c1.getIssuerDN().toString().equals(c2.getIssuerDN().toString()))
				&& ((c1.getSerialNumber().compareTo(c2.getSerialNumber())) == 0);
	}
	
	/**
	 * This method checks if the time of the {@link X509Certificate} is valid.
	 * If the certificate is expired or not yet valid, false is returned.
	 * 
	 * @param c the certificate
	 * @param d the date to check against
	 * @return Returns a boolean value indicating whether the validation of the certificate was successful 
	 */
	public static boolean checkX509TimeValidity(X509Certificate c, Date d) {
		try
	    {
			// Only validity-period failures map to false. The check is made against d, not the
			// current time.
			c.checkValidity(d);
			return true;
	    }
	    catch (CertificateExpiredException e)
	    {
	      return false;
	      
	    }
	    catch (CertificateNotYetValidException e)
	    {
	      return false;
	    }
	}
	
	/**
	 * Saves an X509 certificate to a specified directory
	 * Filename will be <SHA fingerprint as decimal number>.der
	 * @param cert the certificate
	 * @param directory  the location
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static void writeX509CertToDir(X509Certificate cert, String directory) throws FileNotFoundException, IOException {
		// The fingerprint bytes are read as a signed two's-complement number, so a first byte of
		// 0x80 or more gives a negative name: bytes 01 00 give "256.der", byte FF gives "-1.der".
		// Writing the same certificate again overwrites its file.
		FileOutputStream fos = new FileOutputStream(directory + "/"
													 + new BigInteger(cert.getFingerprintSHA()).toString()
													 + ".der");
		try {
			cert.writeTo(fos);
		} finally {
			fos.close();
		}
	}


	/**
	 * A CA certificate's revocation source is considered to be fresh if its time
	 * differs from the validation time by at most the configured CA grace period (in hours).
	 * A grace period of 0 disables the check.
	 * @param r revocation source
	 * @param d validation time
	 * @return Returns true if the Revocation source is fresh, enough, otherwise false.
	 */
	public static boolean isCaRevSourceFresh(RevocationSource r, Date d){
		int maxage = ConfigurationAdapter.instance().getInt(PolicyConfiguration.CA_CERT_GRACE);
		// A configured grace of 0 makes every revocation source count as fresh.
		return maxage == 0 || isRevSourceFresh(r, d, maxage);
	}
	
	/**
	 * An end user certificate's revocation source is considered to be fresh if its time
	 * differs from the validation time by at most the configured end user grace period (in hours).
	 * A grace period of 0 disables the check.
	 * 
	 * @param r revocation source
	 * @param d validation time
	 * @return Returns true if the Revocation source is fresh, enough, otherwise false.
	 */
	public static boolean isUserRevSourceFresh(RevocationSource r, Date d){
		int maxage = ConfigurationAdapter.instance().getInt(PolicyConfiguration.END_USER_CERT_GRACE);
		return maxage == 0 || isRevSourceFresh(r, d, maxage);
	}
	
	/**
	 * A Revocation source is considered to be fresh if the absolute difference between its time
	 * and the validation time does not exceed the period given by the parameter maxage (in hours).
	 * 
	 * @param r revocation source
	 * @param d validation time
	 * @param maxage the maximum age in hours
	 * @return Returns true if the Revocation source is fresh, enough, otherwise false.
	 */
	private static boolean isRevSourceFresh(RevocationSource r,
			Date d, int maxage) {
		
			
		// The difference is absolute and truncated to whole hours, so a source 2 h 59 min before
		// or after d still passes a maxage of 2.
		if (TimeUnit.MILLISECONDS.toHours(Math.abs(r.getTime().getTime() - d.getTime())) > maxage){
			return false;
		}
		return true;
	}
	
	/**
	 * Initialises the singleton instances of the pki library 
	 * @throws PKIException
	 */
	public static TransactionId initPkiModule(String transactionName) throws PKIException{
		TransactionId tid_= new TransactionIdImpl(transactionName);
		// Logging and the PKI factory are set up only on the first call. Later calls just return a
		// new transaction id.
		if (!Configurator.isInitialized()) {
			Configurator.initCommon(new DefaultLoggerConfig(), tid_);
		}
		if (!PKIFactory.getInstance().isAlreadyConfigured()){
			// Configuration builds its own transaction id from the same name, not the one returned
			// here.
			configurePkiFactory(transactionName);	
		}
		return tid_;
	}

	/**
	 * Configures the pki factory, which is necessary for all activities within the pkilibrary.
	 * 
	 * @throws PKIException
	 */
	public static TransactionId configurePkiFactory(String transactionName) throws PKIException{
		TransactionId tid_= new TransactionIdImpl(transactionName);
		// The SQLite TSL store handler is registered before the factory is configured.
		DBStoreFactory.addDBStoreHandler(
			    "sqlite", "iaik.pki.store.truststore.database.tsl.TSLSQLiteDBStoreHandler", tid_);
		String certroot = ConfigurationAdapter.instance().getLibraryPath(LibraryConfiguration.CERT_ROOT);
		String altdp = ConfigurationAdapter.instance().getLibraryPath(LibraryConfiguration.ALTERNATIVE_DP);
		
	
		// A single directory cert store lives in the certstore subdirectory of the configured cert
		// root.
		CertStoreParameters[] params = new CertStoreParameters[]{
				new DefaultDirectoryCertStoreParameters("Certstore", certroot + "/" + SVAConstants.CERTSTORE_NAME, true, false) 
				};
		DefaultPKIConfiguration pkiConfig = new DefaultPKIConfiguration(params);
		pkiConfig.setKeepRevocationInfo(true);
		// Alternative distribution points are only mapped when their path is configured.
		if (altdp != null){
			Map dps = AlternativeDistributionPointBuilder.buildDistributionPointMap(altdp, tid_);
			pkiConfig.setAlternativeDPsFromIssuerCertHash(dps);
		}
		String chainingModel = ConfigurationAdapter.instance().getString("chainingmodel");
		// "CHAIN" in any letter case selects the chain model. Any other value, or none, selects
		// pkix.
		if (chainingModel != null && chainingModel.toUpperCase().equals(SVAConstants.CHAIN_MODE)){
			pkiConfig.setChainingMode("chain");
		}else{
			pkiConfig.setChainingMode("pkix");
		}
		pkiConfig.setKeepRevocationInfo(true);
		PKIFactory.getInstance().configure(pkiConfig, tid_);
		return tid_;
	}
	
	/**
	 * Returns a PKI module for the given profile or, if no profile is given,
	 * for a profile built from the configuration and the policy of the validation object.
	 * @param o the validation object whose policy is used
	 * @param pkiProfile an external PKI profile, may be null
	 * @return the PKI module
	 * @throws PKIException
	 */
	public static PKIModule createPkiModule(ValidationObject o, PKIProfile pkiProfile) throws PKIException {
		// A given profile is used as is, and none of the configuration below applies to it.
		if ( pkiProfile != null) {
			return PKIFactory.getInstance().getPKIModule(pkiProfile);
		}
		else {
			// Every built profile gets a fresh random transaction name.
			String transactionName = UUID.randomUUID().toString();
			Type t;
			boolean tstUseSigTruststore = ConfigurationAdapter.instance()
					.getLibraryBoolean(LibraryConfiguration.TST_USE_SIG_TRUSTSTORE);
			boolean useTsl = ConfigurationAdapter.instance()
					.getLibraryBoolean(LibraryConfiguration.USE_TSL_TRUSTSTORE);
			t = o.getPolicy().getType();
			TrustStoreProfile trustProfile = null;
			// Signature policies, or every policy when TST_USE_SIG_TRUSTSTORE is set, use the
			// signature trust store. All others use the time stamp trust anchor directory.
			if (t == Type.SIG || tstUseSigTruststore){
				if (useTsl == false){
					String trustroot = ConfigurationAdapter.instance()
							.getLibraryPath(LibraryConfiguration.TRUST_ANCHOR_LOC);
					trustProfile = new DefaultTrustStoreProfile(
							transactionName, "directory", trustroot);
				}else{
					String dbURI = ConfigurationAdapter.instance().getLibraryString(
							LibraryConfiguration.TSL_DB_URI);
					// The TSL handler is added each time this branch runs.
					TrustStoreFactory.addTrustStoreHandler(new TSLDBTrustStoreHandler());
					trustProfile = new TSLTrustStoreProfile("accreditedORundersupervision",
							"CA/QC", dbURI);
				}
			}else{
				String trustroot = ConfigurationAdapter.instance()
						.getLibraryPath(LibraryConfiguration.TST_TRUST_ANCHOR_LOC);
				trustProfile = new DefaultTrustStoreProfile(
						transactionName, "directory", trustroot);
			
			}
			DefaultPKIProfile profile = new DefaultPKIProfile(trustProfile);
			profile.setAutoAddCertificates(0);
			// Archive signatures are validated without fetching certificates via authority
			// information access.
			profile.setUseAuthorityInfoAccess(!o.getPolicy().getX509ValidationContext().isArchiveSignature());
			profile.setMaxRevocationAge(ConfigurationAdapter.instance()
					.getInt(PolicyConfiguration.MAX_REVOCATION_AGE));
			profile.setRevocationChecking(o.getPolicy().getX509ValidationContext().isCheckRevocation());
			return PKIFactory.getInstance().getPKIModule(profile);
		}
	}
}
