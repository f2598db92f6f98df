package iaik.esi.sva;

import iaik.esi.sva.SVAConstants.Status;
import iaik.esi.sva.SVAConstants.SubStatus;
import iaik.esi.sva.util.ConfigurationUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 
 * Reads and stores the configuration from properties files.
 * 
 * 
 */

public class Config {

    /** stores the parameters from properties file */
    private Map<String, String> parameters = new HashMap<String, String>();

    // maps sub indications to main indications
    private Map<SubStatus, Status> indicationMapping = new HashMap<SubStatus, Status>();

    /** singleton */
    private static Config instance = null;

    /**
     * Seeds every SubStatus with its default main indication, so getMainIndication returns a value
     * for each one until a loaded mapping overrides it.
     */
    private Config() {
        // init the indication mapping with default indications
        for (SubStatus s : SubStatus.values()) {
            indicationMapping.put(s, s.getDefaultMainIndication());
        }
    }

    /**
     * Get singleton instance.
     * 
     * @return
     */
    public static Config getInstance() {
        // Created lazily on the first call; later calls return the same instance.
        if (instance == null) {
            instance = new Config();
        }
        return instance;
    }

    /**
     * Load the parameters from config file. Multiple calls to this method will
     * overwrite existing parameters
     * 
     * @param file
     * @throws IOException
     */
    public void loadConfigurationFile(File file) throws IOException {
        Properties properties = new Properties();
        // Later calls overwrite keys present in the new file, while keys found only in earlier
        // files are kept.
        try (FileInputStream in = new FileInputStream(file)) {
            properties.load(in);
        }
        for (Object k : properties.keySet()) {
            String key = (String) k;
            // The indicationmapping entry is parsed into the mapping and is not kept as a plain
            // parameter.
            if ("indicationmapping".equals(key)) {
                // load special indication mapping
                String mapping = properties.getProperty(key);
                ConfigurationUtil.parseSubMainIndicationMapping(indicationMapping, mapping);
            } else {
                // all other parameters
                parameters.put(key, properties.getProperty(key));
            }
        }
    }

    /**
     * Get a parameter.
     * 
     * @param key
     * @return
     */
    public String getString(String key) {
        return parameters.get(key);
    }

    /**
     * Get a boolean parameter.
     * 
     * @param key
     * @return
     */
    public Boolean getBoolean(String key) {
        String s = getString(key);
        if (s == null) {
            return null;
        }
        // Boolean.valueOf gives true only for "true", ignoring case; any other present value gives
        // false.
        return Boolean.valueOf(s);
    }

    /**
     * Get a boolean parameter with default value.
     * 
     * @param key
     * @param defaultValue
     * @return
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        Boolean b = getBoolean(key);
        return b == null ? defaultValue : b;
    }

    /**
     * Get an integer parameter.
     * 
     * @param key
     * @return
     */
    public Integer getInteger(String key) {
        String s = getString(key);
        if (s == null) {
            return null;
        }
        try {
            // Non-numeric or out-of-int-range values, such as "12a" or "3000000000", give null
            // just like a missing key.
            return Integer.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Get an integer parameter with default value.
     * 
     * @param key
     * @param defaultValue
     * @return
     */
    public int getInteger(String key, int defaultValue) {
        Integer i = getInteger(key);
        return i == null ? defaultValue : i;
    }

    /**
     * Should poes be archived in poe container for timestamp report generation?
     * 
     * @return
     */
    public boolean isTimeStampReportRequired() {
        // Defaults to true when the key is absent.
        return getBoolean(SVAConstants.TIMESTAMP_REPORT_KEY, true);
    }

    /**
     * Get the main indication an failure of type subIndication should map to.
     * 
     * @param subIndication
     * @return
     */
    public Status getMainIndication(SubStatus subIndication) {
        return indicationMapping.get(subIndication);
    }
}
