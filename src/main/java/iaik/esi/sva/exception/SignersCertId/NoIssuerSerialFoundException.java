/*
 * Checked exception for a signature that has no IssuerSerial field; a default message is used
 * without arguments.
 */
package iaik.esi.sva.exception.SignersCertId;

public class NoIssuerSerialFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public NoIssuerSerialFoundException() {
		super("No IssuerSerial field present in the signature");
	}
	
	public NoIssuerSerialFoundException(String message) {
		super(message);
	}
}
