package iaik.esi.sva.validation.constraints.cryptographic;

import iaik.ades.AdESSignature;
import iaik.esi.sva.util.Constants;
import iaik.esi.sva.validation.ValidationData;
import iaik.esi.sva.validation.ValidationObject;
import iaik.esi.sva.validation.ValidationReport;
import iaik.esi.sva.validation.constraints.ValidationConstraint;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Constraint to prevent the validation of signatures relying on
 * cryptographically weak hashing algorithms applied <b>within</b> the signature itself.
 *
 */
public class HashingAlgorithmConstraint extends ValidationConstraint {
    public static final String MD5 = "md5";
    public static final String SHA1 = "sha1";

    protected Map<String,Date> outdatedAlgorithms;

    public HashingAlgorithmConstraint(ValidationObject o) {
        super(o, Constants.CONSTRAINS_HASING);
        outdatedAlgorithms = new HashMap<String, Date>();
    }

    /**
     * Adds an algorithm to the list of cryptographically weak algorithms.
     * @param algorithmName One of "md5" or "sha1".
     * @param notValidAfter Date after which the algorithm should not be used anymore
     */
    public void addOutdatedAlgorithm(String algorithmName, Date notValidAfter) {
        outdatedAlgorithms.put(algorithmName, notValidAfter);
    }

    /**
     * Adds a list of cryptographically weak algorithms to the constraint.
     * @param map Map with keys/values corresponding to algorithmName/date from which on they are outdated
     */
    public void addOutdatedAlgorithms(Map<String,Date> map) {
        outdatedAlgorithms.putAll(map);
    }


    /**
     * The reference time is the signature's POE when considerPOEs is set, otherwise the strategy
     * time. An algorithm is rejected only if its date is strictly before that time. A date equal
     * to the reference time still passes.
     */
    public boolean validate(ValidationData data, ValidationReport report, AdESSignature context) {
        Date poe;

        if(this.considerPOEs) {
            poe = data.getPoeContainer().getPOEbyAdESSignature(context, this.parent);
        }
        else {
            poe = getTimeStrategy().getTime();
        }

        // HashMap iteration order is unspecified. If several algorithms are outdated, which one is
        // reported and stored in outdatedTime is not fixed. Dates in the map must not be null.
        for(String outdatedAlgorithm : outdatedAlgorithms.keySet()) {
            if(outdatedAlgorithms.get(outdatedAlgorithm).before(poe) && isKeyUsed(context, outdatedAlgorithm)) {
                setStatusMessage(outdatedAlgorithm + "-hash used even though it is forbidden by constraint. " + outdatedAlgorithmsToString());
                this.outdatedTime = outdatedAlgorithms.get(outdatedAlgorithm);
                return false;
            }
        }

        setStatusMessage(outdatedAlgorithmsToString());
        return true;

    }

    /**
     * The name match is case-insensitive on the signature side only, so keys must be lowercase.
     * For example, "SHA1withRSA" becomes "sha1withrsa", which contains "sha1". A false result from
     * doHashingAlgorithmConstraintCheck also counts as the algorithm being used.
     */
    private boolean isKeyUsed(AdESSignature context, String key) {
        return (context.getSignatureAlgorithm().toLowerCase().contains(key) ||
                 !context.doHashingAlgorithmConstraintCheck(key));
    }

    /**
     * An empty map yields "". Otherwise the result looks like "Outdated algorithms: md5, <date>;
     * sha1, <date>".
     */
    private String outdatedAlgorithmsToString() {

        String ret = "";
        for(String key : outdatedAlgorithms.keySet()) {
            if(ret.equals(""))
                ret = "Outdated algorithms: ";
            else
                ret += "; ";
            ret += key + ", " + outdatedAlgorithms.get(key);
        }

        return ret;
    }
}
