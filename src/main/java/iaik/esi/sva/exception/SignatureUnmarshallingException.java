/*
 * Checked exception for input that cannot be read as a signature; a default message is used
 * without arguments.
 */
package iaik.esi.sva.exception;

public class SignatureUnmarshallingException extends Exception {

  private static final long serialVersionUID = 1L;

  public SignatureUnmarshallingException() {
    super("Error. Illegal file or signature format.");
  }

  public SignatureUnmarshallingException(String message) {
    super(message);
  }
}
