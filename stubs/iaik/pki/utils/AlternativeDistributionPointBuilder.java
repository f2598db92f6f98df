/*
 * Stand-in for the outside PKI library's builder of alternative CRL distribution points, read from
 * a properties file: issuer certificate SHA-1 fingerprint (hex) = CRL location (path or file: URL).
 * A relative path is taken relative to the properties file's directory.
 */
package iaik.pki.utils;

import iaik.logging.TransactionId;
import iaik.pki.PKIException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public final class AlternativeDistributionPointBuilder {

    private AlternativeDistributionPointBuilder() {
    }

    /** Keys are lower-case hex fingerprints, values CRL locations. */
    public static Map<String, String> buildDistributionPointMap(String propertiesFile, TransactionId tid)
            throws PKIException {
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(propertiesFile)) {
            props.load(in);
        } catch (IOException e) {
            throw new PKIException("Cannot read alternative distribution points " + propertiesFile + ": " + e.getMessage());
        }
        File base = new File(propertiesFile).getAbsoluteFile().getParentFile();
        Map<String, String> map = new HashMap<>();
        for (String key : props.stringPropertyNames()) {
            String location = props.getProperty(key).trim();
            if (!location.startsWith("file:") && !new File(location).isAbsolute()) {
                location = new File(base, location).getPath();
            }
            map.put(key.trim().toLowerCase(Locale.ROOT), location);
        }
        return map;
    }
}
