/*
 * Holds SVA settings as a string map, plus a table that maps each sub-status to a main Status and
 * a flag for timestamp reports. The no-argument constructor fills the table with defaults. The
 * File constructor builds on it, then reads properties from an explicit file or a fallback
 * location: the indicationmapping key goes to the table, the timestamp-report key to the flag, and
 * every other key to the map. Read failures are caught, so construction never fails and the
 * defaults remain.
 */
package iaik.esi.sva;

import iaik.esi.sva.SVAConstants.Status;
import iaik.esi.sva.SVAConstants.SubStatus;
import iaik.esi.sva.util.ConfigurationUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Small helper class for reading SVA properties configuration
 * 
 */
public class Configuration {

    /** stores all configuration parameters */
    protected Map<String, String> configurationParameters;

    /*****************************************************************************************************************
     * PARAMETERS FOR INDICATION MAPPING
     ****************************************************************************************************************/
    private Map<SubStatus, Status> subToMainIndicationMapping_;

    /**
     * Only the File constructor changes this flag; every other construction path keeps it true.
     */
    private boolean addTimeStampReports = true;

    /***************************************************************************************************************
     * DEFAULT INDICATION MAPPING
     **************************************************************************************************************/
    public Configuration() {
        // Both override constructors call this() first, so the maps are never null and start from
        // these defaults.
        configurationParameters = new HashMap<String, String>();
        subToMainIndicationMapping_ = new HashMap<SubStatus, Status>();
        // Default table of 22 entries: ten sub-statuses map to INVALID, ten to INDETERMINATE and
        // two, SUCCESS and NO_VALID_TIMESTAMPS_FOUND, to SUCCESS. getMainIndication throws for any
        // sub-status that is missing from this map.
        subToMainIndicationMapping_.put(SubStatus.REVOKED, Status.INVALID);
        subToMainIndicationMapping_.put(SubStatus.HASH_FAILURE, Status.INVALID);
        subToMainIndicationMapping_.put(SubStatus.SIG_CRYPTO_FAILURE, Status.INVALID);
        subToMainIndicationMapping_.put(SubStatus.SIG_CONSTRAINTS_FAILURE, Status.INVALID);
        subToMainIndicationMapping_.put(SubStatus.CRYPTO_CONSTRAINTS_FAILURE, Status.INVALID);
        subToMainIndicationMapping_.put(SubStatus.EXPIRED, Status.INVALID);
        subToMainIndicationMapping_.put(SubStatus.NOT_YET_VALID, Status.INVALID);
        subToMainIndicationMapping_.put(SubStatus.FORMAT_FAILURE, Status.INVALID);
        subToMainIndicationMapping_.put(SubStatus.TIMESTAMP_ORDER_FAILURE, Status.INVALID);
        subToMainIndicationMapping_.put(SubStatus.NO_SIGNING_CERTIFICATE_FOUND, Status.INDETERMINATE);
        subToMainIndicationMapping_.put(SubStatus.NO_CERTIFICATE_CHAIN_FOUND, Status.INDETERMINATE);
        subToMainIndicationMapping_.put(SubStatus.REVOKED_NO_POE, Status.INDETERMINATE);
        subToMainIndicationMapping_.put(SubStatus.REVOKED_CA_NO_POE, Status.INDETERMINATE);
        subToMainIndicationMapping_.put(SubStatus.OUT_OF_BOUNDS_NO_POE, Status.INDETERMINATE);
        subToMainIndicationMapping_.put(SubStatus.CRYPTO_CONSTRAINTS_FAILURE_NO_POE, Status.INDETERMINATE);
        subToMainIndicationMapping_.put(SubStatus.TRY_LATER, Status.INDETERMINATE);
        subToMainIndicationMapping_.put(SubStatus.SIGNED_DATA_NOT_FOUND, Status.INDETERMINATE);
        subToMainIndicationMapping_.put(SubStatus.SUCCESS, Status.SUCCESS);
        subToMainIndicationMapping_.put(SubStatus.NO_VALID_TIMESTAMPS_FOUND, Status.SUCCESS);
        subToMainIndicationMapping_.put(SubStatus.CONTROL_TIME_NOT_SLIDED, Status.INVALID);
        subToMainIndicationMapping_.put(SubStatus.INVALID_SVA_CONFIGURATION, Status.INDETERMINATE);
        subToMainIndicationMapping_.put(SubStatus.CERTIFICATE_CHAIN_GENERAL_FAILURE, Status.INDETERMINATE);
    }

    /***************************************************************************************************************
     * CONFIGURATION FILE LOCATION
     **************************************************************************************************************/
    private InputStream getConfigFileStream(File userPropertiesFile) throws FileNotFoundException {
        // An explicit file must exist, otherwise FileNotFoundException is thrown. The File
        // constructor catches it, so a missing path leaves only the defaults.
        if (userPropertiesFile != null) {
            if (userPropertiesFile.exists())
                return new FileInputStream(userPropertiesFile);
            else {
                throw new FileNotFoundException("SVA configuration file " + userPropertiesFile.getAbsolutePath()
                        + " not found!");
            }
        }

        // Without an explicit file the lookup tries the system property location first, then
        // SVAConstants.CONFIG_FILE, then the classpath resource iaik/sva.config.
        String property = System.getProperty(SVAConstants.SYSTEM_PROPERTY_LOCATION);
        // A set system property replaces the constant path. The classpath resource is tried only
        // when the chosen file does not exist, and getResourceAsStream returns null if that
        // resource is absent as well.
        File configFile = new File(property != null ? property : SVAConstants.CONFIG_FILE);
        return configFile.exists() ? new FileInputStream(configFile) : getClass().getClassLoader()
                .getResourceAsStream("iaik/sva.config");
    }

    /**
     * Override the configuration parameters with a configuration file
     * 
     * @param propertiesFile
     */
    public Configuration(File propertiesFile) {
        this();
        Properties p = new Properties();
        // When no source is found the stream is null. Try-with-resources does not close a null
        // resource, and load then throws NullPointerException, which the catch absorbs, leaving p
        // empty.
        try (InputStream fis = getConfigFileStream(propertiesFile)) {
            p.load(fis);
        } catch (Exception e) {
            // override nothing
        }

        // set all parameters
        for (Object k : p.keySet()) {
            String key = (String) k;

            // Keys match exactly and case-sensitively. The mapping and timestamp-report keys never
            // reach configurationParameters, so they do not count toward isConfigured.
            if (key.equals("indicationmapping")) {
                ConfigurationUtil.parseSubMainIndicationMapping(subToMainIndicationMapping_, p.getProperty(key));
            } else if (key.equals(SVAConstants.TIMESTAMP_REPORT_KEY)) {
                String prop = p.getProperty(key);
                // Any value other than false, compared ignoring case, keeps reports on: "FALSE"
                // gives false, while "no" or "0" give true.
                addTimeStampReports = !prop.equalsIgnoreCase("false");
            } else {
                configurationParameters.put(key, p.getProperty(key));
            }
        }

    }

    /*****************************************************************************************************************
     * GET MAIN INDICATION MAP
     ****************************************************************************************************************/
    public Status getMainIndication(SubStatus subIndication) {
        // Throws rather than returning null for an unmapped sub-status, so callers must pass only
        // statuses that the table holds.
        if (subToMainIndicationMapping_.containsKey(subIndication)) {
            return subToMainIndicationMapping_.get(subIndication);
        } else {
            throw new IllegalArgumentException("No such sub indication! " + subIndication);
        }
    }

    /*****************************************************************************************************************
     * SHOULD TIMESTAMP REPORTS BE ADDED INTO EXTENDED SIGNATURE GENERATION?
     ****************************************************************************************************************/
    public boolean isTimeStampReportRequired() {
        return addTimeStampReports;

    }

    /**
     * Override the configuration parameters with an input stream
     * 
     * @param properties
     */
    public Configuration(InputStream properties) {
        // Unlike the file constructor, this one stores all keys, including indicationmapping and
        // timestampreports, as plain parameters; a read failure leaves the map empty. The indication
        // mapping keeps its defaults.
        this();
        // Properties.load leaves the stream open, so the caller keeps ownership and must close it;
        // a null or unreadable stream is absorbed by the empty catch.
        Properties p = new Properties();
        try {
            p.load(properties);
        } catch (Exception e) {
        }

        for (Object k : p.keySet()) {
            String key = (String) k;
            configurationParameters.put(key, p.getProperty(key));
        }

    }

    /**
     * Get the configuration value of some parameter
     * 
     * @param key
     * @return
     */
    public String getConfigurationParameter(String key) {
        // Returns null both for an absent key and for a key stored with a null value.
        if (!configurationParameters.containsKey(key)) {
            return null;
        }
        return configurationParameters.get(key);
    }

    /**
     * Override a single configuration parameter
     * 
     * @param key
     * @param newParam
     * @return the overriden configuration parameter, null if it was not present
     *         before
     */
    public String overrideConfigurationParameter(String key, String newParam) {
        // The returned old value is null when the key was absent. Example: if key a holds x,
        // overriding it with y returns x, and a then holds y.
        String old = configurationParameters.get(key);
        configurationParameters.remove(key);
        configurationParameters.put(key, newParam);
        return old;
    }

    /**
     * Is this configuration configured at all?
     * 
     * @return
     */
    public boolean isConfigured() {
        // Counts only plain parameters: a file holding just indicationmapping and the
        // timestamp-report key gives false, while the same keys read through the InputStream
        // constructor give true.
        return configurationParameters.size() > 0;
    }

    /**
     * Set the configuration map
     * 
     * @param configuration
     */
    public void setConfigurationMap(Map<String, String> configuration) {
        // Stores the caller's map itself rather than a copy, so later changes on either side are
        // shared. A null map makes later lookups and isConfigured throw NullPointerException.
        this.configurationParameters = configuration;
    }

    /**
     * Get the configuration map
     */
    public Map<String, String> getConfigurationMap() {
        // Returns the live map, so edits by the caller change this configuration directly.
        return configurationParameters;
    }
}
