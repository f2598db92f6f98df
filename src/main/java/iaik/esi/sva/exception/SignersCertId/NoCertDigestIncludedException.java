/*
 * Checked exception for a signature that lacks a certificate digest; a default message is used
 * without arguments.
 */
package iaik.esi.sva.exception.SignersCertId;

public class NoCertDigestIncludedException extends Exception {

	private static final long serialVersionUID = 1L;

	public NoCertDigestIncludedException() {
		super("Signature does not contain certificate digest.");
	}
	
	public NoCertDigestIncludedException(String message) {
		super(message);
	}
	
}
