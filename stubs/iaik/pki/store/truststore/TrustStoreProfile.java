/* Stand-in for the outside PKI library's trust store profile. */
package iaik.pki.store.truststore;

public interface TrustStoreProfile {
}
