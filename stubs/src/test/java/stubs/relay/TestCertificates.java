// Test-side helper: makes self-signed test certificates with password-encrypted keys, for the device store or the relay (stands in for a CA-issued certificate).
package stubs.relay;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.EncryptionScheme;
import org.bouncycastle.asn1.pkcs.KeyDerivationFunc;
import org.bouncycastle.asn1.pkcs.PBES2Parameters;
import org.bouncycastle.asn1.pkcs.PBKDF2Params;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.DisplayText;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.PolicyQualifierId;
import org.bouncycastle.asn1.x509.PolicyQualifierInfo;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.UserNotice;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public final class TestCertificates {
    public static final String ISSUER_ORG = "Zenvotro Test CA";
    public static final String POLICY_TEXT = "Test personal certificate";
    static final ASN1ObjectIdentifier POLICY_OID = new ASN1ObjectIdentifier("2.999.1.1");
    /** The identity-check random value kept with the key (KISA VID "randomNum" attribute), read back by getRandom. */
    static final ASN1ObjectIdentifier RANDOM_ATTR = new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.3");

    private static final SecureRandom RNG = new SecureRandom();

    private TestCertificates() {}

    public static final class TestCert {
        public final byte[] certDer;
        /** PKCS#8 EncryptedPrivateKeyInfo: PBES2, PBKDF2-HMAC-SHA256, AES-256-CBC, under password. */
        public final byte[] encryptedKey;
        public final X509Certificate certificate;
        public final KeyPair keyPair;
        public final String password;

        TestCert(byte[] certDer, byte[] encryptedKey, X509Certificate certificate, KeyPair keyPair, String password) {
            this.certDer = certDer;
            this.encryptedKey = encryptedKey;
            this.certificate = certificate;
            this.keyPair = keyPair;
            this.password = password;
        }

        /** Puts it on the relay under the number the phone shows after import1. */
        public void putOnRelay(RelayPcClient pc, String number) throws IOException {
            pc.putCertificate(number, certDer, encryptedKey);
        }

        /** true if signature is a SHA256withRSA signature of data by this certificate's key. */
        public boolean verifies(byte[] data, byte[] signature) throws GeneralSecurityException {
            Signature s = Signature.getInstance("SHA256withRSA");
            s.initVerify(certificate.getPublicKey());
            s.update(data);
            return s.verify(signature);
        }
    }

    /** Valid from yesterday for a year. */
    public static TestCert create(String commonName, String password) throws GeneralSecurityException, IOException {
        long now = System.currentTimeMillis();
        return create(commonName, password, new Date(now - 86_400_000L), new Date(now + 365L * 86_400_000L));
    }

    public static TestCert create(String commonName, String password, Date notBefore, Date notAfter)
            throws GeneralSecurityException, IOException {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(2048, RNG);
        KeyPair kp = kpg.generateKeyPair();

        X500Name name = new X500NameBuilder(BCStyle.INSTANCE)
                .addRDN(BCStyle.C, "KR").addRDN(BCStyle.O, ISSUER_ORG).addRDN(BCStyle.CN, commonName).build();
        AlgorithmIdentifier sigAlg = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
        V3TBSCertificateGenerator tbsGen = new V3TBSCertificateGenerator();
        tbsGen.setSerialNumber(new ASN1Integer(new BigInteger(63, RNG).add(BigInteger.ONE)));
        tbsGen.setSignature(sigAlg);
        tbsGen.setIssuer(name);
        tbsGen.setSubject(name);
        tbsGen.setStartDate(new Time(notBefore));
        tbsGen.setEndDate(new Time(notAfter));
        tbsGen.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(kp.getPublic().getEncoded()));
        ExtensionsGenerator ext = new ExtensionsGenerator();
        ext.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
        ext.addExtension(Extension.certificatePolicies, false, new CertificatePolicies(new PolicyInformation(POLICY_OID,
                new DERSequence(new PolicyQualifierInfo(PolicyQualifierId.id_qt_unotice,
                        new UserNotice(null, new DisplayText(DisplayText.CONTENT_TYPE_UTF8STRING, POLICY_TEXT)))))));
        tbsGen.setExtensions(ext.generate());
        org.bouncycastle.asn1.x509.TBSCertificate tbs = tbsGen.generateTBSCertificate();

        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(kp.getPrivate());
        signer.update(tbs.getEncoded(ASN1Encoding.DER));
        byte[] certDer = Certificate.getInstance(new DERSequence(new ASN1Encodable[]{
                tbs, sigAlg, new DERBitString(signer.sign())})).getEncoded(ASN1Encoding.DER);
        X509Certificate x509 = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(certDer));

        byte[] random = new byte[20];
        RNG.nextBytes(random);
        return new TestCert(certDer, encryptKey(kp, random, password), x509, kp, password);
    }

    /** PKCS#8 with the random attribute, encrypted with PBES2 (PBKDF2-HMAC-SHA256 → AES-256-CBC). */
    static byte[] encryptKey(KeyPair kp, byte[] random, String password) throws GeneralSecurityException, IOException {
        PrivateKeyInfo bare = PrivateKeyInfo.getInstance(kp.getPrivate().getEncoded());
        byte[] plain = new PrivateKeyInfo(bare.getPrivateKeyAlgorithm(), bare.parsePrivateKey(),
                new DERSet(new Attribute(RANDOM_ATTR, new DERSet(new DERBitString(random))))).getEncoded(ASN1Encoding.DER);

        byte[] salt = new byte[16], iv = new byte[16];
        RNG.nextBytes(salt);
        RNG.nextBytes(iv);
        int iterations = 10_000;
        byte[] aesKey = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                .generateSecret(new PBEKeySpec(password.toCharArray(), salt, iterations, 256)).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(plain);

        PBES2Parameters pbes2 = new PBES2Parameters(
                new KeyDerivationFunc(PKCSObjectIdentifiers.id_PBKDF2, new PBKDF2Params(salt, iterations, 32,
                        new AlgorithmIdentifier(PKCSObjectIdentifiers.id_hmacWithSHA256, DERNull.INSTANCE))),
                new EncryptionScheme(NISTObjectIdentifiers.id_aes256_CBC, new DEROctetString(iv)));
        return new EncryptedPrivateKeyInfo(new AlgorithmIdentifier(PKCSObjectIdentifiers.id_PBES2, pbes2), encrypted)
                .getEncoded(ASN1Encoding.DER);
    }
}
