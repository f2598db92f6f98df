/*
 * Builds constraint objects for a validation object and fills them from the policy configuration.
 * Each method reads a string through the ConfigurationAdapter singleton, parses it with
 * ConfigurationUtil and passes the resulting map to a new constraint. A missing key gives an empty
 * map, and malformed entries are dropped, so the constraint then carries fewer restrictions or
 * none.
 */
package iaik.esi.sva.util;

import iaik.esi.sva.ConfigurationAdapter;
import iaik.esi.sva.PolicyConfiguration;
import iaik.esi.sva.validation.ValidationObject;
import iaik.esi.sva.validation.constraints.cryptographic.HashingAlgorithmConstraint;
import iaik.esi.sva.validation.constraints.cryptographic.KeyLengthConstraint;
import iaik.esi.sva.validation.constraints.cryptographic.TSTHashingAlgorithmConstraint;
import iaik.esi.sva.validation.constraints.cryptographic.TSTKeyLengthConstraint;

public class ConstraintUtil {

	/**
	 * The signature and timestamp hash constraints read the same FORBIDDEN_HASH_ALGS entry. For
	 * example, {SHA-1,2012-01-01} parses to SHA-1 mapped to midnight of that day, because the
	 * date-only pattern is tried after the date-and-time pattern fails.
	 */
	public static HashingAlgorithmConstraint loadHashAlgConstraints(ValidationObject o) {
		HashingAlgorithmConstraint hac = new HashingAlgorithmConstraint(o);
		hac.addOutdatedAlgorithms(ConfigurationUtil.parseForbiddenHashAlgs(
			ConfigurationAdapter.instance().getString(PolicyConfiguration.FORBIDDEN_HASH_ALGS)));
		return hac;
	} 

	public static TSTHashingAlgorithmConstraint loadTSTHashAlgConstraints(ValidationObject o) {
		TSTHashingAlgorithmConstraint hac = new TSTHashingAlgorithmConstraint(o);
		hac.addOutdatedAlgorithms(ConfigurationUtil.parseForbiddenHashAlgs(
			ConfigurationAdapter.instance().getString(PolicyConfiguration.FORBIDDEN_HASH_ALGS)));
		return hac;
	} 
	
	private static KeyLengthConstraint loadKeyLengthConstraints(
			String type, ValidationObject o) {
		
		KeyLengthConstraint klc = new KeyLengthConstraint(o);
		klc.addKeyLengthRestrictions(
		ConfigurationUtil.parseMinKeyLength(
		ConfigurationAdapter.instance().getString(type)));
		return klc;
	} 

	
	public static KeyLengthConstraint loadKeyLengthConstraints(ValidationObject o) {
		KeyLengthConstraint retVal = loadKeyLengthConstraints(
				PolicyConfiguration.KEY_LENGTH_CONSTRAINTS,
				o);
		
		// CA restrictions come from a separate entry and are added to the same instance after the
		// general key-length restrictions.
		retVal.addCAKeyLengthRestrictions(
				ConfigurationUtil.parseMinKeyLength(
					ConfigurationAdapter.instance().getString(
						PolicyConfiguration.CA_KEY_LENGTH_CONSTRAINTS)
				)
			);
		
		return retVal;
	}
	
	public static TSTKeyLengthConstraint loadTSTKeyLengthConstraints(ValidationObject o) {
		TSTKeyLengthConstraint klc = new TSTKeyLengthConstraint(o);
		klc.addKeyLengthRestrictions(
				ConfigurationUtil.parseMinKeyLength(
						ConfigurationAdapter.instance().getString(PolicyConfiguration.TST_KEY_LENGTH_CONSTRAINTS)));
		return klc;
	} 

	
}
