package iaik.esi.sva;

import iaik.esi.sva.validation.ValidationData;
import iaik.esi.sva.validation.ValidationFactory;
import iaik.esi.sva.validation.ValidationObject;
import iaik.esi.sva.validation.ValidationReport;
import iaik.esi.sva.util.SpecificTimeStrategy;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.time.Instant;
import java.util.Date;
import java.util.HexFormat;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * The test PKI, made once per JVM (the PKI module is configured once): a root CA (trust anchor)
 * with a sub CA in the cert store, a time-stamp authority under its own root, CRLs of all three
 * CAs named in the alternative distribution point file, and the settings file used as policy and
 * library configuration. Validations run at the fixed time {@link #NOW}.
 */
public final class TestPki {

	public static final Date NOW = at("2026-06-01T12:00:00Z");
	public static final Date FROM = at("2025-01-01T00:00:00Z");
	public static final Date UNTIL = at("2040-01-01T00:00:00Z");
	public static final int SIGNER_USAGE = KeyUsage.digitalSignature | KeyUsage.nonRepudiation;

	public static final Path DIR;
	public static final File SETTINGS;
	public static final KeyPair ROOT_KEYS = rsa(2048), SUB_KEYS = rsa(2048), TSA_ROOT_KEYS = rsa(2048), TSA_KEYS = rsa(2048);
	public static final X509CertificateHolder ROOT, SUB, TSA_ROOT, TSA;
	private static final AtomicLong SERIAL = new AtomicLong(100);

	static {
		try {
			DIR = Files.createTempDirectory("sva-test");
			ROOT = issue("Test Root CA", ROOT_KEYS.getPublic(), null, ROOT_KEYS.getPrivate(), FROM, UNTIL, true, 0, null);
			SUB = issue("Test Sub CA", SUB_KEYS.getPublic(), ROOT, ROOT_KEYS.getPrivate(), FROM, UNTIL, true, 0, null);
			TSA_ROOT = issue("Test TSA Root", TSA_ROOT_KEYS.getPublic(), null, TSA_ROOT_KEYS.getPrivate(), FROM, UNTIL, true, 0, null);
			TSA = issue("Test TSA", TSA_KEYS.getPublic(), TSA_ROOT, TSA_ROOT_KEYS.getPrivate(), FROM, UNTIL, false,
					KeyUsage.digitalSignature, KeyPurposeId.id_kp_timeStamping);
			write("trust/root.der", ROOT.getEncoded());
			write("certroot/certstore/sub.der", SUB.getEncoded());
			write("tsttrust/tsaroot.der", TSA_ROOT.getEncoded());
			StringBuilder altdp = new StringBuilder();
			for (Object[] ca : new Object[][] {{ROOT, ROOT_KEYS}, {SUB, SUB_KEYS}, {TSA_ROOT, TSA_ROOT_KEYS}}) {
				X509CertificateHolder cert = (X509CertificateHolder) ca[0];
				Path crl = write("crl/" + cert.getSerialNumber() + ".crl", crl(cert, ((KeyPair) ca[1]).getPrivate()).toByteArray());
				altdp.append(sha1(cert.getEncoded())).append('=').append(crl.toString().replace('\\', '/')).append('\n');
			}
			write("altdp.properties", altdp.toString().getBytes());
			SETTINGS = write("settings.properties", ("certroot=" + DIR.resolve("certroot") + "\n"
					+ "trustanchorloc=" + DIR.resolve("trust") + "\n"
					+ "tsttrustanchorloc=" + DIR.resolve("tsttrust") + "\n"
					+ "altdp=" + DIR.resolve("altdp.properties") + "\n"
					+ "keyusage={0,1}\n").replace('\\', '/').getBytes()).toFile();
			configure();
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private TestPki() {
	}

	/** Sets the test settings file as policy and library configuration. */
	public static void configure() {
		ValidationFactory.setConfigFilePath(SETTINGS.getPath());
		ValidationFactory.setLibraryConfiguration(new LibraryConfiguration(SETTINGS));
	}

	public static Date at(String instant) {
		return Date.from(Instant.parse(instant));
	}

	public static KeyPair rsa(int bits) {
		try {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(bits);
			return g.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Issues a certificate; without an issuer it is self-signed. keyUsage 0 on a CA gives keyCertSign and cRLSign. */
	public static X509CertificateHolder issue(String cn, PublicKey key, X509CertificateHolder issuer, PrivateKey issuerKey,
			Date from, Date to, boolean ca, int keyUsage, KeyPurposeId purpose) throws Exception {
		X500Name subject = new X500Name("CN=" + cn + ",O=SVA Test");
		JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(issuer == null ? subject : issuer.getSubject(),
				BigInteger.valueOf(SERIAL.incrementAndGet()), from, to, subject, key);
		b.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
		b.addExtension(Extension.keyUsage, true, new KeyUsage(ca && keyUsage == 0 ? KeyUsage.keyCertSign | KeyUsage.cRLSign : keyUsage));
		if (purpose != null) {
			b.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(purpose));
		}
		return b.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey));
	}

	/** A signer certificate under the sub CA. */
	public static X509CertificateHolder signer(KeyPair keys, Date from, Date to) throws Exception {
		return issue("Signer " + SERIAL.get(), keys.getPublic(), SUB, SUB_KEYS.getPrivate(), from, to, false, SIGNER_USAGE, null);
	}

	/** A CRL of the issuer, valid from 2026-01-01 until 2039, revoking each given certificate at its date. */
	public static X509CRL crl(X509CertificateHolder issuer, PrivateKey key, Object... revokedCertAndDate) throws Exception {
		return crlUntil(at("2039-01-01T00:00:00Z"), issuer, key, revokedCertAndDate);
	}

	/** A CRL of the issuer, valid from 2026-01-01 until nextUpdate, revoking each given certificate at its date. */
	public static X509CRL crlUntil(Date nextUpdate, X509CertificateHolder issuer, PrivateKey key, Object... revokedCertAndDate)
			throws Exception {
		X509v2CRLBuilder b = new X509v2CRLBuilder(issuer.getSubject(), at("2026-01-01T00:00:00Z"));
		b.setNextUpdate(nextUpdate);
		for (int i = 0; i < revokedCertAndDate.length; i += 2) {
			b.addCRLEntry(((X509CertificateHolder) revokedCertAndDate[i]).getSerialNumber(), (Date) revokedCertAndDate[i + 1],
					CRLReason.keyCompromise);
		}
		return new X509CRL(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(key)).getEncoded());
	}

	/** A copy of the settings file, with lines added, in the test directory. */
	public static File settingsWith(String name, String lines) throws Exception {
		return write(name, (Files.readString(SETTINGS.toPath()) + lines).getBytes()).toFile();
	}

	public static X509Certificate iaik(X509CertificateHolder holder) throws Exception {
		return new X509Certificate(holder.getEncoded());
	}

	/** Runs a validation at {@link #NOW}. */
	public static ValidationReport validate(ValidationFactory.Validation type, ValidationData data) throws Exception {
		ValidationObject validation = ValidationFactory.getValidation(type);
		validation.setTimeStrategy(new SpecificTimeStrategy(NOW));
		ValidationReport report = new ValidationReport(type.toString());
		validation.validate(data, report);
		return report;
	}

	private static Path write(String name, byte[] content) throws Exception {
		Path p = DIR.resolve(name);
		Files.createDirectories(p.getParent());
		return Files.write(p, content);
	}

	private static String sha1(byte[] data) throws Exception {
		return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(data));
	}
}
