/*
 * Checked exception for an IssuerSerial field that differs from the certificate's issuer and
 * serial number; a default message is used without arguments.
 */
package iaik.esi.sva.exception.SignersCertId;

public class IssuerSerialNotMatchingException extends Exception {

	private static final long serialVersionUID = 1L;

	public IssuerSerialNotMatchingException() {
		super("IssuerSerial field does not match with signer Issuer and serial number of the certificate.");
	}
	
	public IssuerSerialNotMatchingException(String message) {
		super(message);
	}
	
}
