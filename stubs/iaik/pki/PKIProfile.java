/* Stand-in for the outside PKI library's validation profile (see DefaultPKIProfile). */
package iaik.pki;

public interface PKIProfile {
}
