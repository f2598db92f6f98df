/*
 * Checked exception for when no signer certificate is found; a default message is used without
 * arguments.
 */
package iaik.esi.sva.exception.SignersCertId;

public class NoSignerCertFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public NoSignerCertFoundException() {
		super("No signer certificate found!");
	}
	
	public NoSignerCertFoundException(String message) {
		super(message);
	}
}
