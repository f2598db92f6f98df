/*
 * Checked exception for a certificate digest that fails to verify; a default message is used
 * without arguments.
 */
package iaik.esi.sva.exception.SignersCertId;

public class DigestVerificationFailedException extends Exception {

	private static final long serialVersionUID = 1L;

	public DigestVerificationFailedException() {
		super("Certificate digest could not be verified.");
	}
	
	public DigestVerificationFailedException(String message) {
		super(message);
	}
}
