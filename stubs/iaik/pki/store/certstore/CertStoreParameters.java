/* Stand-in for the outside PKI library's certificate store parameters. */
package iaik.pki.store.certstore;

public interface CertStoreParameters {
}
