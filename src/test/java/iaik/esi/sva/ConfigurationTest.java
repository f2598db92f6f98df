/*
 * Checks how the library configuration steers validation results: an indication mapping turns a
 * sub-indication into a chosen main status, a missing configuration yields an indeterminate
 * report, the default policy loads from a class path whose folder name holds a space, and a
 * configuration read from a stream validates a good certificate. Tests that replace the
 * configuration in ValidationFactory rely on the after-each hook to set the shared test settings
 * again.
 */
package iaik.esi.sva;

import static org.junit.jupiter.api.Assertions.assertEquals;

import iaik.ades.AdESSignature;
import iaik.esi.sva.SVAConstants.Status;
import iaik.esi.sva.SVAConstants.SubStatus;
import iaik.esi.sva.validation.ValidationData;
import iaik.esi.sva.validation.ValidationFactory.Validation;
import iaik.esi.sva.validation.ValidationFactory;
import iaik.esi.sva.validation.ValidationReport;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.bouncycastle.cert.X509CertificateHolder;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ConfigurationTest {

	@BeforeAll
	static void makeTestPki() {
		// before a test drops the library configuration that the test PKI sets
		TestPki.configure();
	}

	/**
	 * ValidationFactory holds the configuration statically, so a null or mapped configuration left
	 * by one test would change the results of every test run after it.
	 */
	@AfterEach
	void restore() {
		TestPki.configure();
	}

	@Test
	void indicationMappingOfTheLibraryConfigurationSetsTheMainIndication() throws Exception {
		// The mapping file is the shared settings plus one indicationmapping line that maps
		// NO_CERTIFICATE_CHAIN_FOUND to INVALID.
		ValidationFactory.setLibraryConfiguration(new LibraryConfiguration(
				TestPki.settingsWith("mapping.properties", "indicationmapping={NO_CERTIFICATE_CHAIN_FOUND,INVALID}\n")));

		// A self-signed CA that reuses the sub CA's key pair but is neither a trust anchor nor in
		// the cert store.
		X509CertificateHolder unknownCa = TestPki.issue("Unknown CA", TestPki.SUB_KEYS.getPublic(), null,
				TestPki.SUB_KEYS.getPrivate(), TestPki.FROM, TestPki.UNTIL, true, 0, null);
		// The orphan names the unknown CA as issuer, so chain building cannot reach the test root.
		X509CertificateHolder cert = TestPki.issue("Orphan", TestPki.rsa(2048).getPublic(), unknownCa,
				TestPki.SUB_KEYS.getPrivate(), TestPki.FROM, TestPki.UNTIL, false, TestPki.SIGNER_USAGE, null);
		ValidationReport report = TestPki.validate(Validation.X509, new ValidationData(TestPki.iaik(cert)));

		// The sub-indication stays as found; only the main status comes from the mapping.
		assertEquals(SubStatus.NO_CERTIFICATE_CHAIN_FOUND, report.getSubStatus());
		assertEquals(Status.INVALID, report.getStatus());
	}

	@Test
	void withoutLibraryConfigurationTheValidationReportsInvalidConfiguration() throws Exception {
		ValidationFactory.setLibraryConfiguration(null);

		// A null signature suffices, because the test expects the report to come from the step
		// named "Configuration".
		ValidationReport report = TestPki.validate(Validation.BASIC, new ValidationData((AdESSignature) null));

		assertEquals(Status.INDETERMINATE, report.getStatus());
		assertEquals(SubStatus.INVALID_SVA_CONFIGURATION, report.getSubStatus());
		assertEquals(SubStatus.INVALID_SVA_CONFIGURATION, report.getSpecificResult("Configuration").getSubStatus());
	}

	@Test
	void defaultPolicyIsReadFromTheClassPathInAFolderWithASpace() throws Exception {
		// Path.of needs a file URI here, and Files.walk then needs the compiled main classes to be
		// a directory.
		Path classes = Path.of(Configuration.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		// toUri percent-encodes the space, which is the case this test covers.
		Path copy = TestPki.DIR.resolve("with space");
		try (Stream<Path> files = Files.walk(classes)) {
			// Files.walk yields each directory before its contents, and Files.copy on a directory
			// creates an empty one, so every target folder exists before its files are copied.
			for (Path file : (Iterable<Path>) files::iterator) {
				Files.copy(file, copy.resolve(classes.relativize(file).toString()));
			}
		}

		// A null parent leaves only the bootstrap loader, so Configuration and its resources come
		// from the copy, not from the test's class path.
		try (URLClassLoader loader = new URLClassLoader(new URL[] {copy.toUri().toURL()}, null)) {
			// The loaded class differs from the test's Configuration and cannot be cast, so it is
			// called by reflection; the null File is the case expected to fall back to the default
			// policy.
			Object policy = loader.loadClass(Configuration.class.getName()).getConstructor(File.class).newInstance((File) null);
			assertEquals("0", policy.getClass().getMethod("getConfigurationParameter", String.class).invoke(policy, "timestampdelay"));
		}
	}

	@Test
	void libraryConfigurationFromStreamMapsWithTheDefaultIndications() throws Exception {
		// The stream is closed right after construction, so the configuration must have read all
		// it needs by then.
		try (FileInputStream in = new FileInputStream(TestPki.SETTINGS)) {
			ValidationFactory.setLibraryConfiguration(new LibraryConfiguration(in));
		}

		// The signer is under the sub CA and valid from FROM to UNTIL, so it is valid at NOW; this
		// file has no indication mapping.
		ValidationReport report = TestPki.validate(Validation.X509,
				new ValidationData(TestPki.iaik(TestPki.signer(TestPki.rsa(2048), TestPki.FROM, TestPki.UNTIL))));

		assertEquals(Status.SUCCESS, report.getStatus());
	}
}
