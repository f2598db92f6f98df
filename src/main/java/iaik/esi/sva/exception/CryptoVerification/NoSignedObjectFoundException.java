/*
 * Checked exception for signed objects that cannot be found; the no-argument form supplies a
 * default message.
 */
package iaik.esi.sva.exception.CryptoVerification;

public class NoSignedObjectFoundException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public NoSignedObjectFoundException() {
		super("Could not find one or more signed objects");
	}
	
	public NoSignedObjectFoundException(String message) {
		super(message);
	}

}
