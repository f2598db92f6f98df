package iaik.esi.sva.policies;

import iaik.esi.sva.validation.constraints.ValidationConstraint;

import java.util.ArrayList;

/**
 * Holds a type fixed at construction, an X509 context, and two constraint lists kept in
 * registration order.
 */
public class Policy {
	//the type of the policy
	private Type type;
	//the x509 context for the current scenario
	private X509ValidationContext x509ValidationContext = new X509ValidationContext();
	//registered signature constraints
	protected ArrayList<ValidationConstraint> signatureConstraints = new ArrayList<ValidationConstraint>();
	//registered cryptographic constraints
	protected ArrayList<ValidationConstraint> cryptographicConstraints = new ArrayList<ValidationConstraint>();
	
	public static enum Type { SIG, TST };
	
	/**
	 * Creates a new policy instance with a certain type. Must be used by
	 * all subclasses!!!
	 * @param type
	 */
	public Policy(Type type) {
		// There is no setter and no null check, so a null type stays null for the object's
		// lifetime.
		this.type = type;
	}
	
	/**
	 * Returns the policy type 
	 * @return
	 */
	public Type getType() {
		return this.type;
	}
	
	/**
	 * Returns the x509 validation context of the current policy
	 * @return
	 */
	public X509ValidationContext getX509ValidationContext() {
		return this.x509ValidationContext;
	}
	
	/**
	 * Sets the x509 validation context
	 * @param x509ValidationContext
	 */
	public void setX509ValidationContext(X509ValidationContext x509ValidationContext) {
		// Replaces the default context. Null is accepted and is then returned by
		// getX509ValidationContext.
		this.x509ValidationContext = x509ValidationContext;
	}
	
	/**
	 * Registers a new signature constraint instance for this policy.
	 * @param constraint
	 */
	public void registerSignatureConstraint(ValidationConstraint constraint) {
		// Duplicates are not filtered, so registering the same instance twice lists it twice.
		this.signatureConstraints.add(constraint);
	}
	
	/**
	 * Registers a new cryptographic constraint instance for this policy.
	 * @param constraint
	 */
	public void registerCryptographicConstraint(ValidationConstraint constraint) {
		this.cryptographicConstraints.add(constraint);
	}
	
	/**
	 * Returns the list of registered signature constraints.
	 * @return
	 */
	public ArrayList<ValidationConstraint> getSignatureConstraints() {
		// Returns the live list, not a copy, so changes made by a caller alter this policy.
		return this.signatureConstraints;
	}
	
	
	/**
	 * Returns the list of registered cryptographic constraints.
	 * @return
	 */
	public ArrayList<ValidationConstraint> getCryptographicConstraints() {
		// Returns the live list, not a copy, so changes made by a caller alter this policy.
		return this.cryptographicConstraints;
	}

}
