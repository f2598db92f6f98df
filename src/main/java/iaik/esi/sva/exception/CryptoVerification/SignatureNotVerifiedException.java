/*
 * Checked exception for a signature that does not verify; a default message is used without
 * arguments.
 */
package iaik.esi.sva.exception.CryptoVerification;

public class SignatureNotVerifiedException extends Exception {

	private static final long serialVersionUID = 1L;

	public SignatureNotVerifiedException() {
		super("Signature does not verify.");
	}
	
	public SignatureNotVerifiedException(String message) {
		super(message);
	}
	
}
