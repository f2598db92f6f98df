package iaik.esi.sva.validation.constraints;

import iaik.ades.AdESSignature;
import iaik.esi.sva.util.ITimeStrategy;
import iaik.esi.sva.validation.ValidationData;
import iaik.esi.sva.validation.ValidationObject;
import iaik.esi.sva.validation.ValidationReport;

import java.util.Date;

/**
 * Abstract base class for all validation constraints. <br>
 * Validation constraints are rules, which have to be fulfilled to consider a signature valid.
 * Constraints can be related to e.g. an algorithm lifetime constraint, or expiration of certificates.
 */
public abstract class ValidationConstraint {

    protected ValidationObject parent;
    protected boolean considerPOEs; //indicates whether time stamps are considered when validating against the constraint. Default false.

    private String name;

    private String statusMessage = ""; //Any message describing the result of validation. Might be empty
    private ITimeStrategy timeStrategy_;

    /**
     * Date from which on the restriction that made the validation fail applies
     * (e.g. the date from which on an algorithm or a key length is considered too weak).
     * Null as long as no restriction was violated.
     */
    protected Date outdatedTime = null;

    /**
     * Constructor for ValidationConstraint
     * @param o The calling ValidationObject instance
     * @param name A name describing the constraint
     */
    public ValidationConstraint(ValidationObject o, String name) {
        // The parent must not be null: its time strategy becomes this constraint's default.
        this.parent = o;
        timeStrategy_ = o.getTimeStrategy();
        // POEs are off by default, so validation uses the time strategy's time unless
        // setConsiderPOEs(true) is called.
        considerPOEs = false;
        this.name = name;
    }

    /**
     * Validates the constraint.<br>
     * Might use the enclosed certificate chain or the signature itself to
     * validate the constraint.
     * @param data The validation data
     * @param report The preliminary validation report
     * @param context The currently evaluated signature      
     * @return True if validation was successful.
     */
    public abstract boolean validate(ValidationData data, ValidationReport report, AdESSignature context);

    /**
     * Returns a message describing the result of the validation
     * @return String containing the result message
     */
    public String getStatusMessage() {
        return this.statusMessage;
    }

    /**
     * Returns the time strategy
     * @return The time strategy to be used
     * @see ITimeStrategy
     */
    protected ITimeStrategy getTimeStrategy() {
        return timeStrategy_;
    }

    /**
     * Subclasses set this on both success and failure, so it holds the text of the most recent
     * validate call.
     */
    protected void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    /**
     * Sets whether time stamps should be considered during the
     * validation of this constraint.
     *
     * If set to true, the validation will regard time stamps that
     * correspond to the analyzed signature
     * (i.e. on the signature itself and on the signer certificate)
     * and use the time from that time stamp instead of the time strategy.
     *
     * @param considerPOEs Whether time stamps should be considered.
     */
    public void setConsiderPOEs(boolean considerPOEs) {
        this.considerPOEs = considerPOEs;
    }

    /**
     * Sets the time strategy that should be used during validation.
     * Note that setting a time strategy for a single constraint will
     * overwrite the default strategy set by the enclosing ValidationObject.
     * @param strat The time strategy to be used
     * @see iaik.esi.sva.util.ITimeStrategy
     */
    public void setTimeStrategy(ITimeStrategy strat){
    	// This only affects this constraint instance. The parent's strategy is left unchanged.
    	timeStrategy_ = strat;
    }

    /**
     * Returns the name of this constraint.
     * @return A name describing this constraint
     */
    public String getName() {
        return this.name;
    }

    /**
     * @return date from which on sigs with bad parameters are found to have expired
     */
    public Date getRestrictionTime() {
        // This is set only when a subclass's validate fails. The shown subclasses never reset it,
        // so a later successful run keeps the date from the earlier failure.
        return this.outdatedTime;
    }

}
