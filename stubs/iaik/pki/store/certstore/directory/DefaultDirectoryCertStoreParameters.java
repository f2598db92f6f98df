/*
 * Stand-in for the outside PKI library's directory certificate store: every certificate file
 * (DER or PEM, any name) in the directory. A missing directory is an empty store; the create and
 * read-only flags are kept and have no effect here.
 */
package iaik.pki.store.certstore.directory;

import iaik.pki.store.certstore.CertStoreParameters;
import iaik.x509.X509Certificate;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DefaultDirectoryCertStoreParameters implements CertStoreParameters {

    private final String id_;
    private final String directory_;
    private final boolean create_;
    private final boolean readOnly_;

    public DefaultDirectoryCertStoreParameters(String id, String directory, boolean create, boolean readOnly) {
        id_ = id;
        directory_ = directory;
        create_ = create;
        readOnly_ = readOnly;
    }

    /** Reads the certificates now in the directory, skipping files that are no certificate. */
    public List<X509Certificate> getCertificates() {
        List<X509Certificate> certs = new ArrayList<>();
        File[] files = (directory_ != null) ? new File(directory_).listFiles(File::isFile) : null;
        if (files == null) {
            return certs;
        }
        Arrays.sort(files);
        for (File f : files) {
            try (InputStream in = new FileInputStream(f)) {
                certs.add(new X509Certificate(in));
            } catch (IOException | CertificateException e) {
                // not a certificate: skipped
            }
        }
        return certs;
    }
}
