/* Stand-in for the outside PKI library's OCSP response type: holds the encoding, parsed where it is used. */
package iaik.x509.ocsp;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class OCSPResponse {

    private final byte[] encoded_;

    public OCSPResponse(byte[] encoded) {
        encoded_ = encoded.clone();
    }

    public OCSPResponse(InputStream in) throws IOException {
        encoded_ = in.readAllBytes();
    }

    public byte[] getEncoded() {
        return encoded_.clone();
    }

    public byte[] toByteArray() {
        return getEncoded();
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof OCSPResponse) && Arrays.equals(encoded_, ((OCSPResponse) o).encoded_);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(encoded_);
    }
}
