/*
 * Shared constants for signature validation: a Status enum of main results, a SubStatus enum in
 * which each value carries a fixed default Status, and names for configuration files, stores, a
 * system property, a report key and run modes. STOP_ON_ERROR and CONFIG_FILE are mutable statics
 * rather than constants. CONFIG_FILE can be replaced through overrideConfigFileLocation, and the
 * new value is seen by every reader in the same class loader.
 */
package iaik.esi.sva;

public final class SVAConstants {
	
	//Signature Validation Status and substatus
	public static boolean STOP_ON_ERROR = true;
	
	
	public static enum Status {
		SUCCESS, 
		INDETERMINATE, 
		INVALID, 
		TOTAL_PASSED, 
		TOTAL_FAILED, 
		ERROR
	}
	
	public static enum SubStatus {
		
		SUCCESS(Status.SUCCESS),
		NO_SIGNING_CERTIFICATE_FOUND(Status.INDETERMINATE),
		FORMAT_FAILURE(Status.INVALID),
		OUT_OF_BOUNDS_NO_POE(Status.INDETERMINATE),
		NO_CERTIFICATE_CHAIN_FOUND(Status.INDETERMINATE),
		SIGNED_DATA_NOT_FOUND(Status.INDETERMINATE),
		HASH_FAILURE(Status.INVALID),
		SIG_CRYPTO_FAILURE(Status.INVALID),
		CRYPTO_CONSTRAINTS_FAILURE_NO_POE(Status.INDETERMINATE),
		CRYPTO_CONSTRAINTS_FAILURE(Status.INVALID),
		SIG_CONSTRAINTS_FAILURE(Status.INVALID),
		REVOKED_NO_POE(Status.INDETERMINATE),
		REVOKED_CA_NO_POE(Status.INDETERMINATE),
		TRY_LATER(Status.INDETERMINATE),
		NOT_YET_VALID(Status.INVALID),
		TIMESTAMP_ORDER_FAILURE(Status.INVALID),
		REVOKED(Status.INVALID),
		EXPIRED(Status.INVALID),
		INVALID_SVA_CONFIGURATION(Status.INDETERMINATE),
		CONTROL_TIME_NOT_SLIDED(Status.INVALID),
		NO_VALID_TIMESTAMPS_FOUND(Status.SUCCESS),
		CERTIFICATE_CHAIN_GENERAL_FAILURE(Status.INDETERMINATE),
		ERROR;
		/**
		 * Fixed for each constant when the enum loads. ERROR is the only value declared without an
		 * argument, so it alone gets Status.ERROR through the no-argument constructor.
		 */
		private final Status defaultMainIndication;
		private SubStatus(Status mainInd) {
			this.defaultMainIndication = mainInd;
		}
		private SubStatus() {
			this(Status.ERROR);
		}
		
		
		public Status getDefaultMainIndication() {
			return this.defaultMainIndication;
		}
	}
	
	
	//Configuration Locations
	public static String CONFIG_FILE = ".svaconfig";
	public static final String CERTSTORE_NAME = "certstore";
	public static final String TRUSTSTORE_NAME = "truststore";
	public static final String SYSTEM_PROPERTY_LOCATION = "iaik.esi.sva.configuration.location";
	
	//Report Keys
	public static final String TIMESTAMP_REPORT_KEY = "timestampreports";
	
	/**
	 * Sets the configuration file location.
	 * @param configFileLocation
	 */
	public static void overrideConfigFileLocation(String configFileLocation) {
		CONFIG_FILE = configFileLocation;
	}
	
	//Mode constants
	public static final String SHELL_MODE = "SHELL";
	public static final String CHAIN_MODE = "CHAIN";

}
