/*
 * Checked exception for a failed timestamp hash check; a default message is used without
 * arguments.
 */
package iaik.esi.sva.exception.TSTCryptoVerification;

public class HashFailureException extends Exception {

	private static final long serialVersionUID = 1L;

	public HashFailureException() {
		super("Hash Verification failed.");
	}
	
	public HashFailureException(String message) {
		super(message);
	}
	
}
