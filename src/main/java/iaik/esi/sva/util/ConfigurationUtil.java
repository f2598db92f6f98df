package iaik.esi.sva.util;

import iaik.esi.sva.ConfigurationAdapter;
import iaik.esi.sva.SVAConstants;
import iaik.x509.extensions.KeyUsage;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ConfigurationUtil {

    /**
     * Filled on the first getKeyUsage call and never reset, so later configuration changes are not
     * seen.
     */
    private static boolean[] keyUsage_ = null;
	/**
	 * Reads the {@link SVAConstants.SubStatus} to {@link SVAConstants.Status} mappings from configuration
	 * and puts them in @param subMainMapping.
	 * 
	 * @param subMainMapping: {@link Map} which the parsed mappings will be put
	 *                        in.
	 * @param mappings:       String of such mappings.
	 */
	public static void parseSubMainIndicationMapping(
			Map<SVAConstants.SubStatus, SVAConstants.Status> subMainMapping, String mappings) {

		if (mappings == null) {
			return;
		}

		// Format is entries split by ';', each "{SubStatus,Status}" with optional braces. Example:
		// "{EXPIRED,INDETERMINATE};{REVOKED,INDETERMINATE}". A later duplicate key overwrites an
		// earlier one.
		String[] keyValuePairs = mappings.split(";");
		for (String p : keyValuePairs) {
			String[] kv = p.replace("{", "").replace("}", "").split(",");
			if (kv.length == 2) {
				try {
					subMainMapping.put(SVAConstants.SubStatus.valueOf(kv[0].trim()),
							SVAConstants.Status.valueOf(kv[1].trim()));
				} catch (IllegalArgumentException iae) {
				}
			}
		}
	}

	/**
	 * Returns the set of hashing algorithms that are disallowed as they are considered broken.
	 * @param algs 
	 *
	 * @return the set of hash algs that are considered unsafe
	 */
	public static Map<String,Date> parseForbiddenHashAlgs(String algs) {
		Map<String,Date> map = new HashMap<String,Date>();

		if (algs == null) {
			return map;
		}

		// New formatters are made on every call because SimpleDateFormat instances are not
		// thread-safe. Both use the default time zone.
		DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		DateFormat f2 = new SimpleDateFormat("yyyy-MM-dd");
		String[] keyValuePairs = algs.split(";");
		for (String p : keyValuePairs) {
			String[] kv = p.replace("{", "").replace("}", "").split(",");
			if (kv.length == 2) {
				try {
					// Tries "yyyy-MM-dd HH:mm" first. A date-only value fails here and falls back
					// to midnight via f2. parse(String) may ignore trailing text.
					map.put(kv[0].trim(), f.parse(kv[1].trim()));
				} catch (ParseException pe) {
					//check if pattern without time was used
					try {
						map.put(kv[0].trim(), f2.parse(kv[1].trim()));
					} catch (ParseException pe2) {
						//neglect incorrect parsing
					}
				}
			}
		}
		return map;
	}

	public static Map<String, KeyLengthMetadata> parseMinKeyLength(String len) {
		Map<String, KeyLengthMetadata> map = new HashMap<String, KeyLengthMetadata>();

		if (len == null) {
			return map;
		}

		DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		DateFormat f2 = new SimpleDateFormat("yyyy-MM-dd");
		String[] triples = len.split(";");
		for (String p : triples) {
			Date d;
			String[] t = p.replace("{", "").replace("}", "").split(",");
			// Format is "{alg,minLength,date}". Entries without exactly three fields are skipped.
			if (t.length == 3) {
				try {
					d = f.parse(t[2].trim());
					map.put(t[0].trim(), new KeyLengthMetadata(Integer
							.parseInt(t[1].trim()), d));

				} catch (Exception e) {
					try {
						d = f2.parse(t[2].trim());
						map.put(t[0].trim(), new KeyLengthMetadata(Integer
								.parseInt(t[1].trim()), d));
					} catch (ParseException | NumberFormatException pe2) {
					}
				}
			}
		}
		return map;
	}

    /**
     * Retrieves the list of keyusage bit positions as configured.
     * @return the bit positions that are allowed
     */
    public static boolean[] getKeyUsage() {
	if (keyUsage_ == null) {
	    String keyUsageString = ConfigurationAdapter.instance().getLibraryString("keyusage");
	    keyUsageString = (keyUsageString != null) ? keyUsageString.replace("{", "").replace("}", "") : null;
	    // A missing or empty "keyusage" setting gives a zero-length array, not null.
	    if ((keyUsageString == null) || (keyUsageString.isEmpty())) {
		keyUsage_ = new boolean[0];
	    } else {
		KeyUsage keyUsageObject = new KeyUsage();
		String[] usages = keyUsageString.split(",");
		int keyUsage = 0;
		for (String currentUsage : usages) {
		    try {
			int usageNumber = Integer.parseInt(currentUsage.trim());
			//be on the safe side
			if ((usageNumber >= 0) && (usageNumber <= 8)) {
			    keyUsage |= (1 << usageNumber);
			}
		    } catch (NumberFormatException nfe) {
			//neglect incorrect parsing
		    }
		}
		keyUsageObject.set(keyUsage);
		keyUsage_ = keyUsageObject.getBooleanArray();
	    }
	}
	// Returns the cached array itself, so a caller's modification changes the result of every
	// later call.
	return keyUsage_;
    }
}
