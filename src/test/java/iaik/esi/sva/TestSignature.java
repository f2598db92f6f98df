/*
 * Builds CAdES signatures for the validation tests from public fields that a test sets before
 * calling build or data. build puts the ESS signing certificate v2, the signing time and any
 * content time stamps into the signed attributes, signs with the chosen algorithm, and adds the
 * signer and sub CA certificates and any CRLs. A second pass adds signature time stamps as
 * unsigned attributes, since they need the finished signature value. Archive time stamps are not
 * embedded in the CMS; an override of archiveTimeStamps on the returned CAdESSignature supplies
 * them. Each build makes fresh tokens, so a test can change fields and build again.
 */
package iaik.esi.sva;

import iaik.ades.TimeStamp;
import iaik.esi.sva.example.CAdESExample.CAdESSignature;
import iaik.esi.sva.validation.ValidationData;
import iaik.x509.X509CRL;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.IssuerSerial;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

/**
 * Makes CAdES signatures as a format library would (signer under the test sub CA, ESS signing
 * certificate v2, signing time, RFC 3161 time stamps of the test TSA) and hands them to the
 * validator through the example's {@link CAdESSignature}. Archive time stamps cover the signature
 * value, like the signature time stamps.
 */
public final class TestSignature {

	/**
	 * Content time stamps always cover these bytes, even when the validator is given different
	 * detached content.
	 */
	public static final byte[] CONTENT = "The signed document".getBytes();
	/**
	 * Serials of time stamp tokens, shared by all instances; the first token gets 2.
	 */
	private static final AtomicLong SERIAL = new AtomicLong(1);

	/**
	 * Tests that replace cert reuse these keys, so the signature still matches the new
	 * certificate.
	 */
	public KeyPair keys = TestPki.rsa(2048);
	public X509CertificateHolder cert;
	/**
	 * JCA algorithm name; the signer info's digest algorithm is derived from it.
	 */
	public String algorithm = "SHA256withRSA";
	public Date signingTime = TestPki.at("2026-01-15T00:00:00Z");
	/** the certificate whose digest the ESS signing certificate attribute holds; null: the signer's */
	public X509CertificateHolder referencedCert;
	/** the content the validator is given; null: an attached signature */
	public byte[] detachedContent;
	/**
	 * Each date in these lists yields one time stamp token made at that date; an empty list adds
	 * none.
	 */
	public List<Date> contentStamps = new ArrayList<>();
	public List<Date> signatureStamps = new ArrayList<>();
	public List<Date> archiveStamps = new ArrayList<>();
	/** the TSA and its issuer key; default the test TSA */
	public X509CertificateHolder tsa = TestPki.TSA;
	/**
	 * Must match the public key in tsa; a test that changes one must change the other.
	 */
	public KeyPair tsaKeys = TestPki.TSA_KEYS;
	/**
	 * Embedded in the CMS CRL set, so the validator finds them in the signature itself.
	 */
	public List<X509CRL> crls = new ArrayList<>();

	public TestSignature() throws Exception {
		// Issued under the sub CA, valid from FROM to UNTIL.
		cert = TestPki.signer(keys, TestPki.FROM, TestPki.UNTIL);
	}

	/** Revokes the signer at the given date in a CRL of the sub CA carried by the signature. */
	public TestSignature revokedAt(Date date) throws Exception {
		// One CRL per call, listing the signer's serial with the given date as revocation time;
		// returning this allows chaining.
		crls.add(TestPki.crl(TestPki.SUB, TestPki.SUB_KEYS.getPrivate(), cert, date));
		return this;
	}

	public ValidationData data() throws Exception {
		return new ValidationData(build());
	}

	public CAdESSignature build() throws Exception {
		ASN1EncodableVector signed = new ASN1EncodableVector();
		X509CertificateHolder referenced = referencedCert == null ? cert : referencedCert;
		// The digest is over the referenced certificate, while issuer and serial always name the
		// signer, so setting referencedCert breaks only the digest match.
		ESSCertIDv2 essId = new ESSCertIDv2(MessageDigest.getInstance("SHA-256").digest(referenced.getEncoded()),
				new IssuerSerial(new GeneralNames(new GeneralName(cert.getIssuer())), cert.getSerialNumber()));
		signed.add(new Attribute(PKCSObjectIdentifiers.id_aa_signingCertificateV2, new DERSet(new SigningCertificateV2(essId))));
		signed.add(new Attribute(CMSAttributes.signingTime, new DERSet(new Time(signingTime))));
		// As a signed attribute, each content time stamp is itself covered by the signature.
		for (Date time : contentStamps) {
			signed.add(attribute(PKCSObjectIdentifiers.id_aa_ets_contentTimestamp, stamp(CONTENT, time)));
		}
		CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
		// DefaultSignedAttributeTableGenerator adds the content type and message digest to the
		// attributes given here.
		generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
				.setSignedAttributeGenerator(new DefaultSignedAttributeTableGenerator(new AttributeTable(signed)))
				.build(new JcaContentSignerBuilder(algorithm).build(keys.getPrivate()), cert));
		// The chain stops at the sub CA; the root is found through the trust anchor directory.
		generator.addCertificates(new JcaCertStore(List.of(cert, TestPki.SUB)));
		for (X509CRL crl : crls) {
			generator.addCRL(new X509CRLHolder(crl.toByteArray()));
		}
		// The content is encapsulated only when detachedContent is null; otherwise the validator
		// hashes detachedContent, which may differ from CONTENT.
		CMSSignedData cms = generator.generate(new CMSProcessableByteArray(CONTENT), detachedContent == null);

		// The generator was given one signer info, so the first signer is the only one.
		SignerInformation signer = cms.getSignerInfos().getSigners().iterator().next();
		ASN1EncodableVector unsigned = new ASN1EncodableVector();
		for (Date time : signatureStamps) {
			// Signature time stamps hash the signature value, which exists only after generate,
			// hence this second pass.
			unsigned.add(attribute(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken, stamp(signer.getSignature(), time)));
		}
		// Unsigned attributes are outside the signed data, so replacing them leaves the signature
		// value and the stamps valid; replaceSigners then yields a new CMS with the updated
		// signer.
		signer = SignerInformation.replaceUnsignedAttributes(signer, new AttributeTable(unsigned));
		cms = CMSSignedData.replaceSigners(cms, new SignerInformationStore(signer));

		List<TimeStampToken> archive = new ArrayList<>();
		for (Date time : archiveStamps) {
			archive.add(stamp(signer.getSignature(), time));
		}
		return new CAdESSignature(cms.getEncoded(), detachedContent) {
			@Override
			protected Set<TimeStamp> archiveTimeStamps() {
				// LinkedHashSet keeps the order of archiveStamps, so the validator sees the stamps
				// in the order the test added them.
				Set<TimeStamp> stamps = new LinkedHashSet<>();
				try {
					for (TimeStampToken token : archive) {
						// The override declares no checked exceptions, so token conversion
						// failures are rethrown unchecked.
						stamps.add(timeStamp(token));
					}
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
				return stamps;
			}
		};
	}

	private static Attribute attribute(ASN1ObjectIdentifier type, TimeStampToken token) {
		// The attribute value is the token's CMS ContentInfo structure.
		return new Attribute(type, new DERSet(token.toCMSSignedData().toASN1Structure()));
	}

	/** An RFC 3161 token of the TSA over the SHA-256 digest of data, made at time. */
	private TimeStampToken stamp(byte[] data, Date time) throws Exception {
		// SHA-1 here is only the digest calculator for the TSA's certificate identifier inside the
		// token; the message imprint below is SHA-256.
		TimeStampTokenGenerator generator = new TimeStampTokenGenerator(new JcaSimpleSignerInfoGeneratorBuilder()
				.build("SHA256withRSA", tsaKeys.getPrivate(), new JcaX509CertificateConverter().getCertificate(tsa)),
				new JcaDigestCalculatorProviderBuilder().build().get(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1)),
				new ASN1ObjectIdentifier("1.2.3.4.1"));
		generator.addCertificates(new JcaCertStore(List.of(tsa)));
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(data);
		TimeStampRequestGenerator request = new TimeStampRequestGenerator();
		// Asks for the TSA certificate in the token, which the added cert store supplies.
		request.setCertReq(true);
		// The token's generation time is the given date, not the clock, so a test can place stamps
		// anywhere on its timeline.
		return generator.generate(request.generate(TSPAlgorithms.SHA256, digest),
				BigInteger.valueOf(SERIAL.incrementAndGet()), time);
	}
}
