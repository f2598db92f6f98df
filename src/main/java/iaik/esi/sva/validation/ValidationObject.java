package iaik.esi.sva.validation;

import iaik.esi.sva.ConfigurationAdapter;
import iaik.esi.sva.SVAConstants;
import iaik.esi.sva.SVAConstants.Status;
import iaik.esi.sva.SVAConstants.SubStatus;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.policies.Policy;
import iaik.esi.sva.util.Constants;
import iaik.esi.sva.util.CurrentTimeStrategy;
import iaik.esi.sva.util.ITimeStrategy;
import iaik.esi.sva.util.ReportUtil;

import java.util.ArrayList;

/**
 * This class is the base class for all kind of validations. A validation object has a name,
 * a {@link Policy} object and an {@link ITimeStrategy} object.
 * The validation function of an validation object has to be called with a reference to the signature
 * verification context  and a reference to a {@link ValidationReport}  object where the results of
 * the validation is stored inside. A validation object can contain multiple sub objects which are
 * called by the validation object during the validation process.
 * <p>
 * @see iaik.esi.sva.validation.ValidationReport
 * @see iaik.esi.sva.validation.ValidationData
 */
public abstract class ValidationObject {
	
	private String name;
	private Policy policy;
	private ITimeStrategy timeStrategy;
	
	/**
	 * list of sub validation objects
	 */
	protected ArrayList<ValidationObject> validationObjects;
	
	
	/**
	 * creates a new validation object
	 * @param name
	 * @param policy
	 */
	public ValidationObject(String name, Policy policy) {
		this(name);
		this.policy = policy;
	}
	
	/**
	 *	creates a new validation object using the current time strategy
	 * @param name
	 */
	public ValidationObject(String name) {
		this.name = name;
		this.validationObjects = new ArrayList<ValidationObject>();
		// The default is the current time; a parent replaces it through registerValidation or
		// setTimeStrategy.
		this.timeStrategy = new CurrentTimeStrategy();
	}
	
	/**
	 * registers an additional sub validation object
	 * @param object
	 */
	protected void registerValidation(ValidationObject object) {
		// The child takes this object's policy and time strategy as they are at registration.
		// Later changes reach it only through setPolicy and setTimeStrategy.
		object.setPolicy(this.policy);
		object.setTimeStrategy(this.timeStrategy);
		this.validationObjects.add(object);
	}
	
	/**
	 * performs the verification and stores the result (and sub results) inside the validation report
	 * @param data
	 * @param report
	 * @throws ValidationException
	 */
	public void validate(ValidationData data, ValidationReport report) throws ValidationException {
		
		if(!isConfigured(report)) return;
		
		// Sub validations run in the order they were registered and share the same data and
		// report.
		for(ValidationObject o : validationObjects) {
			// Once the report is not SUCCESS, STOP_ON_ERROR ends the run; otherwise the report is
			// marked critical and the remaining children still run.
			if( report.getStatus() == Status.SUCCESS) {
				o.validate(data, report);
			} else {
				if(SVAConstants.STOP_ON_ERROR) return;
				report.setCriticalError();
				o.validate(data, report);
			}
		}
	}
	
	/**
	 * returns the name of the validation object.
	 * @return string representation of the name
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * @return The used (by this object) policy.
	 */
	public Policy getPolicy() {
		return policy;
	}
	
	/**
	 * assigns a new {@link Policy} to this object and its sub objects.
	 * @param policy
	 */
	public void setPolicy(Policy policy) {
		this.policy = policy;
		// This applies to the whole subtree and replaces any policy the children got at
		// registration.
		for(ValidationObject o : validationObjects) o.setPolicy(policy);
	}
	
	/**
	 * returns the current time strategy
	 * @return {@link ITimeStrategy} object
	 */
	public ITimeStrategy getTimeStrategy() {
		return timeStrategy;
	}
	
	/**
	 * sets a new {@link ITimeStrategy} for this validation object (and it's sub objects)
	 * @param timeStrategy A time strategy
	 */
	public void setTimeStrategy(ITimeStrategy timeStrategy) {
		this.timeStrategy = timeStrategy;
		for(ValidationObject o : validationObjects) o.setTimeStrategy(timeStrategy);
	}
	
	/**
	 * assigns a new name to this object
	 * @param name New name of this object
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * checks whether a configuration is loaded - otherwise it makes a critical error report
	 * @return true: if everything is ok, false otherwise;
	 */
	protected boolean isConfigured(ValidationReport r) {
		// Both the given report and a new "Configuration" child report get
		// INVALID_SVA_CONFIGURATION and the message; without a library configuration to map it,
		// the main indication is the default one.
		if(!ConfigurationAdapter.instance().isConfigured()) {
			ValidationReport report = new ValidationReport(Constants.CONFIG);
			report.setMessage("No (or invalid) configuration found.");
			ReportUtil.setStatus(new ValidationReport[] {r,report}, SubStatus.INVALID_SVA_CONFIGURATION.getDefaultMainIndication(), SubStatus.INVALID_SVA_CONFIGURATION);
			ReportUtil.setMessage(new ValidationReport[] {r,report}, "No (or invalid) configuration found.");
			r.addReport(report);
			return false;
		}
		return true;
	}

}
