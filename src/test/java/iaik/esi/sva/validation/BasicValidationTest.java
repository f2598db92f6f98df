/*
 * Runs BASIC validations at TestPki.NOW on signatures from TestSignature and checks the report's
 * status and sub-status. The cases cover a good signature, a changed detached document, a signing
 * certificate reference with the wrong digest, hash and key length limits set in the shared policy
 * map, and a signer revoked or expired before a content time stamp. Tests that edit the shared map
 * rely on the after-each hook to set the settings again.
 */
package iaik.esi.sva.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import iaik.esi.sva.PolicyConfiguration;
import iaik.esi.sva.SVAConstants.Status;
import iaik.esi.sva.SVAConstants.SubStatus;
import iaik.esi.sva.TestPki;
import iaik.esi.sva.TestSignature;
import iaik.esi.sva.validation.ValidationFactory.Validation;

import java.text.SimpleDateFormat;

import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class BasicValidationTest {

	@AfterEach
	void restorePolicy() {
		// Several tests edit the shared policy map, and configure sets the test settings file
		// again after each of them.
		TestPki.configure();
	}

	@Test
	void goodSignaturePasses() throws Exception {
		ValidationReport report = TestPki.validate(Validation.BASIC, new TestSignature().data());

		assertEquals(Status.TOTAL_PASSED, report.getStatus());
		assertEquals(SubStatus.SUCCESS, report.getSubStatus());
	}

	@Test
	void changedSignedDataIsHashFailure() throws Exception {
		TestSignature signature = new TestSignature();
		// The signature still covers CONTENT, so the digest of these bytes does not match the
		// signed message digest.
		signature.detachedContent = "A changed document".getBytes();

		ValidationReport report = TestPki.validate(Validation.BASIC, signature.data());

		assertEquals(Status.TOTAL_FAILED, report.getStatus());
		assertEquals(SubStatus.HASH_FAILURE, report.getSubStatus());
	}

	@Test
	void signerCertificateDigestMismatchFindsNoSigningCertificate() throws Exception {
		TestSignature signature = new TestSignature();
		// The ESS digest is of the sub CA certificate, while issuer and serial still name the
		// signer.
		signature.referencedCert = TestPki.SUB;

		ValidationReport report = TestPki.validate(Validation.BASIC, signature.data());

		assertEquals(SubStatus.NO_SIGNING_CERTIFICATE_FOUND, report.getSubStatus());
	}

	@Test
	void forbiddenHashAlgorithmFailsTheCryptographicConstraints() throws Exception {
		// SHA-1 is forbidden from 2026-03-01; NOW is 2026-06-01 and the signature has no time
		// stamp proving an earlier time, hence the NO_POE sub-status.
		ValidationFactory.getConfigurationMap().put(PolicyConfiguration.FORBIDDEN_HASH_ALGS, "{sha1,2026-03-01}");
		TestSignature signature = new TestSignature();
		signature.algorithm = "SHA1withRSA";

		ValidationReport report = TestPki.validate(Validation.BASIC, signature.data());

		assertEquals(SubStatus.CRYPTO_CONSTRAINTS_FAILURE_NO_POE, report.getSubStatus());
		// The attachment of the cryptographic step is the cut-off date from the policy.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2026-03-01"),
				report.getSpecificResult("Cryptographic constraints").getAttachment());
	}

	@Test
	void keyShorterThanTheMinimumLengthFailsTheCryptographicConstraints() throws Exception {
		TestSignature signature = new TestSignature();
		ValidationFactory.getConfigurationMap().put(PolicyConfiguration.KEY_LENGTH_CONSTRAINTS, "{rsa,2049,2020-01-01}");
		// A minimum of 2049 bits rejects the 2048-bit signer key, while a minimum of 2048 accepts
		// it, so the minimum itself is allowed.
		assertEquals(SubStatus.CRYPTO_CONSTRAINTS_FAILURE_NO_POE, TestPki.validate(Validation.BASIC, signature.data()).getSubStatus());

		ValidationFactory.getConfigurationMap().put(PolicyConfiguration.KEY_LENGTH_CONSTRAINTS, "{rsa,2048,2020-01-01}");
		assertEquals(Status.TOTAL_PASSED, TestPki.validate(Validation.BASIC, signature.data()).getStatus());
	}

	@Test
	void signerRevokedBeforeTrustedContentTimeStampIsRevoked() throws Exception {
		// Revoked on 2026-02-01, and the content stamp of 2026-03-01 shows the signature was made
		// after that, so the result is REVOKED rather than indeterminate.
		TestSignature signature = new TestSignature().revokedAt(TestPki.at("2026-02-01T00:00:00Z"));
		signature.contentStamps.add(TestPki.at("2026-03-01T00:00:00Z"));
		// a TSA certificate valid at the validation time, expired before the day the test runs
		signature.tsa = TestPki.issue("Short TSA", signature.tsaKeys.getPublic(), TestPki.TSA_ROOT,
				TestPki.TSA_ROOT_KEYS.getPrivate(), TestPki.FROM, TestPki.at("2026-09-01T00:00:00Z"), false,
				KeyUsage.digitalSignature, KeyPurposeId.id_kp_timeStamping);

		ValidationReport report = TestPki.validate(Validation.BASIC, signature.data());
		assertEquals(Status.TOTAL_FAILED, report.getStatus());
		assertEquals(SubStatus.REVOKED, report.getSubStatus());
	}

	@Test
	void expiredSignerBeforeTrustedContentTimeStampIsExpired() throws Exception {
		TestSignature signature = new TestSignature();
		// The signer expires on 2026-02-01, before the content stamp of 2026-03-01, so the
		// signature must have been made with an expired certificate.
		signature.cert = TestPki.signer(signature.keys, TestPki.FROM, TestPki.at("2026-02-01T00:00:00Z"));
		signature.contentStamps.add(TestPki.at("2026-03-01T00:00:00Z"));

		ValidationReport report = TestPki.validate(Validation.BASIC, signature.data());

		assertEquals(SubStatus.EXPIRED, report.getSubStatus());
	}
}
