/*
 * Checks validation of signatures that carry a signature time stamp, comparing the BASIC and ADEST
 * levels. Each test starts from stamped(), adjusts revocation date, CRLs, time-stamp authority,
 * signing time, content stamps or algorithm, and runs TestPki.validate on the signature's data.
 * Two tests change the policy through ValidationFactory's configuration map, and TestPki.configure
 * runs after every test. The expectations show the stamp time serving as best signature time: a
 * revocation, a CRL's next update or a hash cut-off that falls after it no longer fails an ADEST
 * validation, while one before it still does.
 */
package iaik.esi.sva.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import iaik.esi.sva.PolicyConfiguration;
import iaik.esi.sva.SVAConstants.Status;
import iaik.esi.sva.SVAConstants.SubStatus;
import iaik.esi.sva.TestPki;
import iaik.esi.sva.TestSignature;
import iaik.esi.sva.validation.ValidationFactory.Validation;

import java.util.Date;

import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SignatureWithTimeValidationTest {

	/**
	 * Time of the single signature time stamp that stamped() adds; every date in the tests below
	 * is placed before or after it.
	 */
	private static final Date STAMP = TestPki.at("2026-02-01T00:00:00Z");

	/**
	 * Runs after every test, since the delay and hash algorithm tests put entries into the map
	 * from ValidationFactory.getConfigurationMap.
	 */
	@AfterEach
	void restorePolicy() {
		TestPki.configure();
	}

	/**
	 * A new TestSignature on each call with the one stamp at STAMP; tests chain revokedAt or set
	 * fields on it before calling data().
	 */
	private static TestSignature stamped() throws Exception {
		TestSignature signature = new TestSignature();
		signature.signatureStamps.add(STAMP);
		return signature;
	}

	@Test
	void trustedSignatureTimeStampGivesTheBestSignatureTime() throws Exception {
		ValidationReport report = TestPki.validate(Validation.ADEST, stamped().data());

		assertEquals(Status.TOTAL_PASSED, report.getStatus());
		// The attachment is the best signature time, which the test expects to be exactly the
		// stamp time.
		assertEquals(STAMP, report.getAttachment());
	}

	@Test
	void signerRevokedAfterTheTimeStampPassesAndBeforeItStaysRevokedNoPoe() throws Exception {
		// Two revocation dates: 2026-03-01 is a month after the stamp of 2026-02-01 and is
		// expected to pass, while 2026-01-20 precedes it and keeps REVOKED_NO_POE.
		ValidationReport after = TestPki.validate(Validation.ADEST,
				stamped().revokedAt(TestPki.at("2026-03-01T00:00:00Z")).data());
		ValidationReport before = TestPki.validate(Validation.ADEST,
				stamped().revokedAt(TestPki.at("2026-01-20T00:00:00Z")).data());

		assertEquals(Status.TOTAL_PASSED, after.getStatus());
		assertEquals(SubStatus.REVOKED_NO_POE, before.getSubStatus());
	}

	@Test
	void revocationDataStaleAtTheValidationTimeIsFreshAtTheBestSignatureTime() throws Exception {
		TestSignature signature = stamped();
		// a CRL of the sub CA whose next update lies between the time stamp and the validation time
		signature.crls.add(TestPki.crlUntil(TestPki.at("2026-03-01T00:00:00Z"), TestPki.SUB, TestPki.SUB_KEYS.getPrivate()));

		// Same data twice: BASIC is expected to stop at TRY_LATER, while ADEST, judging the CRL at
		// the stamp of 2026-02-01, before its next update, is expected to pass.
		assertEquals(SubStatus.TRY_LATER, TestPki.validate(Validation.BASIC, signature.data()).getSubStatus());
		assertEquals(Status.TOTAL_PASSED, TestPki.validate(Validation.ADEST, signature.data()).getStatus());
	}

	@Test
	void timeStampOfUntrustedAuthorityLeavesTheBasicResult() throws Exception {
		TestSignature signature = stamped().revokedAt(TestPki.at("2026-03-01T00:00:00Z"));
		// The TSA key pair and certificate are replaced by a self-issued one (no issuer, signed
		// with its own key), so the stamp no longer comes from a known authority.
		signature.tsaKeys = TestPki.rsa(2048);
		signature.tsa = TestPki.issue("Untrusted TSA", signature.tsaKeys.getPublic(), null, signature.tsaKeys.getPrivate(),
				TestPki.FROM, TestPki.UNTIL, false, KeyUsage.digitalSignature,
				KeyPurposeId.id_kp_timeStamping);

		ValidationReport report = TestPki.validate(Validation.ADEST, signature.data());

		// With that stamp unused, the expected result is the stamp-less one: REVOKED_NO_POE, with
		// TestPki.NOW rather than STAMP as attachment.
		assertEquals(SubStatus.REVOKED_NO_POE, report.getSubStatus());
		assertEquals(TestPki.NOW, report.getAttachment());
	}

	@Test
	void exceededTimeStampDelayFailsTheSignatureConstraints() throws Exception {
		// The claimed signing time of 2026-01-30T23:00Z lies 25 hours before the stamp at
		// 2026-02-01T00:00Z, a gap the test expects to exceed the TIME_STAMP_DELAY value of 24.
		ValidationFactory.getConfigurationMap().put(PolicyConfiguration.TIME_STAMP_DELAY, "24");
		TestSignature signature = stamped();
		signature.signingTime = TestPki.at("2026-01-30T23:00:00Z");

		ValidationReport report = TestPki.validate(Validation.ADEST, signature.data());

		assertEquals(Status.TOTAL_FAILED, report.getStatus());
		assertEquals(SubStatus.SIG_CONSTRAINTS_FAILURE, report.getSubStatus());
	}

	@Test
	void contentTimeStampAfterSignatureTimeStampIsOrderFailure() throws Exception {
		TestSignature signature = stamped();
		// The content stamp of 2026-02-02 comes a day after the signature stamp, which the test
		// expects to be reported as a wrong order.
		signature.contentStamps.add(TestPki.at("2026-02-02T00:00:00Z"));

		ValidationReport report = TestPki.validate(Validation.ADEST, signature.data());

		assertEquals(SubStatus.TIMESTAMP_ORDER_FAILURE, report.getSubStatus());
	}

	@Test
	void forbiddenHashAlgorithmWithCutOffAfterTheBestSignatureTimePasses() throws Exception {
		// The SHA-1 cut-off of 2026-03-01 lies after the stamp, so the nested basic report keeps
		// the crypto failure while the overall ADEST status passes.
		ValidationFactory.getConfigurationMap().put(PolicyConfiguration.FORBIDDEN_HASH_ALGS, "{sha1,2026-03-01}");
		TestSignature signature = stamped();
		signature.algorithm = "SHA1withRSA";

		ValidationReport report = TestPki.validate(Validation.ADEST, signature.data());

		assertEquals(SubStatus.CRYPTO_CONSTRAINTS_FAILURE_NO_POE, report.getSpecificResult("basic report").getSubStatus());
		assertEquals(Status.TOTAL_PASSED, report.getStatus());
	}

	@Test
	void forbiddenHashAlgorithmAtTheBestSignatureTimeEndsTheValidation() throws Exception {
		// Here the cut-off of 2016-01-01 is earlier than the stamp; the revocation on 2026-03-01
		// comes after the stamp and passes on its own (see the second test), so the INDETERMINATE
		// result is due to the hash algorithm.
		ValidationFactory.getConfigurationMap().put(PolicyConfiguration.FORBIDDEN_HASH_ALGS, "{sha1,2016-01-01}");
		TestSignature signature = stamped().revokedAt(TestPki.at("2026-03-01T00:00:00Z"));
		signature.algorithm = "SHA1withRSA";

		ValidationReport report = TestPki.validate(Validation.ADEST, signature.data());

		assertEquals(Status.INDETERMINATE, report.getStatus());
		assertEquals(SubStatus.CRYPTO_CONSTRAINTS_FAILURE_NO_POE, report.getSubStatus());
	}
}
