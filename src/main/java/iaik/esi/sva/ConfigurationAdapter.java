package iaik.esi.sva;

import java.io.File;
import java.io.InputStream;

/**
 * Helper class that manages the configurations and given paths
 * This is just a class for setting up the configuration
 * 
 */
public class ConfigurationAdapter {
	/**Indicates if some message should be printed for the MOA/IAIK version*/
	private final static boolean MOA_VERSION = false;
	
	/**This property compiles the SVA as commercial version, in order to avoid community edition messages*/
	private final static boolean COMMERCIAL_VERSION = false;
	
	static {
		// Runs once when the class is first loaded and writes the licence banner to standard
		// error.
		String[] headerMessage = null;
		
		// COMMERCIAL_VERSION is a compile-time false, so this branch always runs.
		if (!COMMERCIAL_VERSION) {
			headerMessage = 
					(new String[] {
							"******************************************************************************", 
							"***                                                                        ***",
							"***                Welcome to the IAIK SigVal Library                      ***",
							"***                                                                        ***",
							"***  This version of IAIK SigVal is licensed  for educational and research ***",
							"***  use and evaluation only. Commercial  use of this software is          ***",
							"***  prohibited. For more details  please see                              ***",
							"***  http://vendor.example/sales/licences/. This message  does not appear  ***",
							"***  in the registered  commercial version.                                ***",
							"***                                                                        ***",
							"******************************************************************************",
							""
					});
		}

		//actual printing into standard-err
		for (int i=0; i<headerMessage.length; i++)
			System.err.println(headerMessage[i]);
	}
	
	
	/***************************************************************************************************************
	 * PRIVATE MEMBERS
	 **************************************************************************************************************/	
	private Configuration config = null;
	
	/** singleton instance */
	private static ConfigurationAdapter instance = null;
	
	private LibraryConfiguration libraryConfig = null;
	
	/***************************************************************************************************************
	 * CONSTRUCTOR
	 **************************************************************************************************************/
	private ConfigurationAdapter () {
		// Starts from the default file lookup in Configuration; a missing file leaves the built-in
		// defaults.
		config = new Configuration((File)null);
	}
	
	/***************************************************************************************************************
	 * GETINSTANCE
	 **************************************************************************************************************/
	public static ConfigurationAdapter instance () {
		
		// Created lazily on the first call; every later call returns the same adapter.
		if(instance == null) 
			instance = new ConfigurationAdapter();
		
		return instance;
	}
	
	/***************************************************************************************************************
	 * LIBRARY CONFIGURATION
	 **************************************************************************************************************/
	public void setLibraryConfig (LibraryConfiguration libraryConfig) {
		// Must be set before any getLibrary* call, since those dereference it without a null
		// check.
		this.libraryConfig = libraryConfig;
	}
	
	public LibraryConfiguration getLibraryConfig () {
		return libraryConfig;
	}
	
	
	/***************************************************************************************************************
	 * OVERRIDE CONFIGURATION FILE PARAMETERS
	 **************************************************************************************************************/
	public void overrideFilePolicy (PolicyConfiguration config) {
		// Replaces the policy configuration wholesale, so parameters of the previous one are no
		// longer visible.
		this.config = config;
	}	

	/***************************************************************************************************************
	 * OVERRIDE CONFIGURATION FILE PARAMETERS
	 **************************************************************************************************************/
	public void overrideFilePolicy (InputStream config) {
		// The stream-based Configuration stores every key as a plain parameter, including
		// indicationmapping.
		this.config = new Configuration(config);
	}
	
	/***************************************************************************************************************
	 * OBTAIN THE PARAMETER VALUE FOR A GIVEN PARAMETER
	 **************************************************************************************************************/
	public String getString (String key) {
		return config.getConfigurationParameter(key);
	}
	
	/***************************************************************************************************************
	 * OBTAIN THE LIBRARY PARAMETER VALUE FOR A GIVEN PARAMETER
	 **************************************************************************************************************/
	public String getLibraryString (String key) {
		return libraryConfig.getConfigurationParameter(key);
	}
	
	/***************************************************************************************************************
	 * GET THE PARAMATER STRING VALUE WITHOUT PREFIX
	 **************************************************************************************************************/
	/**
	 * With the help of an additional property prefix parameter one can avoid writing the entire file path again and again
	 */
	public String getPath (String key) {
		
		// The prefix comes from the policy configuration, not from the library configuration.
		String prefix = config.getConfigurationParameter(LibraryConfiguration.PATH_PREFIX);
		
		// With no prefix or no value the raw value is returned, so an absent key still gives null.
		if ( prefix == null || config.getConfigurationParameter(key) == null) 
			return config.getConfigurationParameter(key);
		
		// For example, prefix "/opt/sva" and value "certs" give "/opt/sva/certs"; a prefix ending
		// in a slash gives a double slash.
		return prefix + "/" + config.getConfigurationParameter(key);

	}
	
	/***************************************************************************************************************
	 * GET THE PARAMATER STRING VALUE WITHOUT PREFIX
	 **************************************************************************************************************/
	/**
	 * With the help of an additional property prefix parameter one can avoid writing the entire file path again and again
	 */
	public String getLibraryPath (String key) {
		
		// Same rule as getPath, but both the prefix and the value come from the library
		// configuration.
		String prefix = libraryConfig.getConfigurationParameter(LibraryConfiguration.PATH_PREFIX);
		
		if ( prefix == null || libraryConfig.getConfigurationParameter(key) == null) 
			return libraryConfig.getConfigurationParameter(key);
		
		return prefix + "/" + libraryConfig.getConfigurationParameter(key);

	}
	
	/***************************************************************************************************************
	 * OBTAIN THE PARAMETER VALUE FOR A GIVEN PARAMETER
	 **************************************************************************************************************/
	public int getInt (String key) {
		
		// Absent keys give 0; a present non-numeric value throws NumberFormatException.
		if (config.getConfigurationParameter(key) == null)
			return 0;
		
		return Integer.parseInt(config.getConfigurationParameter(key));
	}
	
	/***************************************************************************************************************
	 * OBTAIN THE PARAMETER VALUE FOR A GIVEN PARAMETER
	 **************************************************************************************************************/
	public boolean getBoolean (String key) {
		
		// Absent keys give false; any value other than "true", ignoring case, also gives false.
		if (config.getConfigurationParameter(key) == null)
			return false;
		
		return Boolean.parseBoolean(config.getConfigurationParameter(key));
	}
	
	/***************************************************************************************************************
	 * OBTAIN THE PARAMETER VALUE FOR A GIVEN PARAMETER
	 **************************************************************************************************************/
	public boolean getLibraryBoolean (String key) {
		
		// Same rule as getBoolean, applied to the library configuration.
		if (libraryConfig.getConfigurationParameter(key) == null)
			return false;
		
		return Boolean.parseBoolean(libraryConfig.getConfigurationParameter(key));
	}
	
	/***************************************************************************************************************
	 * OBTAIN THE PARAMETER VALUE FOR A GIVEN PARAMETER
	 **************************************************************************************************************/
	public int getLibraryInt (String key) {
		
		// Absent keys give 0; a non-numeric value throws NumberFormatException.
		if (libraryConfig.getConfigurationParameter(key) == null)
			return 0;
		
		return Integer.parseInt(libraryConfig.getConfigurationParameter(key));
	}
	
	
	/***************************************************************************************************************
	 * RELOAD THE DEFAULT CONFIGURATION
	 **************************************************************************************************************/
	public void reloadDefaultConfiguration () {
		// Discards any override and repeats the default file lookup.
		this.config = new Configuration((File)null);
	}

	/***************************************************************************************************************
	 * IS THE LIBRARY CONFIGURED
	 **************************************************************************************************************/
	public boolean isConfigured() {
		// Without a library configuration the adapter counts as unconfigured; the policy
		// configuration is not consulted.
		if (libraryConfig == null) {
			return false;
		}
		return libraryConfig.isConfigured();
	}
	
	/***************************************************************************************************************
	 * GET CONFIGURATION
	 **************************************************************************************************************/
	public Configuration getConfig() {
		return config;
	}
}
