/*
 * Builds ready-to-run validation objects and forwards configuration calls to
 * ConfigurationAdapter.instance(). The public Validation enum is mapped by constant name onto
 * InternalValidation, which adds the TST and no-revocation-check X.509 variants. Each
 * getValidation call builds a fresh Policy and validation object, so separate calls share no
 * Policy.
 */
package iaik.esi.sva.validation;

import iaik.esi.sva.ConfigurationAdapter;
import iaik.esi.sva.LibraryConfiguration;
import iaik.esi.sva.SVAConstants;
import iaik.esi.sva.policies.Policy;
import iaik.esi.sva.policies.X509ValidationContext;

import java.io.InputStream;
import java.util.Map;

public class ValidationFactory {
	
	public enum Validation {
		BASIC,
		ADEST,
		LONG_TERM,
		X509
	}
	
	public enum InternalValidation {
		BASIC,
		TST,
		ADEST,
		LONG_TERM,
		X509,
		X509_NO_REV_CHECK
	}
	
	/**
	 * Every Validation constant needs a same-named InternalValidation constant, because valueOf
	 * throws IllegalArgumentException for an unknown name.
	 */
	private static InternalValidation translateToInternalValidationType(Validation v) {
		return InternalValidation.valueOf(v.toString());
	}
	
	public static void setConfigFilePath(String configFilePath) {
		SVAConstants.overrideConfigFileLocation(configFilePath);
		ConfigurationAdapter.instance().reloadDefaultConfiguration();
	}
	
	public static void setConfigFile(InputStream configFile) {
		ConfigurationAdapter.instance().overrideFilePolicy(configFile);
	}
	
	public static void setConfigurationMap(Map<String,String> config) {
		ConfigurationAdapter.instance().getConfig().setConfigurationMap(config);
	}
	
	public static void setLibraryConfiguration(LibraryConfiguration config) {
		ConfigurationAdapter.instance().setLibraryConfig(config);
	}
	
	public static LibraryConfiguration getLibraryConfiguration() {
		return ConfigurationAdapter.instance().getLibraryConfig();
	}
	
	public static Map<String,String> getConfigurationMap() {
		return ConfigurationAdapter.instance().getConfig().getConfigurationMap();
	}
	
	public static ValidationObject getValidation(Validation validation) {
		return getValidation(translateToInternalValidationType(validation));
	}
	
	public static ValidationObject getValidation(InternalValidation validation) {
		return getValidation(validation, false);
	}
	
	public static ValidationObject getValidation(InternalValidation validation, boolean checkDsigManifests) {
		
		ValidationObject validationObject = null;
		Policy policy = null;
		
		// A null argument makes this switch throw NullPointerException; every other constant has a
		// case, so null is never returned.
		switch(validation) {
			case BASIC:
				policy = new Policy(Policy.Type.SIG);
				validationObject = new BasicValidation(policy);
				break;
			case TST:
				// Only the TST case gets a TST-type policy; all the others use the SIG type.
				policy = new Policy(Policy.Type.TST);
				validationObject = new TSTValidation(policy); 
				break;
			case ADEST:
				policy = new Policy(Policy.Type.SIG);
				validationObject = new SignatureWithTimeValidation(policy); 
				break;
			case LONG_TERM:
				policy = new Policy(Policy.Type.SIG);
				validationObject = new LongTermValidation(policy);
				break;
			case X509:
				policy = new Policy(Policy.Type.SIG);
				// X509CertValidation is built without a policy, so the policy is attached with
				// setPolicy after it has been given an X509ValidationContext.
				validationObject = new X509CertValidation();
				policy.setX509ValidationContext(new X509ValidationContext());
				validationObject.setPolicy(policy);
				break;
			case X509_NO_REV_CHECK:
				policy = new Policy(Policy.Type.SIG);
				validationObject = new X509CertValidation();
				policy.setX509ValidationContext(new X509ValidationContext());
				// This is the only difference from the X509 case: revocation checking is switched
				// off in the context.
				policy.getX509ValidationContext().setCheckRevocation(false);
				validationObject.setPolicy(policy);
				break;
		}
		return validationObject;
	}

}
