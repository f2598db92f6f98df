/*
 * Stand-in for the outside PKI library's trust-list database handler. It reads the trust anchors
 * over JDBC from one table of the stand-in's own:
 *
 *   CREATE TABLE tsl_certificates (
 *       certificate  BLOB NOT NULL,  -- DER encoded certificate
 *       status       TEXT NOT NULL,  -- e.g. "accredited", "undersupervision"
 *       service_type TEXT NOT NULL   -- e.g. "CA/QC"
 *   );
 *
 * A row is a trust anchor when its service_type equals the profile's type and its status is one
 * of the words of the profile's status split on "OR" (case-insensitive). The JDBC sub-protocol of
 * the URI must have been registered with DBStoreFactory.addDBStoreHandler.
 */
package iaik.pki.store.truststore.database.tsl;

import iaik.pki.PKIException;
import iaik.pki.store.certstore.database.DBStoreFactory;
import iaik.x509.X509Certificate;

import java.security.cert.CertificateException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TSLDBTrustStoreHandler {

    private static final String QUERY = "SELECT certificate, status FROM tsl_certificates WHERE service_type = ?";

    public TSLDBTrustStoreHandler() {
    }

    public List<X509Certificate> getTrustAnchors(TSLTrustStoreProfile profile) throws PKIException {
        String uri = profile.getDbUri();
        String type = (uri != null && uri.startsWith("jdbc:") && uri.indexOf(':', 5) > 5)
                ? uri.substring(5, uri.indexOf(':', 5)) : null;
        if (!DBStoreFactory.hasDBStoreHandler(type)) {
            throw new PKIException("No database store handler registered for " + uri);
        }
        List<String> statuses = new ArrayList<>();
        for (String s : profile.getStatus().split("OR")) {
            if (!s.isBlank()) {
                statuses.add(s.trim());
            }
        }
        List<X509Certificate> anchors = new ArrayList<>();
        try (Connection con = DriverManager.getConnection(uri);
                PreparedStatement ps = con.prepareStatement(QUERY)) {
            ps.setString(1, profile.getType());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    String status = rs.getString(2);
                    if (statuses.stream().anyMatch(s -> s.equalsIgnoreCase(status))) {
                        addCertificate(anchors, rs.getBytes(1));
                    }
                }
            }
        } catch (SQLException e) {
            throw new PKIException("Cannot read trust list database " + uri + ": " + e.getMessage());
        }
        return anchors;
    }

    private static void addCertificate(List<X509Certificate> anchors, byte[] der) {
        try {
            anchors.add(new X509Certificate(der));
        } catch (CertificateException e) {
            // unreadable row: skipped
        }
    }
}
