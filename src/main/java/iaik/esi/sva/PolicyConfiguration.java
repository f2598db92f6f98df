package iaik.esi.sva;

import java.io.File;
import java.io.InputStream;

/**
 * Validation policy entries: the cryptographic constraints, grace periods and delays that the
 * validation reads from the configuration.
 *
 */
public class PolicyConfiguration extends Configuration {

	/**Forbidden hash algorithms with the date from which on they are forbidden, e.g. {md5,2009-01-01};{sha1,2016-01-01}*/
	public static String FORBIDDEN_HASH_ALGS = "forbiddenhashalgs";
	
	/**Minimum key lengths of the signer, e.g. {rsa,2048,2010-01-01};{ecc,224,2010-01-01}*/
	public static String KEY_LENGTH_CONSTRAINTS = "keylengthconstraints";
	
	/**Minimum key lengths of the CA certificates, same format*/
	public static String CA_KEY_LENGTH_CONSTRAINTS = "cakeylengthconstraints";
	
	/**Minimum key lengths of the time stamp authorities, same format*/
	public static String TST_KEY_LENGTH_CONSTRAINTS = "tstkeylengthconstraints";
	
	/**Maximum age in hours of the revocation data of CA certificates*/
	public static String CA_CERT_GRACE = "cacertgrace";
	
	/**Maximum age in hours of the revocation data of end user certificates*/
	public static String END_USER_CERT_GRACE = "endusercertgrace";
	
	/**Maximum age in hours of revocation data used in certificate validation, 0 for any*/
	public static String MAX_REVOCATION_AGE = "maxrevocationage";
	
	/**Maximum delay in hours between the claimed signing time and the best signature time*/
	public static String TIME_STAMP_DELAY = "timestampdelay";

	/**
	 * Constructor specifying a certain configuration file
	 * @param propertiesFile
	 */
	public PolicyConfiguration(File propertiesFile) {
		super(propertiesFile);
	}

	/**
	 * Constructor based on an input stream
	 * @param stream
	 */
	public PolicyConfiguration(InputStream stream) {
		super(stream);
	}
}
