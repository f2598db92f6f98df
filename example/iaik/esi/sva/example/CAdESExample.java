/*
 * Command-line driver that checks its arguments, loads one settings file as both policy and
 * library configuration, and builds ValidationData from either a certificate (X509 mode) or a CMS
 * signature. It then runs the chosen ValidationObject, prints the report and tries to write it as
 * XML. It exits with 0 on a passing status, 1 on any other status and 2 on a usage error. The
 * nested CAdESSignature parses certificates, CRLs, the ESS signing-certificate reference and the
 * content and signature time stamps once, in its constructor. The validator's later calls read
 * those fields, and time stamps are matched by object identity, so the validator must hand back
 * the very TimeStamp objects it received.
 */
package iaik.esi.sva.example;

import iaik.ades.AdESSignature;
import iaik.ades.CertificateValidationData;
import iaik.ades.CertificateValidationDataImpl;
import iaik.ades.POEFormatImpl;
import iaik.ades.POEType;
import iaik.ades.RevocationDataImpl;
import iaik.ades.TimeStamp;
import iaik.ades.TimeStampImpl;
import iaik.ades.TimeStamps;
import iaik.esi.sva.LibraryConfiguration;
import iaik.esi.sva.SVAConstants;
import iaik.esi.sva.exception.CryptoVerification.NoSignedObjectFoundException;
import iaik.esi.sva.exception.CryptoVerification.ObjectIntegrityCheckFailedException;
import iaik.esi.sva.exception.CryptoVerification.SignatureNotVerifiedException;
import iaik.esi.sva.exception.SignersCertId.DigestVerificationFailedException;
import iaik.esi.sva.exception.SignersCertId.IssuerSerialNotMatchingException;
import iaik.esi.sva.exception.SignersCertId.NoCertDigestIncludedException;
import iaik.esi.sva.exception.SignersCertId.NoIssuerSerialFoundException;
import iaik.esi.sva.exception.SignersCertId.NoSignerCertFoundException;
import iaik.esi.sva.exception.TSTCryptoVerification.HashFailureException;
import iaik.esi.sva.exception.TSTCryptoVerification.SigCryptoFailureException;
import iaik.esi.sva.util.SpecificTimeStrategy;
import iaik.esi.sva.validation.POEContainer;
import iaik.esi.sva.validation.TSTValidationReport;
import iaik.esi.sva.validation.ValidationData;
import iaik.esi.sva.validation.ValidationFactory;
import iaik.esi.sva.validation.ValidationObject;
import iaik.esi.sva.validation.ValidationReport;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.ess.ESSCertID;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.SigningCertificate;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.IssuerSerial;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignerDigestMismatchException;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPValidationException;
import org.bouncycastle.tsp.TimeStampToken;

/**
 * The library's caller: reads a CMS / CAdES signature, wraps it in an
 * {@link AdESSignature} and runs the validation named on the command line.
 *
 * <pre>
 * MODE SETTINGS INPUT [-content FILE] [-time yyyy-MM-dd'T'HH:mm:ss] [-xml FILE]
 * </pre>
 *
 * MODE is BASIC, ADEST, LONG_TERM or X509; SETTINGS is one properties file used both as policy and
 * as library configuration; INPUT is the .p7s file (with -content for a detached signature), or a
 * certificate file for X509; -time is the validation time (local time), -xml the XML report
 * (default report.xml).
 */
public class CAdESExample {

	/**
	 * Printed to standard error by usage(), which then exits with status 2.
	 */
	static final String USAGE = "usage: CAdESExample MODE SETTINGS INPUT [-content FILE]"
			+ " [-time yyyy-MM-dd'T'HH:mm:ss] [-xml FILE]\n"
			+ "  MODE     BASIC | ADEST | LONG_TERM | X509\n"
			+ "  SETTINGS properties file, used as policy and as library configuration\n"
			+ "  INPUT    CMS / CAdES signature (.p7s, DER), or a certificate file for X509\n"
			+ "  -content the signed content of a detached signature\n"
			+ "  -time    validation time (local time), default now\n"
			+ "  -xml     XML report file, default report.xml";

	public static void main(String[] args) throws Exception {
		if (args.length < 3) usage(null);
		String content = null, time = null, xml = "report.xml";
		// Options start after the three positional arguments and may come in any order; each
		// option takes the next argument as its value through ++i.
		for (int i = 3; i < args.length; i++) {
			// usage() exits the JVM, so the switch never runs for an option that has no value
			// after it.
			if (i + 1 >= args.length) usage("missing value for " + args[i]);
			switch (args[i]) {
			case "-content": content = args[++i]; break;
			case "-time": time = args[++i]; break;
			case "-xml": xml = args[++i]; break;
			default: usage("unknown option " + args[i]);
			}
		}
		ValidationFactory.Validation mode = null;
		try {
			// Upper-casing lets "basic" or "Basic" select BASIC; any name that is not a constant
			// of ValidationFactory.Validation throws, and usage() then exits.
			mode = ValidationFactory.Validation.valueOf(args[0].toUpperCase());
		} catch (IllegalArgumentException e) {
			usage("unknown mode " + args[0]);
		}
		Date at = null;
		if (time != null) {
			try {
				// SimpleDateFormat parses in the JVM's default time zone and is lenient by
				// default, so out-of-range fields roll over instead of failing; for example, month
				// 13 becomes January of the next year.
				at = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(time);
			} catch (ParseException e) {
				usage("bad time " + time);
			}
		}
		String settings = args[1];
		// Both configuration objects below read this same path, so it is checked once here.
		if (!new File(settings).isFile()) usage("settings file not found: " + settings);

		// one settings file: policy and library configuration
		ValidationFactory.setConfigFilePath(settings);
		// Both settings are in place before the validation object is requested below.
		ValidationFactory.setLibraryConfiguration(new LibraryConfiguration(new File(settings)));

		ValidationData data;
		// In X509 mode INPUT is read as a certificate, and -content is not used.
		if (mode == ValidationFactory.Validation.X509) {
			try (InputStream in = new FileInputStream(args[2])) {
				data = new ValidationData(new X509Certificate(in));
			}
		} else {
			// With no -content, detached stays null and the CMS must carry its content itself;
			// otherwise doCryptographicVerification reports that no signed object was found.
			byte[] detached = content == null ? null : Files.readAllBytes(Paths.get(content));
			data = new ValidationData(new CAdESSignature(Files.readAllBytes(Paths.get(args[2])), detached));
		}

		ValidationObject validation = ValidationFactory.getValidation(mode);
		// Without -time the validation keeps its own time strategy.
		if (at != null) validation.setTimeStrategy(new SpecificTimeStrategy(at));
		ValidationReport report = new ValidationReport(mode + " validation");
		validation.validate(data, report);

		System.out.print(report.toString());
		// Printed only when the validation has set a best signing time on the data.
		if (data.getBestSigningTime() != null) {
			System.out.println("Best signature time: " + data.getBestSigningTime());
		}
		// A failed XML write is only printed; it does not change the exit code.
		try {
			report.toXMLFile(new File(xml));
			System.out.println("XML report written to " + xml);
		} catch (Exception e) {
			// toXMLFile refuses some statuses
			System.out.println("No XML report written: " + e);
		}
		// Only TOTAL_PASSED (set by the long-term validation) and SUCCESS count as passed; any
		// other status exits with 1.
		boolean passed = report.getStatus() == SVAConstants.Status.TOTAL_PASSED
				|| report.getStatus() == SVAConstants.Status.SUCCESS;
		System.exit(passed ? 0 : 1);
	}

	/**
	 * Exit code 2 separates argument errors from a failed validation, which exits with 1.
	 */
	private static void usage(String error) {
		if (error != null) System.err.println(error);
		System.err.println(USAGE);
		System.exit(2);
	}

	/**
	 * A CMS / CAdES signature (first SignerInfo) as the validator sees it.
	 */
	public static class CAdESSignature implements AdESSignature {

		/**
		 * Shared finder that maps OIDs to names; hashName, getSignatureAlgorithm and timeStamp all
		 * depend on the names it returns.
		 */
		private static final DefaultAlgorithmNameFinder NAMES = new DefaultAlgorithmNameFinder();

		static {
			// digest() and both verifier builders ask for this provider by name, so it is
			// registered once, when the class loads, if no provider of that name is present yet.
			if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
				Security.addProvider(new BouncyCastleProvider());
			}
		}

		/**
		 * When the signature is detached, this object holds the supplied content;
		 * getSignedContent() is null only when the signature is detached and no content was given.
		 */
		protected final CMSSignedData cms;
		/**
		 * Only the first SignerInfo is used; any further signers are ignored.
		 */
		protected final SignerInformation signer;
		/** the CMS certificates, parsed holder to the validator's certificate */
		protected final Map<X509CertificateHolder, X509Certificate> certs = new LinkedHashMap<>();
		/**
		 * Built once in the constructor from the CMS certificates and CRLs, with an empty OCSP
		 * set.
		 */
		protected final CertificateValidationData validationData;

		// ESS signing certificate (v2, or v1) reference; essHash null if there is none
		private AlgorithmIdentifier essHashAlg;
		/**
		 * Stays null when neither signing-certificate attribute is present; getSignerCertificate
		 * then uses the SignerId directly, and doSignatureConsistencyValidation throws.
		 */
		private byte[] essHash;
		private IssuerSerial essIssuerSerial;

		private final List<TimeStamp> contentTimeStamps = new ArrayList<>();
		private final List<TimeStamp> signatureTimeStamps = new ArrayList<>();
		/**
		 * Filled lazily by archive() from the archiveTimeStamps() hook.
		 */
		private Set<TimeStamp> archiveTimeStamps;

		/**
		 * @param cms the DER encoded CMS SignedData
		 * @param detachedContent the signed content of a detached signature, or null
		 */
		public CAdESSignature(byte[] cms, byte[] detachedContent) throws Exception {
			this.cms = detachedContent == null ? new CMSSignedData(cms)
					: new CMSSignedData(new CMSProcessableByteArray(detachedContent), cms);
			// Throws NoSuchElementException if the CMS has no SignerInfo.
			this.signer = this.cms.getSignerInfos().getSigners().iterator().next();

			// getMatches(null) returns every certificate, and the LinkedHashMap keeps CMS order,
			// so the digest search in getSignerCertificate returns the first match in that order.
			for (X509CertificateHolder h : this.cms.getCertificates().getMatches(null)) {
				certs.put(h, new X509Certificate(h.getEncoded()));
			}
			Set<X509CRL> crls = new HashSet<>();
			for (X509CRLHolder h : this.cms.getCRLs().getMatches(null)) {
				crls.add(new X509CRL(h.getEncoded()));
			}
			validationData = new CertificateValidationDataImpl(new HashSet<>(certs.values()),
					new RevocationDataImpl(crls, new HashSet<OCSPResponse>()));

			AttributeTable signed = signer.getSignedAttributes();
			// When both attributes are present, the v2 attribute wins.
			Attribute v2 = signed == null ? null : signed.get(PKCSObjectIdentifiers.id_aa_signingCertificateV2);
			Attribute v1 = signed == null ? null : signed.get(PKCSObjectIdentifiers.id_aa_signingCertificate);
			if (v2 != null) {
				// Only the first certificate reference of the attribute is read.
				ESSCertIDv2 id = SigningCertificateV2.getInstance(v2.getAttrValues().getObjectAt(0)).getCerts()[0];
				essHashAlg = id.getHashAlgorithm();
				essHash = id.getCertHash();
				essIssuerSerial = id.getIssuerSerial();
			} else if (v1 != null) {
				ESSCertID id = SigningCertificate.getInstance(v1.getAttrValues().getObjectAt(0)).getCerts()[0];
				// A v1 ESSCertID has no algorithm field because its hash is SHA-1 by definition,
				// so the algorithm is set explicitly here.
				essHashAlg = new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1);
				essHash = id.getCertHash();
				essIssuerSerial = id.getIssuerSerial();
			}

			// Each value of each content time-stamp attribute becomes one TimeStamp, in attribute
			// order; signature time stamps are read the same way from the unsigned attributes.
			for (ASN1Encodable v : values(signed, PKCSObjectIdentifiers.id_aa_ets_contentTimestamp)) {
				contentTimeStamps.add(timeStamp(new TimeStampToken(ContentInfo.getInstance(v))));
			}
			for (ASN1Encodable v : values(signer.getUnsignedAttributes(),
					PKCSObjectIdentifiers.id_aa_signatureTimeStampToken)) {
				signatureTimeStamps.add(timeStamp(new TimeStampToken(ContentInfo.getInstance(v))));
			}
		}

		/** all values of all attributes of type oid */
		private static List<ASN1Encodable> values(AttributeTable table, ASN1ObjectIdentifier oid) {
			// A null table yields an empty list, so callers can loop without a null check.
			List<ASN1Encodable> result = new ArrayList<>();
			if (table == null) return result;
			ASN1EncodableVector attrs = table.getAll(oid);
			for (int i = 0; i < attrs.size(); i++) {
				result.addAll(Arrays.asList(Attribute.getInstance(attrs.get(i)).getAttributeValues()));
			}
			return result;
		}

		/**
		 * An RFC 3161 token as TimeStamp (the token itself is the original); for subclasses that
		 * supply archive time stamps.
		 */
		protected TimeStamp timeStamp(TimeStampToken token) throws Exception {
			// the TSA certificate: from the token, else from the CMS certificates
			X509CertificateHolder tsa = null;
			// Every certificate embedded in the token goes into the token's own validation data,
			// whether or not it is the TSA certificate.
			Set<X509Certificate> tsCerts = new HashSet<>();
			for (X509CertificateHolder h : token.getCertificates().getMatches(null)) {
				tsCerts.add(new X509Certificate(h.getEncoded()));
				if (token.getSID().match(h)) tsa = h;
			}
			// The outer CMS certificates are searched only while no TSA certificate has been
			// found; the first match wins.
			for (X509CertificateHolder h : certs.keySet()) {
				if (tsa == null && token.getSID().match(h)) tsa = h;
			}
			Set<X509CRL> tsCrls = new HashSet<>();
			for (X509CRLHolder h : token.getCRLs().getMatches(null)) {
				tsCrls.add(new X509CRL(h.getEncoded()));
			}
			// The name of the first SignerInfo's digest algorithm is what the TimeStampImpl
			// reports as the token's algorithm.
			ASN1ObjectIdentifier digest = token.toCMSSignedData().getSignerInfos().getSigners()
					.iterator().next().getDigestAlgorithmID().getAlgorithm();
			// If no TSA certificate was found, the certificate is null, and
			// doTimeStampSignatureValidation then returns false for this time stamp.
			return new TimeStampImpl(tsa == null ? null : new X509Certificate(tsa.getEncoded()),
					new CertificateValidationDataImpl(tsCerts, new RevocationDataImpl(tsCrls, new HashSet<OCSPResponse>())),
					token.getTimeStampInfo().getGenTime(), true, NAMES.getAlgorithmName(digest), token);
		}

		/** archive time stamps: none in this example; a subclass may supply them */
		protected Set<TimeStamp> archiveTimeStamps() {
			return new LinkedHashSet<>();
		}

		/**
		 * Any failure, including an unknown algorithm or a stream error, is rethrown as
		 * NoSuchAlgorithmException; getSignerCertificate catches it and falls back to the
		 * SignerId.
		 */
		private static byte[] digest(AlgorithmIdentifier alg, byte[] data) throws NoSuchAlgorithmException {
			try {
				DigestCalculator dc = new JcaDigestCalculatorProviderBuilder()
						.setProvider(BouncyCastleProvider.PROVIDER_NAME).build().get(alg);
				try (OutputStream out = dc.getOutputStream()) {
					out.write(data);
				}
				return dc.getDigest();
			} catch (Exception e) {
				throw new NoSuchAlgorithmException("Unknown digest algorithm " + alg.getAlgorithm(), e);
			}
		}

		/** lower case without '-', e.g. "sha256" */
		private static String hashName(ASN1ObjectIdentifier oid) {
			// For example, a finder name of "SHA-256" becomes "sha256", the same form that
			// doHashingAlgorithmConstraintCheck gives its argument.
			return NAMES.getAlgorithmName(oid).toLowerCase().replace("-", "");
		}

		/** the CMS certificate that the SignerId names, or null */
		protected X509CertificateHolder sidCertificate() {
			// Returns the first certificate in CMS order that the SignerId matches.
			for (X509CertificateHolder h : certs.keySet()) {
				if (signer.getSID().match(h)) return h;
			}
			return null;
		}

		@Override
		public CertificateValidationData getCertificateValidationData() {
			return validationData;
		}

		@Override
		public Set<TimeStamp> getContentTimeStamp() {
			// The returned set is a new copy each time, but it holds the same TimeStamp objects,
			// which the identity checks in coveredData and doTimeStampCoherenceValidation rely on.
			return new LinkedHashSet<>(contentTimeStamps);
		}

		@Override
		public X509Certificate getSignerCertificate() {
			// The ESS digest is tried first. If no certificate matches it, or the digest cannot be
			// computed, the SignerId match is returned, which may be null.
			if (essHash != null) {
				for (Map.Entry<X509CertificateHolder, X509Certificate> e : certs.entrySet()) {
					try {
						if (Arrays.equals(essHash, digest(essHashAlg, e.getKey().getEncoded()))) return e.getValue();
					} catch (Exception ex) {
						break; // unknown hash algorithm: fall back to the SignerId
					}
				}
			}
			X509CertificateHolder h = sidCertificate();
			return h == null ? null : certs.get(h);
		}

		@Override
		public TimeStamps getTimeStamps() {
			// Signature-and-references and references-only time stamps are always empty here.
			return new TimeStamps() {
				public Set<TimeStamp> getSignatureTimeStamps() {
					return new LinkedHashSet<>(signatureTimeStamps);
				}

				public Set<TimeStamp> getSigAndRefsTimeStamps() {
					return new LinkedHashSet<>();
				}

				public Set<TimeStamp> getRefsOnlyTimeStamps() {
					return new LinkedHashSet<>();
				}

				public Set<TimeStamp> getArchiveTimeStamps() {
					// The archive set comes from the cached archive(), so repeated calls yield the
					// same objects.
					return new LinkedHashSet<>(archive());
				}

				/** one ARCHIVE POE per trusted time stamp of the report */
				public POEContainer extractPOES(Date currentTime, ValidationData valData, ValidationReport report) {
					POEContainer poes = new POEContainer();
					// Only a TSTValidationReport carries trusted time stamps; any other report
					// yields an empty container.
					if (!(report instanceof TSTValidationReport)) return poes;
					Set<X509Certificate> chain = new HashSet<>(certs.values());
					for (TimeStamp ts : ((TSTValidationReport) report).getTrustedTimeStamps()) {
						// One ARCHIVE POE is created per trusted time stamp, at that stamp's time,
						// with the signer certificate, all CMS certificates as the chain and the
						// CMS revocation data; two trusted stamps give two POEs.
						poes.addPOE(new POEFormatImpl(ts.getSigningTime(), ts.getSignatureAlgorithm(), POEType.ARCHIVE,
								getSignerCertificate(), chain, validationData.getRevocationData()));
					}
					return poes;
				}
			};
		}

		/** asked once, then kept, so the validator sees the same objects each time */
		private Set<TimeStamp> archive() {
			// If the hook returns null, it is called again on the next access.
			if (archiveTimeStamps == null) archiveTimeStamps = archiveTimeStamps();
			return archiveTimeStamps;
		}

		@Override
		public Date getSigningTime() {
			AttributeTable signed = signer.getSignedAttributes();
			Attribute a = signed == null ? null : signed.get(CMSAttributes.signingTime);
			// Only the first attribute value is read; Time accepts both UTCTime and
			// GeneralizedTime.
			return a == null ? null : Time.getInstance(a.getAttrValues().getObjectAt(0)).getDate();
		}

		/** e.g. "SHA256withRSA", "SHA256withECDSA" */
		@Override
		public String getSignatureAlgorithm() {
			String digest = NAMES.getAlgorithmName(signer.getDigestAlgorithmID().getAlgorithm());
			// The signer info gives the encryption algorithm as a dotted OID string, or null,
			// which leaves enc empty.
			ASN1ObjectIdentifier encOid = signer.getEncryptionAlgOID() == null ? null
					: new ASN1ObjectIdentifier(signer.getEncryptionAlgOID());
			String enc = encOid == null ? "" : NAMES.getAlgorithmName(encOid);
			// An EC key OID or any name containing "ECDSA" becomes "ECDSA". Otherwise, a combined
			// name such as "SHA256WITHRSA" keeps only what follows "WITH", so with digest "SHA256"
			// the result is "SHA256withRSA"; a plain "RSA" is kept as it is.
			if (X9ObjectIdentifiers.id_ecPublicKey.equals(encOid) || enc.contains("ECDSA")) {
				enc = "ECDSA";
			} else if (enc.contains("WITH")) {
				enc = enc.substring(enc.indexOf("WITH") + 4);
			}
			return digest + "with" + enc;
		}

		@Override
		public boolean doHashingAlgorithmConstraintCheck(String alg) {
			// Normalised the same way as hashName, so "SHA-1" and "sha1" compare equal.
			String a = alg.toLowerCase().replace("-", "");
			boolean used = a.equals(hashName(signer.getDigestAlgorithmID().getAlgorithm()))
					|| (essHashAlg != null && a.equals(hashName(essHashAlg.getAlgorithm())));
			// A return of true means the algorithm is not used by the signer digest or the ESS
			// reference, so the constraint passes.
			return !used;
		}

		@Override
		public void doSignatureConsistencyValidation() throws NoSignerCertFoundException,
				NoCertDigestIncludedException, DigestVerificationFailedException,
				IssuerSerialNotMatchingException, NoIssuerSerialFoundException, NoSuchAlgorithmException {
			// The order of the checks decides which exception is reported: missing attribute, no
			// SignerId certificate, digest mismatch, missing issuerSerial, then issuer or serial
			// mismatch.
			if (essHash == null) {
				throw new NoCertDigestIncludedException("No ESS signing certificate attribute");
			}
			X509CertificateHolder cert = sidCertificate();
			if (cert == null) {
				throw new NoSignerCertFoundException("No certificate of the signature matches the signer id");
			}
			byte[] hash;
			try {
				// The digest covers the SignerId certificate, not the certificate found by the ESS
				// digest search, so the two identifications are checked against each other.
				hash = digest(essHashAlg, cert.getEncoded());
			} catch (java.io.IOException e) {
				throw new NoSignerCertFoundException(e.getMessage());
			}
			if (!Arrays.equals(essHash, hash)) {
				throw new DigestVerificationFailedException("Certificate digest does not match the ESS signing certificate");
			}
			if (essIssuerSerial == null) {
				throw new NoIssuerSerialFoundException("ESS signing certificate without issuerSerial");
			}
			boolean issuerMatches = false;
			// Any directoryName entry equal to the certificate issuer is enough; other GeneralName
			// forms are skipped.
			for (GeneralName gn : essIssuerSerial.getIssuer().getNames()) {
				if (gn.getTagNo() == GeneralName.directoryName
						&& X500Name.getInstance(gn.getName()).equals(cert.getIssuer())) {
					issuerMatches = true;
				}
			}
			// The serial numbers are compared as BigInteger values.
			if (!issuerMatches || !essIssuerSerial.getSerial().getValue().equals(cert.getSerialNumber())) {
				throw new IssuerSerialNotMatchingException("ESS issuerSerial does not match the signer certificate");
			}
		}

		@Override
		public void doCryptographicVerification() throws NoSignedObjectFoundException,
				ObjectIntegrityCheckFailedException, SignatureNotVerifiedException {
			if (cms.getSignedContent() == null) {
				throw new NoSignedObjectFoundException("Detached signature, but no content given");
			}
			// The public key comes from the ESS or SignerId resolution in getSignerCertificate.
			X509Certificate cert = getSignerCertificate();
			if (cert == null) {
				throw new SignatureNotVerifiedException("No signer certificate to verify with");
			}
			boolean ok;
			try {
				ok = signer.verify(new JcaSimpleSignerInfoVerifierBuilder()
						.setProvider(BouncyCastleProvider.PROVIDER_NAME).build(cert.getPublicKey()));
			} catch (CMSSignerDigestMismatchException e) {
				throw new ObjectIntegrityCheckFailedException(e.getMessage());
			} catch (Exception e) {
				throw new SignatureNotVerifiedException(e.getMessage());
			}
			if (!ok) throw new SignatureNotVerifiedException("Signature value not verified");
		}

		/** the bytes a time stamp covers: the content for a content time stamp, else the signature value */
		protected byte[] coveredData(TimeStamp ts) throws Exception {
			// Anything that is not one of the content time stamps (by identity) is treated as
			// covering the signature value.
			if (contains(contentTimeStamps, ts)) {
				CMSTypedData content = cms.getSignedContent();
				// A null result makes doTimeStampHashValidation return false.
				if (content == null) return null;
				java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
				content.write(out);
				return out.toByteArray();
			}
			return signer.getSignature();
		}

		private static boolean contains(List<TimeStamp> list, TimeStamp ts) {
			// Uses reference equality, so an equal but distinct TimeStamp object is not found.
			for (TimeStamp t : list) if (t == ts) return true;
			return false;
		}

		@Override
		public boolean doTimeStampCoherenceValidation(TimeStamp ts) {
			// A signature time stamp fails if any content time stamp is later; a content time
			// stamp fails if it is later than any signature time stamp. Equal times pass, and any
			// other time stamp always passes.
			if (contains(signatureTimeStamps, ts)) {
				for (TimeStamp c : contentTimeStamps) {
					if (c.getSigningTime().after(ts.getSigningTime())) return false;
				}
			} else if (contains(contentTimeStamps, ts)) {
				for (TimeStamp s : signatureTimeStamps) {
					if (ts.getSigningTime().after(s.getSigningTime())) return false;
				}
			}
			return true;
		}

		@Override
		public boolean doTimeStampSignatureValidation(TimeStamp ts) throws SigCryptoFailureException {
			// With no TSA certificate, the result is false and no exception is thrown.
			if (ts.getSignatureCertificate() == null) return false;
			try {
				X509CertificateHolder tsa = new X509CertificateHolder(ts.getSignatureCertificate().toByteArray());
				((TimeStampToken) ts.getTimeStamp()).validate(new JcaSimpleSignerInfoVerifierBuilder()
						.setProvider(BouncyCastleProvider.PROVIDER_NAME).build(tsa));
				return true;
			} catch (TSPValidationException e) {
				return false;
			} catch (Exception e) {
				throw new SigCryptoFailureException(e.getMessage());
			}
		}

		@Override
		public boolean doTimeStampHashValidation(TimeStamp ts) throws HashFailureException {
			try {
				// The cast requires every TimeStamp, including those a subclass supplies as
				// archive stamps, to wrap a TimeStampToken, as timeStamp() does.
				TimeStampToken token = (TimeStampToken) ts.getTimeStamp();
				byte[] covered = coveredData(ts);
				// The token's message imprint is compared with the digest of the covered bytes,
				// computed with the token's own hash algorithm.
				return covered != null && Arrays.equals(token.getTimeStampInfo().getMessageImprintDigest(),
						digest(token.getTimeStampInfo().getHashAlgorithm(), covered));
			} catch (Exception e) {
				throw new HashFailureException(e.getMessage());
			}
		}
	}
}
