/* Stand-in for the outside PKI library's key usage extension type. */
package iaik.x509.extensions;

public class KeyUsage {

    private int bits_;

    public KeyUsage() {
    }

    /** Sets the usages; bit (1 << n) is key usage n (0 digitalSignature, 1 nonRepudiation, ... 8 decipherOnly). */
    public void set(int bits) {
        bits_ = bits;
    }

    /** Index n is true iff bit (1 << n) is set, as in the JDK's X509Certificate.getKeyUsage(). */
    public boolean[] getBooleanArray() {
        boolean[] usage = new boolean[9];
        for (int n = 0; n < usage.length; n++) {
            usage[n] = (bits_ & (1 << n)) != 0;
        }
        return usage;
    }
}
