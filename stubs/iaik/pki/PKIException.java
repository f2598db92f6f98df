/* Stand-in for the outside PKI library's exception type. */
package iaik.pki;

public class PKIException extends Exception {

    private static final long serialVersionUID = 1L;

    public PKIException(String message) {
        super(message);
    }
}
