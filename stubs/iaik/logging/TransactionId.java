/* Stand-in for the outside PKI library's transaction id (logging). */
package iaik.logging;

public interface TransactionId {

    String getName();
}
