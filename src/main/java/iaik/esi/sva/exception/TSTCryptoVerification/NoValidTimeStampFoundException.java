/*
 * Checked exception for when no valid timestamp is found; a default message is used without
 * arguments.
 */
package iaik.esi.sva.exception.TSTCryptoVerification;

public class NoValidTimeStampFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public NoValidTimeStampFoundException() {
		super("No valid TimeStamp found.");
	}
	
	public NoValidTimeStampFoundException(String message) {
		super(message);
	}
}
