package iaik.esi.sva.validation.constraints.cryptographic;

import iaik.ades.AdESSignature;
import iaik.ades.TimeStamp;
import iaik.esi.sva.validation.TSTValidationReport;
import iaik.esi.sva.validation.ValidationData;
import iaik.esi.sva.validation.ValidationObject;
import iaik.esi.sva.validation.ValidationReport;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hashing algorithm constraint applied to the trusted time stamps of a report.
 */
public class TSTHashingAlgorithmConstraint extends HashingAlgorithmConstraint {

    private Map<String,String> algorithmNameMapping;
    private boolean deleteSubsequent = false;

    /**
     * Constructor for TSTHashingAlgorithmConstraint.
     *
     * @param o The calling ValidationObject
     */
    public TSTHashingAlgorithmConstraint(ValidationObject o) {
        super(o);
        algorithmNameMapping = new HashMap<String,String>();
        // Time stamp algorithm names are mapped to the lowercase keys used in outdatedAlgorithms.
        // Other names are looked up unchanged.
        algorithmNameMapping.put("SHA1", "sha1");
        algorithmNameMapping.put("MD5",  "md5");
    }

   

    /**
     * {@inheritDoc}.
     * Removes the time stamps using an outdated algorithm from the list of trusted time stamps
     * of the report.
     */
    public boolean validate(ValidationData data, ValidationReport report,
            AdESSignature context) {
        // Both variants ignore data, context and considerPOEs. The report must be a
        // TSTValidationReport, and its trusted time stamps are removed from the list returned by
        // getTrustedTimeStamps.
        if(this.deleteSubsequent)
            return validateWithDeletion(report);
        return validateWithoutDeletion(report);
    }

    
    /**
     * The first time stamp with a restricted algorithm is judged against the strategy time. Each
     * later one is judged against the signing time of the last such stamp that was kept, so one
     * rejection does not move the reference time.
     */
    private boolean validateWithDeletion(ValidationReport report) {
        List<TimeStamp> l = ((TSTValidationReport)report).getTrustedTimeStamps();

        Date date = this.getTimeStrategy().getTime();

        for(int i = 0; i < l.size(); i++) {
            String sigalgo = l.get(i).getSignatureAlgorithm();
            if(algorithmNameMapping.containsKey(sigalgo))
                sigalgo = algorithmNameMapping.get(sigalgo);

            if(outdatedAlgorithms.containsKey(sigalgo)) {
                if(outdatedAlgorithms.get(sigalgo).before(date)) {
                    l.remove(i);
                    // Step back so that the element shifted into index i is not skipped.
                    i--;
                }
                else
                    date = l.get(i).getSigningTime();
            }
        }

        //report not valid if no trusted time stamp remains
        if(l.size() == 0)
            return false;
        else
            return true;
    }

    /**
     * Each time stamp is judged against its own signing time. A stamp is removed if its
     * algorithm's cutoff lies strictly before that time.
     */
    private boolean validateWithoutDeletion(ValidationReport report) {
        List<TimeStamp> l = ((TSTValidationReport)report).getTrustedTimeStamps();

        for(int i = 0; i < l.size(); i++) {
            String sigalgo = l.get(i).getSignatureAlgorithm();
            if(algorithmNameMapping.containsKey(sigalgo))
                sigalgo = algorithmNameMapping.get(sigalgo);

            // Stamps whose algorithm has no entry are always kept.
            if(outdatedAlgorithms.containsKey(sigalgo) && outdatedAlgorithms.get(sigalgo).before(l.get(i).getSigningTime())) {
                l.remove(i);
                i--;
            }
        }

        //report not valid if no trusted time stamp remains
        if(l.size() == 0)
            return false;
        else
            return true;
    }

    /**
     * Enable delete subsequent.
     */
    public void enableDeleteSubsequent() {
        this.deleteSubsequent = true;
    }

}
