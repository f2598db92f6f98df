/*
 * Checked exception for a failed cryptographic timestamp check; a default message is used without
 * arguments.
 */
package iaik.esi.sva.exception.TSTCryptoVerification;

public class SigCryptoFailureException extends Exception {

	private static final long serialVersionUID = 1L;

	public SigCryptoFailureException() {
		super("Cryptographic TimeStamp Verification failed.");
	}
	
	public SigCryptoFailureException(String message) {
		super(message);
	}
}
