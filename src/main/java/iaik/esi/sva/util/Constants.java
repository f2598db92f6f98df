/*
 * Labels for validation steps and checks, grouped into basic validation, validation with time,
 * steps shared by both, and long-term validation, followed by message prefixes and constraint
 * names. As interface fields they are implicitly public static final. As compile-time string
 * constants, their text is copied into every class that uses them, so changing a value means
 * recompiling those classes.
 */
package iaik.esi.sva.util;

public interface Constants {
	
	/** 
	 * Basic validation
	 */
	public static final String BASIC_VALIDATION = "Basic Validation"; 
	public static final String BEST_SIGNATURE_TIME = "Best signature time"; 
	public static final String HASH_CHECK = "Integrity check of signed dataobjects"; 
	public static final String SIG_CHECK = "Cryptographic verifcation of the signature"; 
	
	/** 
	 * Signature with time validation
	 */
	public static final String ADES_T_VALIDATION = "Signature with time validation"; 
	public static final String CURRENT_TIME_VALIDATION = "CurrentTimeValidation"; 
	public static final String CRYPTOGRAPHIC_CONSTRAINTS = "Cryptographic constraints"; 
	public static final String SIGNATURE_CONSTRAINT = "Signature constraints";
	
	/** 
	 * Shared by both - Basic Validation and Signature with time validation
	 */
	public static final String CERTIFICATE_DIGEST = "Certificate digest"; 
	public static final String CHECK_ISSUER_SERIAL = "Check IssuerSerial"; 
	public static final String IDENTIFIED_SIGNER_CERT = "Identified signer certificate"; 
	public static final String CONFIG = "Configuration"; 
	public static final String BASIC_REPORT = "basic report";
	public static final String LONG_TERM_VALIDATION = "Long Term Validation"; 
	public static final String NAME_BASIC_X509_VAL = "X509 Cerfificate validation for basic validation";
	public static final String NAME_CONTROL_TIME_SLIDING = "Control time sliding";
	public static final String NAME_CRYPTO_VERIFICATION = "Cryptographic Verification";
	public static final String NAME_PAST_SIG_VAL = "Past signature validation";
	public static final String NAME_PAST_X509_VALIDATION = "Past X509 Validation";
	public static final String NAME_SIG_ACCEPTANCE_VAL = "Signature Acceptance Validation";
	public static final String NAME_SIGNER_CERT_IDENTIFICATION = "Identification of the signers certificate";
	public static final String NAME_TST_COHERENCE_VALIDATION = "TST Coherence Validation";
	public static final String NAME_TST_CRYPTO_VERIFICATION = "Cryptographic Verification of TST"; 
	
	/** 
	 * Longe Term - Signature with content timestamps validation
	 */
	public static final String X509_CERT_VALIDATION = "X509 Certificate Validation";
	public static final String NAME_SIG_ACC_VAL_POE = "Signature Acceptance on POE time"; 
	public static final String TST_VALIDATION = "TST Validation"; 
	public static final String TST_ARCHIVE_TS = "Archive Timestamp extraction/validation"; 
	public static final String TST_VAL_CONTENT_TS = "Validation of the content time stamps";
	/**
	 * The STARTS_ values end in a space or an opening parenthesis, so they act as prefixes with
	 * more text appended after them.
	 */
	public static final String STARTS_TIME_STAMP = "TimeStamp ";
	public static final String STARTS_BEST_SIGNATURE_TIME="Not yet valid at best signature time (";
	public static final String STARTS_CERTIFICATE = "Certificate"; 
	public static final String CONSTRAINS_HASING = "Hashing algorithm constraint";
	public static final String CONSTRAINS_KEY_LENGTH = "Key length constraint";
	public static final String CONSTRAINS_SIGNING_TIME_PRECHECK = "Signing time presence check";
}
