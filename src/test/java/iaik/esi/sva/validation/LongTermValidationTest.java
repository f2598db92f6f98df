/*
 * Runs LONG_TERM validations at TestPki.NOW and checks how archive time stamps serve as proof of
 * existence for a signature whose signer was later revoked or expired, or whose hash algorithm was
 * later forbidden. Other cases cover revocation found only through the altdp CRL file, archive
 * stamps from a TSA with too short a key, an indication mapping that turns OUT_OF_BOUNDS_NO_POE
 * into a failure, and the XML form of an indeterminate report. Policy and library changes are
 * reset after each test.
 */
package iaik.esi.sva.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import iaik.esi.sva.LibraryConfiguration;
import iaik.esi.sva.PolicyConfiguration;
import iaik.esi.sva.SVAConstants.Status;
import iaik.esi.sva.SVAConstants.SubStatus;
import iaik.esi.sva.TestPki;
import iaik.esi.sva.TestSignature;
import iaik.esi.sva.validation.ValidationFactory.Validation;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class LongTermValidationTest {

	/**
	 * 2026-02-01 lies after the default signing time of 2026-01-15 and before NOW.
	 */
	private static final Date ARCHIVE_STAMP = TestPki.at("2026-02-01T00:00:00Z");

	@AfterEach
	void restorePolicy() {
		TestPki.configure();
	}

	private static TestSignature archived(Date stamp) throws Exception {
		TestSignature signature = new TestSignature();
		signature.archiveStamps.add(stamp);
		return signature;
	}

	@Test
	void signerRevokedAfterTrustedArchiveTimeStampPasses() throws Exception {
		// Revocation on 2026-03-01 comes after the archive stamp of 2026-02-01, which proves the
		// signature existed while the signer was still valid.
		Date revoked = TestPki.at("2026-03-01T00:00:00Z");

		ValidationReport report = TestPki.validate(Validation.LONG_TERM, archived(ARCHIVE_STAMP).revokedAt(revoked).data());

		assertEquals(Status.TOTAL_PASSED, report.getStatus());
		// The past certificate step reports the revocation date as its attachment.
		assertEquals(revoked, report.getSpecificResult("Past X509 Validation").getAttachment());
	}

	@Test
	void signerRevokedBeforeTheArchiveTimeStampStaysRevokedNoPoe() throws Exception {
		// Revocation on 2026-01-20 precedes the only archive stamp, so no proof predates it.
		ValidationReport report = TestPki.validate(Validation.LONG_TERM,
				archived(ARCHIVE_STAMP).revokedAt(TestPki.at("2026-01-20T00:00:00Z")).data());

		assertEquals(Status.INDETERMINATE, report.getStatus());
		assertEquals(SubStatus.REVOKED_NO_POE, report.getSubStatus());
	}

	@Test
	void signerRevokedInTheAltdpCrlOnlyStaysRevokedNoPoe() throws Exception {
		// The overwritten CRL lists only this signer's serial, which no other test's signer
		// shares; the signature carries no CRL and no archive stamp, so the altdp lookup alone
		// finds the revocation and nothing proves an earlier existence.
		TestSignature signature = new TestSignature();
		// the sub CA's CRL named by the altdp file now also lists this signer
		Files.write(TestPki.DIR.resolve("crl/" + TestPki.SUB.getSerialNumber() + ".crl"), TestPki.crl(TestPki.SUB,
				TestPki.SUB_KEYS.getPrivate(), signature.cert, TestPki.at("2026-03-01T00:00:00Z")).toByteArray());

		ValidationReport report = TestPki.validate(Validation.LONG_TERM, signature.data());

		assertEquals(Status.INDETERMINATE, report.getStatus());
		assertEquals(SubStatus.REVOKED_NO_POE, report.getSubStatus());
	}

	@Test
	void archiveTimeStampsAfterOneWithTooShortKeyAreDeleted() throws Exception {
		// Time stamp keys must have at least 2048 bits; both archive stamps come from a 1024-bit
		// TSA, so once they are dropped, no proof predates the revocation on 2026-03-01.
		ValidationFactory.getConfigurationMap().put(PolicyConfiguration.TST_KEY_LENGTH_CONSTRAINTS, "{rsa,2048,2020-01-01}");
		TestSignature signature = archived(ARCHIVE_STAMP).revokedAt(TestPki.at("2026-03-01T00:00:00Z"));
		signature.archiveStamps.add(TestPki.at("2026-02-15T00:00:00Z"));
		// The TSA key and certificate are replaced together so the tokens still verify under the
		// weak certificate.
		signature.tsaKeys = TestPki.rsa(1024);
		signature.tsa = TestPki.issue("Weak TSA", signature.tsaKeys.getPublic(), TestPki.TSA_ROOT, TestPki.TSA_ROOT_KEYS.getPrivate(),
				TestPki.FROM, TestPki.UNTIL, false, KeyUsage.digitalSignature, KeyPurposeId.id_kp_timeStamping);

		ValidationReport report = TestPki.validate(Validation.LONG_TERM, signature.data());

		assertEquals(SubStatus.REVOKED_NO_POE, report.getSubStatus());
	}

	@Test
	void expiredSignerWithoutProofMappedToInvalidFails() throws Exception {
		// The signer expires on 2026-04-01, before NOW, with no archive stamp; the mapping turns
		// the resulting OUT_OF_BOUNDS_NO_POE into a failure.
		ValidationFactory.setLibraryConfiguration(new LibraryConfiguration(
				TestPki.settingsWith("invalid-mapping.properties", "indicationmapping={OUT_OF_BOUNDS_NO_POE,INVALID}\n")));
		TestSignature signature = new TestSignature();
		signature.cert = TestPki.signer(signature.keys, TestPki.FROM, TestPki.at("2026-04-01T00:00:00Z"));

		ValidationReport report = TestPki.validate(Validation.LONG_TERM, signature.data());

		assertEquals(Status.TOTAL_FAILED, report.getStatus());
		assertEquals(SubStatus.OUT_OF_BOUNDS_NO_POE, report.getSubStatus());
	}

	@Test
	void expiredSignerWithArchiveTimeStampBeforeNotAfterPasses() throws Exception {
		// The archive stamp of 2026-02-01 precedes the signer's expiry on 2026-04-01, so the whole
		// validation passes even though the time step still reports OUT_OF_BOUNDS_NO_POE.
		TestSignature signature = archived(ARCHIVE_STAMP);
		signature.cert = TestPki.signer(signature.keys, TestPki.FROM, TestPki.at("2026-04-01T00:00:00Z"));

		ValidationReport report = TestPki.validate(Validation.LONG_TERM, signature.data());

		assertEquals(SubStatus.OUT_OF_BOUNDS_NO_POE, report.getSpecificResult("Signature with time validation").getSubStatus());
		assertEquals(Status.TOTAL_PASSED, report.getStatus());
	}

	@Test
	void forbiddenHashAlgorithmIsAcceptedAtArchiveTimeBeforeTheCutOffOnly() throws Exception {
		// With a cut-off of 2026-03-01, only the stamp of 2026-02-01 proves the SHA-1 signature
		// existed before SHA-1 was forbidden; the stamp of 2026-04-01 comes too late.
		ValidationFactory.getConfigurationMap().put(PolicyConfiguration.FORBIDDEN_HASH_ALGS, "{sha1,2026-03-01}");
		TestSignature before = archived(ARCHIVE_STAMP);
		before.algorithm = "SHA1withRSA";
		TestSignature after = archived(TestPki.at("2026-04-01T00:00:00Z"));
		after.algorithm = "SHA1withRSA";

		assertEquals(Status.TOTAL_PASSED, TestPki.validate(Validation.LONG_TERM, before.data()).getStatus());
		assertEquals(SubStatus.CRYPTO_CONSTRAINTS_FAILURE_NO_POE,
				TestPki.validate(Validation.LONG_TERM, after.data()).getSubStatus());
	}

	@Test
	void xmlReportHoldsStatusSubIndicationDetailsAndFailingTrace() throws Exception {
		// This is the same revocation-before-stamp case as above, so the report is REVOKED_NO_POE.
		ValidationReport report = TestPki.validate(Validation.LONG_TERM,
				archived(ARCHIVE_STAMP).revokedAt(TestPki.at("2026-01-20T00:00:00Z")).data());
		File file = TestPki.DIR.resolve("report.xml").toFile();

		// The file sits in the shared temporary test directory.
		report.toXMLFile(file);

		// The root element is named after the main status, and the failing trace records the
		// sub-indication on the LONG_TERM element's indication attribute.
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		assertEquals("INDETERMINATE", root.getTagName());
		assertEquals("REVOKED_NO_POE", root.getElementsByTagName("SUBINDICATION").item(0).getTextContent());
		Element details = (Element) root.getElementsByTagName("DetailedReport").item(0);
		assertNotNull(details.getElementsByTagName("PastX509Validation").item(0));
		Element trace = (Element) root.getElementsByTagName("FailingTrace").item(0);
		assertEquals("REVOKED_NO_POE", ((Element) trace.getElementsByTagName("LONG_TERM").item(0)).getAttribute("indication"));
	}
}
