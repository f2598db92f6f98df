/*
 * Stores the given CRL and OCSP response sets as they are and returns the same references, so
 * either one can be null or empty.
 */
package iaik.ades;

import iaik.x509.X509CRL;
import iaik.x509.ocsp.OCSPResponse;

import java.util.Set;

public class RevocationDataImpl implements RevocationData {

    private Set<X509CRL> crlData;

    @Override
    public Set<X509CRL> getCrlData() {
        return crlData;
    }

    private Set<OCSPResponse> ocspData;

    @Override
    public Set<OCSPResponse> getOcspData() {
        return ocspData;
    }

    /**
     * The argument order matters: CRLs come first and OCSP responses second.
     */
    public RevocationDataImpl(Set<X509CRL> crl, Set<OCSPResponse> ocsp) {
        this.crlData = crl;
        this.ocspData = ocsp;
    }

}
