/*
 * Checked exception for a failed integrity check of signed data objects; the no-argument form uses
 * a default message.
 */
package iaik.esi.sva.exception.CryptoVerification;

public class ObjectIntegrityCheckFailedException extends Exception {

	private static final long serialVersionUID = 1L;

	public ObjectIntegrityCheckFailedException() {
		super("Integrity check of signed data objects failed.");
	}
	
	public ObjectIntegrityCheckFailedException(String message) {
		super(message);
	}
	
	
}
