/*
 * Checked exception for validation failures; it has only a message constructor and no default
 * text.
 */
package iaik.esi.sva.exception;

public class ValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ValidationException(String message) {
		super(message);
	}	
	
}
