/*
 * Checks every certificate of the validation chain against minimum key lengths for RSA and ECC
 * keys, with separate rule maps for CA and non-CA certificates. The maps are filled through the
 * two add methods before validate runs. For each certificate, validate picks a reference time (the
 * certificate's POE or the time strategy's time) and applies a rule only if that rule's inception
 * date lies before this time. The first too-short key ends the check with false, a status message
 * and outdatedTime set to the rule's inception date.
 */
package iaik.esi.sva.validation.constraints.cryptographic;

import iaik.ades.AdESSignature;
import iaik.esi.sva.util.Constants;
import iaik.esi.sva.util.KeyLengthMetadata;
import iaik.esi.sva.validation.ValidationData;
import iaik.esi.sva.validation.ValidationObject;
import iaik.esi.sva.validation.ValidationReport;
import iaik.esi.sva.validation.constraints.ValidationConstraint;
import iaik.x509.X509Certificate;

import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Constraint on the length of keys used within the signature.
 */
public class KeyLengthConstraint extends ValidationConstraint {
    /**
     * Constant defining RSA, usable in restriction maps
     */
    public static final String RSA        = "rsa";
    public static final String ECC        = "ecc";

    /**
     * Rules for certificates that are not CAs. Only the keys "rsa" and "ecc" are read by validate,
     * so entries under any other key have no effect.
     */
    Map<String,KeyLengthMetadata> keyLengthRestrictions;
    /**
     * Rules for CA certificates, looked up with the same "rsa"/"ecc" keys.
     */
    Map<String,KeyLengthMetadata> caKeyLengthRestrictions;

    /**
     * Constructor for KeyLengthConstraint
     * @param o The ValidationObject calling this constraint
     */
    public KeyLengthConstraint(ValidationObject o) {
        super(o, Constants.CONSTRAINS_KEY_LENGTH);
        keyLengthRestrictions = new HashMap<String, KeyLengthMetadata>();
        caKeyLengthRestrictions = new HashMap<String, KeyLengthMetadata>();
    }

    /**
     * Adds restrictions on the length of keys
     * @param m Map<String,KeyLengthMetadata> with String as key instance and inception date
     */
    public void addKeyLengthRestrictions(Map<String,KeyLengthMetadata> m) {
        // A key already present is replaced by the new entry, so a later call overrides an earlier
        // rule for the same algorithm.
        this.keyLengthRestrictions.putAll(m);
    }

     /**
     * Adds restrictions on the length of CA keys
     * @param m Map<String,KeyLengthMetadata> with String as key instance and inception date
     */
    public void addCAKeyLengthRestrictions(Map<String,KeyLengthMetadata> m) {
        this.caKeyLengthRestrictions.putAll(m);
    }

    @Override
    public boolean validate(ValidationData data, ValidationReport report, AdESSignature context) {
      
        List<X509Certificate> chain = null;
        // Without a chain nothing is checked and the constraint passes. An empty chain also
        // passes, after the loop sets the status message.
        if((chain=data.getChain()) == null) {           
            return true;
        }
        
        Date poe = null;                

        for(X509Certificate c : chain) { 

	    // getBasicConstraints returns -1 for a certificate that is not a CA, so any value of 0 or
	    // more selects the CA rule map.
	    boolean isCA = c.getBasicConstraints() >= 0;
	   
	    // The reference time is computed again for each certificate, because each one may have its
	    // own POE.
	    if(this.considerPOEs) {
                poe = data.getPoeContainer().getPOEbyCert(c, this.parent);
            }
            else {
                poe = getTimeStrategy().getTime();
            }            

            if(c.getPublicKey() instanceof RSAPublicKey) {
                // A certificate whose map has no RSA rule is skipped, not rejected.
                if((isCA && this.caKeyLengthRestrictions.containsKey(RSA)) || (!isCA && this.keyLengthRestrictions.containsKey(RSA))) {                    
                    KeyLengthMetadata md = isCA ? this.caKeyLengthRestrictions.get(RSA) : this.keyLengthRestrictions.get(RSA);
                    // Strictly before: a rule whose inception date equals the reference time is
                    // not yet applied.
                    if(md.getInceptionDate().before(poe)) {
                        RSAPublicKey pk = (RSAPublicKey)c.getPublicKey();
                        // A key exactly at the minimum passes. For example, a 2048-bit modulus
                        // passes against a minimum of 2048.
                        if(pk.getModulus().bitLength() < md.getMinKeylength()) {
                            //Key too small
                            setStatusMessage("RSA keylength (" + pk.getModulus().bitLength() +" bit) too small. " + restrictionsToString());
                            // Marks when the violated rule took effect. For example, a 1024-bit
                            // RSA CA key against a CA rule of 2048 bits with a past inception date
                            // returns false, and getRestrictionTime then yields that inception
                            // date.
                            this.outdatedTime = isCA ? this.caKeyLengthRestrictions.get(RSA).getInceptionDate() :
                                                       this.keyLengthRestrictions.get(RSA).getInceptionDate();
                            return false;
                        }
                    }
                }
            }
            else if(c.getPublicKey() instanceof ECPublicKey){
                if((isCA && this.caKeyLengthRestrictions.containsKey(ECC)) || (!isCA && this.keyLengthRestrictions.containsKey(ECC))) {
                    KeyLengthMetadata md = isCA ? this.caKeyLengthRestrictions.get(ECC) : this.keyLengthRestrictions.get(ECC);
                    if(md.getInceptionDate().before(poe)) {
                        ECPublicKey pk = (ECPublicKey)c.getPublicKey();
                        // The ECC key size is the bit size of the curve's underlying field.
                        int ks = pk.getParams().getCurve().getField().getFieldSize();
                        if(ks < md.getMinKeylength()) {
                            //key too small!
                            setStatusMessage("ECC keylength (" + ks +" bit) too small. " + restrictionsToString());
                            this.outdatedTime = isCA ? this.caKeyLengthRestrictions.get(ECC).getInceptionDate() :
                                                       this.keyLengthRestrictions.get(ECC).getInceptionDate();
                            
                            return false;
                        }
                    }
                }
            }
        }

        setStatusMessage(restrictionsToString());        
        return true;
    }

    
    /**
     * Builds text such as "Keylength restrictions: rsa, 2048, <date>; ecc, 256, <date>" from the
     * non-CA map only. An empty map gives the empty string.
     */
    protected String restrictionsToString() {
        String ret = "";
        for(String key : this.keyLengthRestrictions.keySet()) {
            KeyLengthMetadata md = this.keyLengthRestrictions.get(key);
            if(!ret.isEmpty())
                ret += "; ";
            else
                ret = "Keylength restrictions: ";
            ret += key + ", " + md.getMinKeylength() + ", " + md.getInceptionDate();
        }
        return ret;
    }
}
