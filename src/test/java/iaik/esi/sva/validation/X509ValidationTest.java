/*
 * Exercises X.509 certificate validation through TestPki.validate with Validation.X509.
 * Certificates are built in the test PKI and handed over in ValidationData, together with supplied
 * CRLs, intermediate certificates or OCSP responses. The cases cover a valid chain and the report
 * tree it yields, expiry, revocation of the signer and of its CA, a missing path to a trust
 * anchor, a refused key usage, trust anchors read from an SQLite trust-list database, and an OCSP
 * answer without a next update. Each test asserts on the report's status, sub-status and
 * attachment, or on a thrown ValidationException.
 */
package iaik.esi.sva.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import iaik.esi.sva.FileContainer;
import iaik.esi.sva.LibraryConfiguration;
import iaik.esi.sva.SVAConstants.Status;
import iaik.esi.sva.SVAConstants.SubStatus;
import iaik.esi.sva.TestPki;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.validation.ValidationFactory.Validation;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;

import java.security.KeyPair;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Date;

import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.jcajce.JcaBasicOCSPRespBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.Test;

class X509ValidationTest {

	/**
	 * Wraps cert with the given CRLs as supplied revocation data; when no CRL is passed the
	 * varargs array is empty, not null.
	 */
	private static ValidationData data(X509CertificateHolder cert, X509CRL... crls) throws Exception {
		ValidationData data = new ValidationData(TestPki.iaik(cert));
		data.setSuppliedCRLs(crls);
		return data;
	}

	@Test
	void validChainPassesWithTheCertificateHierarchy() throws Exception {
		X509CertificateHolder cert = TestPki.signer(TestPki.rsa(2048), TestPki.FROM, TestPki.UNTIL);

		ValidationReport report = TestPki.validate(Validation.X509, new ValidationData(TestPki.iaik(cert)));

		assertEquals(SubStatus.SUCCESS, report.getSubStatus());
		// The report nests from the trust anchor down: Certificate2 is the root, whose message
		// carries its subject DN, then Certificate1 and then Certificate0, the signer, so the
		// numbering counts up from the end entity.
		ValidationReport root = report.getSpecificResult("Certificate2");
		assertEquals("Subject DN: " + TestPki.iaik(TestPki.ROOT).getSubjectDN(), root.getMessage());
		ValidationReport signer = root.getSpecificResult("Certificate1").getSpecificResult("Certificate0");
		// The signer's node attaches the certificate as a FileContainer of the X509 user MIME
		// type, and parsing its stream gives back an equal certificate.
		FileContainer attachment = (FileContainer) signer.getAttachment();
		assertEquals(FileContainer.MIME_TYPE_X509_USER, attachment.getMimeType());
		assertEquals(TestPki.iaik(cert), new X509Certificate(attachment.getInputStream()));
	}

	@Test
	void expiredCertificateIsOutOfBounds() throws Exception {
		// The certificate expires on 2026-01-01, and the test expects OUT_OF_BOUNDS_NO_POE with
		// this notAfter date as the attachment.
		Date notAfter = TestPki.at("2026-01-01T00:00:00Z");
		X509CertificateHolder cert = TestPki.signer(TestPki.rsa(2048), TestPki.FROM, notAfter);

		ValidationReport report = TestPki.validate(Validation.X509, new ValidationData(TestPki.iaik(cert)));

		assertEquals(Status.INDETERMINATE, report.getStatus());
		assertEquals(SubStatus.OUT_OF_BOUNDS_NO_POE, report.getSubStatus());
		assertEquals(notAfter, report.getAttachment());
	}

	@Test
	void certificateRevokedBySuppliedCrlHasTheRevocationDate() throws Exception {
		X509CertificateHolder cert = TestPki.signer(TestPki.rsa(2048), TestPki.FROM, TestPki.UNTIL);
		Date revoked = TestPki.at("2026-03-01T00:00:00Z");

		// The CRL is signed with SUB's key and lists cert as revoked on 2026-03-01; the report is
		// expected to attach that revocation date.
		ValidationReport report = TestPki.validate(Validation.X509,
				data(cert, TestPki.crl(TestPki.SUB, TestPki.SUB_KEYS.getPrivate(), cert, revoked)));

		assertEquals(SubStatus.REVOKED_NO_POE, report.getSubStatus());
		assertEquals(revoked, report.getAttachment());
	}

	@Test
	void certificateUnderRevokedCaIsRevokedCa() throws Exception {
		// An intermediate issued by ROOT and a signer under it; the first CRL below is signed by
		// the intermediate, the second by ROOT and revokes the intermediate on 2026-02-01.
		KeyPair caKeys = TestPki.rsa(2048);
		X509CertificateHolder ca = TestPki.issue("Revoked CA", caKeys.getPublic(), TestPki.ROOT,
				TestPki.ROOT_KEYS.getPrivate(), TestPki.FROM, TestPki.UNTIL, true, 0, null);
		X509CertificateHolder cert = TestPki.issue("Signer under revoked CA", TestPki.rsa(2048).getPublic(), ca,
				caKeys.getPrivate(), TestPki.FROM, TestPki.UNTIL, false, TestPki.SIGNER_USAGE, null);
		ValidationData data = data(cert, TestPki.crl(ca, caKeys.getPrivate()),
				TestPki.crl(TestPki.ROOT, TestPki.ROOT_KEYS.getPrivate(), ca, TestPki.at("2026-02-01T00:00:00Z")));
		// The intermediate is passed as a supplied certificate, since the signer's path to ROOT
		// runs through it and nothing else in the data contains it.
		data.setSuppliedCertificates(new X509Certificate[] {TestPki.iaik(ca)});

		ValidationReport report = TestPki.validate(Validation.X509, data);

		assertEquals(SubStatus.REVOKED_CA_NO_POE, report.getSubStatus());
	}

	@Test
	void certificateWithoutPathToTrustAnchorHasNoChain() throws Exception {
		KeyPair caKeys = TestPki.rsa(2048);
		// The unknown CA is self-issued (no issuer, signed with its own key) and freshly
		// generated, so the orphan it signs has no path to a trust anchor.
		X509CertificateHolder unknownCa = TestPki.issue("Unknown CA", caKeys.getPublic(), null, caKeys.getPrivate(),
				TestPki.FROM, TestPki.UNTIL, true, 0, null);
		X509CertificateHolder cert = TestPki.issue("Orphan", TestPki.rsa(2048).getPublic(), unknownCa,
				caKeys.getPrivate(), TestPki.FROM, TestPki.UNTIL, false, TestPki.SIGNER_USAGE, null);

		ValidationReport report = TestPki.validate(Validation.X509, new ValidationData(TestPki.iaik(cert)));

		assertEquals(Status.INDETERMINATE, report.getStatus());
		assertEquals(SubStatus.NO_CERTIFICATE_CHAIN_FOUND, report.getSubStatus());
	}

	@Test
	void keyUsageNotAllowedBySettingIsRefused() throws Exception {
		// The certificate allows only keyEncipherment; the test expects validation to throw
		// ValidationException rather than return a report.
		X509CertificateHolder cert = TestPki.issue("Encryption only", TestPki.rsa(2048).getPublic(), TestPki.SUB,
				TestPki.SUB_KEYS.getPrivate(), TestPki.FROM, TestPki.UNTIL, false, KeyUsage.keyEncipherment, null);

		assertThrows(ValidationException.class,
				() -> TestPki.validate(Validation.X509, new ValidationData(TestPki.iaik(cert))));
	}

	@Test
	void trustAnchorsFromTheTrustListDatabasePass() throws Exception {
		KeyPair tslKeys = TestPki.rsa(2048);
		X509CertificateHolder tslCa = TestPki.issue("Trust list CA", tslKeys.getPublic(), null, tslKeys.getPrivate(),
				TestPki.FROM, TestPki.UNTIL, true, 0, null);
		X509CertificateHolder cert = TestPki.issue("Signer under trust list CA", TestPki.rsa(2048).getPublic(), tslCa,
				tslKeys.getPrivate(), TestPki.FROM, TestPki.UNTIL, false, TestPki.SIGNER_USAGE, null);
		String uri = "jdbc:sqlite:" + TestPki.DIR.resolve("tsl.db");
		try (Connection c = DriverManager.getConnection(uri)) {
			// The trust-list table gets one row: the DER encoding of the self-issued CA, status
			// undersupervision and service type CA/QC.
			c.createStatement().execute(
					"CREATE TABLE tsl_certificates (certificate BLOB NOT NULL, status TEXT NOT NULL, service_type TEXT NOT NULL)");
			PreparedStatement insert = c.prepareStatement("INSERT INTO tsl_certificates VALUES (?, ?, ?)");
			insert.setBytes(1, tslCa.getEncoded());
			insert.setString(2, "undersupervision");
			insert.setString(3, "CA/QC");
			insert.executeUpdate();
		}
		// The library configuration is switched to take trust anchors from that database; the
		// finally block removes the USE_TSL_TRUSTSTORE override even when the assertion fails.
		LibraryConfiguration library = ValidationFactory.getLibraryConfiguration();
		library.overrideConfigurationParameter(LibraryConfiguration.USE_TSL_TRUSTSTORE, "true");
		library.overrideConfigurationParameter(LibraryConfiguration.TSL_DB_URI, uri);
		try {
			// A CRL signed by the trust-list CA is supplied as revocation data for the signer.
			ValidationReport report = TestPki.validate(Validation.X509,
					data(cert, TestPki.crl(tslCa, tslKeys.getPrivate())));

			assertEquals(SubStatus.SUCCESS, report.getSubStatus());
		} finally {
			library.getConfigurationMap().remove(LibraryConfiguration.USE_TSL_TRUSTSTORE);
		}
	}

	@Test
	void ocspAnswerWithoutNextUpdateIsNotFreshWithoutGracePeriod() throws Exception {
		X509CertificateHolder cert = TestPki.signer(TestPki.rsa(2048), TestPki.FROM, TestPki.UNTIL);
		// The responder is identified by SUB's public key, and the answer is signed with SUB's
		// private key with no certificates attached.
		BasicOCSPRespBuilder builder = new JcaBasicOCSPRespBuilder(TestPki.SUB_KEYS.getPublic(),
				new JcaDigestCalculatorProviderBuilder().build().get(CertificateID.HASH_SHA1));
		// The certificate ID hashes SUB's name and key with SHA-1 and carries cert's serial; the
		// answer is GOOD with thisUpdate 2026-05-01 and a null nextUpdate, the case under test.
		builder.addResponse(new CertificateID(new JcaDigestCalculatorProviderBuilder().build().get(CertificateID.HASH_SHA1),
				TestPki.SUB, cert.getSerialNumber()), CertificateStatus.GOOD, TestPki.at("2026-05-01T00:00:00Z"), (Date) null);
		BasicOCSPResp answer = builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(TestPki.SUB_KEYS.getPrivate()),
				null, TestPki.at("2026-05-01T00:00:00Z"));
		ValidationData data = new ValidationData(TestPki.iaik(cert));
		// The basic response is wrapped in a SUCCESSFUL OCSP response and parsed again from its
		// encoding into the OCSPResponse type that ValidationData takes.
		data.setSuppliedOCSPResponses(new OCSPResponse[] {
				new OCSPResponse(new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL, answer).getEncoded())});

		ValidationReport report = TestPki.validate(Validation.X509, data);

		// A GOOD answer without nextUpdate is expected not to count as fresh, so the result is
		// TRY_LATER instead of SUCCESS.
		assertEquals(SubStatus.TRY_LATER, report.getSubStatus());
	}
}
