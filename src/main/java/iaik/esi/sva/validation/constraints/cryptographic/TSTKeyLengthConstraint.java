package iaik.esi.sva.validation.constraints.cryptographic;

import iaik.ades.AdESSignature;
import iaik.ades.TimeStamp;
import iaik.esi.sva.util.KeyLengthMetadata;
import iaik.esi.sva.validation.TSTValidationReport;
import iaik.esi.sva.validation.ValidationData;
import iaik.esi.sva.validation.ValidationObject;
import iaik.esi.sva.validation.ValidationReport;
import iaik.x509.X509Certificate;

import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Key length constraint applied to the signer certificates of the trusted time stamps of a report.
 */
public class TSTKeyLengthConstraint extends KeyLengthConstraint {

    private boolean deleteSubsequent = false;

    /**
     * Constructor for TSTKeyLengthConstraint.
     *
     * @param o The calling ValidationObject
     */
    public TSTKeyLengthConstraint(ValidationObject o) {
        super(o);
    }
    
   
    
    @Override
    public boolean validate(ValidationData data, ValidationReport report,AdESSignature context) {
        // The report must be a TSTValidationReport. Only keyLengthRestrictions apply here, so CA
        // restrictions added through the superclass are ignored.
        List<TimeStamp> l = ((TSTValidationReport)report).getTrustedTimeStamps();
        // Rejected stamps are collected and removed after the loop, because removing inside the
        // for-each loop would throw ConcurrentModificationException.
        List<TimeStamp> toRemove = new ArrayList<TimeStamp>();
        boolean success = true;

        for(TimeStamp t : l) {
            X509Certificate c = t.getSignatureCertificate();
            Date poe = null;

            // with deleteSubsequent, the POE is only determined as long as the preceding time stamp was accepted
          if(!this.deleteSubsequent) {
                if(this.considerPOEs) {
                    poe = data.getPoeContainer().getPOEbyCert(c, this.parent);
                }
                else {
                    poe = this.getTimeStrategy().getTime();
                }
          }
          else if(success){
              if(this.considerPOEs) {
                  poe = data.getPoeContainer().getPOEbyCert(c, this.parent);
              }
              else {
                  poe = this.getTimeStrategy().getTime();
              }
          }
          else {
              // a preceding time stamp was rejected: this one is deleted too
              toRemove.add(t);
              continue;
          }

            if(c.getPublicKey() instanceof RSAPublicKey){
                if(this.keyLengthRestrictions.containsKey(RSA)) {
                    KeyLengthMetadata md = this.keyLengthRestrictions.get(RSA);
                    if(md.getInceptionDate().before(poe)) {
                        RSAPublicKey pk = (RSAPublicKey)c.getPublicKey();
                        // A key exactly at the minimum passes. For example, 2048 bits against a
                        // minimum of 2048 is accepted.
                        if(pk.getModulus().bitLength() < md.getMinKeylength()) {
                            toRemove.add(t);
                            setStatusMessage("RSA keylength (" + pk.getModulus().bitLength() +" bit) too small. " + restrictionsToString());
                            success = false;
                        }
                        else {
                            // Without deleteSubsequent, success reflects the last stamp that a
                            // restriction applied to, not all of them. For example, if the first
                            // stamp fails and the second passes, the method returns true.
                            success = true;
                        }

                    }
                }
            }
            else if(c.getPublicKey() instanceof ECPublicKey){
                if(this.keyLengthRestrictions.containsKey(ECC)) {
                    KeyLengthMetadata md = this.keyLengthRestrictions.get(ECC);
                    
                    if(md.getInceptionDate().before(poe)) {
                        ECPublicKey pk = (ECPublicKey)c.getPublicKey();
                        int ks = pk.getParams().getCurve().getField().getFieldSize();
                        if(ks < md.getMinKeylength()) {
                            toRemove.add(t);
                            setStatusMessage("ECC keylength (" + ks +" bit) too small. " + restrictionsToString());
                            success = false;
                        }
                        else {
                            success = true;
                        }

                    }
                }
            }
        }

        // This mutates the report's trusted time stamp list. Unlike TSTHashingAlgorithmConstraint,
        // an empty list afterwards does not by itself cause a false result.
        l.removeAll(toRemove);            
                         
        return success;
    }

    /**
     * Enable delete subsequent.
     */
    public void enableDeleteSubsequent() {
        this.deleteSubsequent = true;
    }
}
