/* Stand-in for the outside PKI library's logger configuration; the stand-in logs nothing. */
package iaik.pki;

public class DefaultLoggerConfig {

    public DefaultLoggerConfig() {
    }
}
