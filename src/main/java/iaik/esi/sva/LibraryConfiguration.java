package iaik.esi.sva;

import java.io.File;
import java.io.InputStream;

/**
 * Configuration entries specific to one SVA object. 
 * In contrast to the {@link Configuration} entries, these
 * shall be set programmatically.
 * They contain some IO intensive configuration parameters, especially listed in this class.
 *
 */
public class LibraryConfiguration extends Configuration {

	/**XML Schema Instances Home Directory*/
	public static String XML_SCHEMA_LOCATION = "xmlschemaloc";
	
	/**Certificate Root Location */
	public static String CERT_ROOT = "certroot";
	
	/**Trust Anchor File location */
	public static String TRUST_ANCHOR_LOC = "trustanchorloc";
	
	/**Trust Anchor File location for time stamps*/
	public static String TST_TRUST_ANCHOR_LOC = "tsttrustanchorloc";
	
	/**Alternative CRL and CA certificate retrieval URLs*/
	public static String ALTERNATIVE_DP = "altdp";
	
	/**Path prefix: for the override of constant parts in paths*/
	public static String PATH_PREFIX = "pathprefix";
	
	/**Base path: for the relative path mode, if the prefix is not known or a single jar is constructed etc...*/
	public static String BASE_PATH = "basepath";
	
	/**Boolean value indicator, if signature trust list is used*/
	public static String USE_TSL_TRUSTSTORE = "useTslTruststore";
	
	/**Boolean value indicator, if time stamp authorities shall use the same trust list*/
	public static String TST_USE_SIG_TRUSTSTORE = "tstUseSigTruststore";
	
	/**
	 * URI to the database location
	 */
	public static String TSL_DB_URI = "tslDbUri";
	
	/**
	 * Constructor
	 */
	public LibraryConfiguration (String xmlSchemaLocation, String certRoot, String trustAnchorLoc, String tstTrustAnchorLoc,
			String alternativeDp, String pathPrefix, String basePath) {
		// The implicit super() call has already set the default indication mapping; no
		// configuration file is read here.
		configurationParameters.put(XML_SCHEMA_LOCATION, xmlSchemaLocation);
		configurationParameters.put(CERT_ROOT, certRoot);
		configurationParameters.put(TRUST_ANCHOR_LOC, trustAnchorLoc);
		configurationParameters.put(TST_TRUST_ANCHOR_LOC, tstTrustAnchorLoc);
		
		// Null optional values are left out, while the four locations above are stored even when
		// null.
		if (alternativeDp != null)
			configurationParameters.put(ALTERNATIVE_DP, alternativeDp);
		
		if (pathPrefix != null)
			configurationParameters.put(PATH_PREFIX, pathPrefix);
		
		// A missing base path defaults to ".", the working directory.
		if (basePath == null)
			configurationParameters.put(BASE_PATH, ".");
		else
			configurationParameters.put(BASE_PATH, basePath);
	}

	/**
	 * Constructor specifying a certain configuration file
	 * @param propertiesFile
	 */
	public LibraryConfiguration(File propertiesFile) {
		// Reads the given file, or with null the default lookup chain, on top of the built-in
		// defaults.
		super(propertiesFile);
	}
	
	/**
	 * Constructor using the default configuration instance
	 */
	public LibraryConfiguration() {
		super((File)null);
	}

	/**
	 * Constructor based on an input stream
	 * @param stream
	 */
	public LibraryConfiguration (InputStream stream) {
		// Keys from the stream, including the special ones, are stored as plain parameters.
		super(stream);
	}
}
