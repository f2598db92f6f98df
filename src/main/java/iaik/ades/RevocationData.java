/*
 * Exposes revocation evidence as two sets, one of CRLs and one of OCSP responses.
 */
package iaik.ades;

import iaik.x509.X509CRL;
import iaik.x509.ocsp.OCSPResponse;

import java.util.Set;

public interface RevocationData {

    public Set<X509CRL> getCrlData ();

    public Set<OCSPResponse> getOcspData ();

}
