/* Stand-in for the outside PKI library's revocation status of a certificate. */
package iaik.pki.revocation;

public abstract class RevocationStatus {
}
