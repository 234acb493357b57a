/*
 * Exercises the package's key, signature, cipher, hash, certificate, licence and identifier calls,
 * checking each result against the same operation done directly with JCA or Bouncy Castle ASN.1
 * objects. Static helpers build that other side: key pairs, SPKI decoding, digests, AES-CBC, ECDSA
 * verification, a P-256 PKCS#8 lacking its public key and an RSA-signed certificate;
 * SKSecureChannelTest reuses pair, sha and cert. Most checks produce with the package and consume
 * with JCA or the reverse, so a format mismatch shows up as a failed decode or verify.
 */
package com.dalronia.openpass.sksystemcrypto;

import static org.junit.Assert.*;

import com.dalronia.openpass.sksystemcrypto.SKSystemCrypto.*;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.*;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.*;
import java.util.Arrays;
import java.util.Date;

import javax.crypto.*;
import javax.crypto.spec.*;

import org.bouncycastle.asn1.*;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.*;
import org.bouncycastle.asn1.sec.*;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.*;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import stubs.keystore.AndroidKeyStoreProvider;

/** Job H5 (sksystemcrypto) through the package's own public calls; the other side is plain JCA. */
@RunWith(RobolectricTestRunner.class)
public class SKSystemCryptoTest {
    /**
     * The message most sign, verify and seal checks here work on.
     */
    static final byte[] DATA = "sign or seal me".getBytes(StandardCharsets.UTF_8);

    static KeyPair pair(String alg, Object param) throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance(alg);
        // An Integer parameter is a key size in bits; any other parameter is taken as a curve name
        // such as secp256r1.
        if (param instanceof Integer) g.initialize((Integer) param); else g.initialize(new ECGenParameterSpec((String) param));
        return g.generateKeyPair();
    }

    /**
     * Accepts only DER SubjectPublicKeyInfo, which is how the tests tell SPKI output from PKCS#1
     * or raw-point output.
     */
    static PublicKey pub(String alg, byte[] spki) throws Exception { return KeyFactory.getInstance(alg).generatePublic(new X509EncodedKeySpec(spki)); }

    static byte[] sha(String alg, byte[] in) throws Exception { return MessageDigest.getInstance(alg).digest(in); }

    static byte[] aes(int mode, byte[] key, byte[] iv, byte[] in) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Uses the first 16 bytes of key and the last 16 of iv, so one 32-byte secret passed as
        // both gives key secret[0..16) and IV secret[16..32); a 16-byte iv is used whole.
        c.init(mode, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(iv, iv.length - 16, 16));
        return c.doFinal(in);
    }

    /**
     * Verifies sig as a DER-encoded SHA-256 ECDSA signature over DATA, the form JCA signers
     * produce.
     */
    static boolean ecdsaOk(PublicKey k, byte[] sig) throws Exception {
        Signature v = Signature.getInstance("SHA256withECDSA");
        v.initVerify(k);
        v.update(DATA);
        return v.verify(sig);
    }

    static SKSystemCrypto ec(FormatType f, int bits) {
        SKSystemCrypto c = new SKSystemCrypto(KeyAlgorithm.ECr1, HashAlgorithm.SHA256, f);
        // bits of 0 skips key generation through the short-circuit, leaving a keyless facade for
        // importKey; otherwise generation must succeed.
        assertTrue(bits == 0 || c.generateKey(bits));
        return c;
    }

    /** PKCS#8 of a P-256 key whose ECPrivateKey has [0] parameters third and no public key. */
    static byte[] pkcs8WithoutPublicKey(KeyPair kp) throws Exception {
        return new PrivateKeyInfo(new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey, SECObjectIdentifiers.secp256r1),
                new ECPrivateKey(256, ((java.security.interfaces.ECPrivateKey) kp.getPrivate()).getS(), SECObjectIdentifiers.secp256r1)).getEncoded();
    }

    /** A certificate as a Korean CA issues it: policy OID, fixed serial and validity (2020-01-01 to 2040-01-02 03:04:05 GMT). */
    static byte[] cert(KeyPair kp) throws Exception {
        // The issuer name differs from the subject, yet the certificate is signed with the
        // subject's own private key.
        JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Name("C=KR,O=Issuer Org,CN=ca"),
                BigInteger.valueOf(0x1234), new Date(1577836800000L), new Date(2209086245000L),
                new X500Name("C=KR,O=org,OU=dept,CN=user"), kp.getPublic());
        // certInfoReadsTheCertificate reads this policy OID back.
        b.addExtension(Extension.certificatePolicies, false, new CertificatePolicies(
                new PolicyInformation(new ASN1ObjectIdentifier("1.2.410.200004.5.1.1.5"))));
        return b.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())).getEncoded();
    }

    @Test public void generateKeyExportsRsaPkcs1AndEcSpkiOrRawPoint() throws Exception {
        SKSystemCrypto rsa = new SKSystemCrypto(KeyAlgorithm.RSA, HashAlgorithm.SHA256, FormatType.DER);
        // For RSA, getPublicKeyInfo gives SPKI while exportPublicKey gives the bare PKCS#1 modulus
        // and exponent; both must carry the same numbers.
        assertTrue(rsa.generateKey(2048));
        RSAPublicKey k = (RSAPublicKey) pub("RSA", rsa.getPublicKeyInfo());
        org.bouncycastle.asn1.pkcs.RSAPublicKey pkcs1 = org.bouncycastle.asn1.pkcs.RSAPublicKey.getInstance(rsa.exportPublicKey());
        assertEquals(2048, k.getModulus().bitLength());
        assertEquals(k.getModulus(), pkcs1.getModulus());
        assertEquals(k.getPublicExponent(), pkcs1.getPublicExponent());
        assertFalse(rsa.generateKey(512));

        // In DER format an EC export is SPKI, so JCA decodes it and the P-384 field size reads
        // 384.
        ECPublicKey p384 = (ECPublicKey) pub("EC", ec(FormatType.DER, 384).exportPublicKey());
        assertEquals(384, p384.getParams().getCurve().getField().getFieldSize());
        SKSystemCrypto raw = ec(FormatType.RAW, 256);
        byte[] point = raw.exportPublicKey(), spki = raw.getPublicKeyInfo();
        // In RAW format the export is the uncompressed point: 0x04, then 32-byte x and y, 65 bytes
        // in all, which are also the last 65 bytes of the SPKI.
        assertEquals(4, point[0]);
        assertArrayEquals(Arrays.copyOfRange(spki, spki.length - 65, spki.length), point);
    }

    @Test public void ecSignatureVerifiesWithOwnAndLoadedKeyAndFailsOnOtherData() throws Exception {
        SKSystemCrypto signer = ec(FormatType.DER, 256);
        byte[] sig = signer.sign(DATA);
        assertTrue(signer.verify(sig, DATA));
        assertFalse(signer.verify(sig, "other".getBytes()));
        // JCA accepts the same signature against the exported key, so sign emits standard DER
        // ECDSA.
        assertTrue(ecdsaOk(pub("EC", signer.exportPublicKey()), sig));
        SKSystemCrypto verifier = ec(FormatType.DER, 256);
        // A second facade verifies after loading only the signer's DER public key.
        verifier.loadKey(signer.exportPublicKey());
        assertTrue(verifier.verify(sig, DATA));

        SKSystemECC p256 = new SKSystemECC(SKSystemECC.CURVE_P256); // raw points take the own curve's header
        byte[] sig2 = p256.sign(DATA);
        assertEquals(0, p256.verifyWithPublicKey(DATA, sig2, p256.getPublicKey()));
        // An SKSystemECC made with no curve argument refuses the same point with -11301.
        assertEquals(-11301, new SKSystemECC().verifyWithPublicKey(DATA, sig2, p256.getPublicKey()));
    }

    @Test public void rsaSignVerifyWithSKSystemRsaKeyStoreAndSKSystemSign() throws Exception {
        SKSystemRSA rsa = new SKSystemRSA(SKSystemRSA.RSA2048_TYPE);
        byte[] sig = rsa.sign(DATA);
        assertEquals(0, rsa.verify(DATA, sig));
        // A fresh instance verifies from the binary public key alone.
        assertEquals(0, new SKSystemRSA().verifyWithPublicKey(DATA, sig, rsa.getBinPublicKey()));
        SKSystemRSA rsa1024 = new SKSystemRSA(SKSystemRSA.RSA1024_TYPE); // its PKCS#1 form has DER lengths of 128 to 255
        assertArrayEquals(rsa1024.getBinPublicKeyInfo(), new SKSystemRSA().PublicKey2PublicKeyInfo(rsa1024.getBinPublicKey()));

        AndroidKeyStoreProvider.install();
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        SKSystemRSA ks = new SKSystemRSA(SKSystemRSA.RSA2048_TYPE, true, ctx);
        // A fresh instance signs through ctx and the signature checks against ks's public key, so
        // both reach the same stored pair.
        assertEquals(0, new SKSystemRSA().verifyWithPublicKeyInfo(DATA, new SKSystemRSA().sign(ctx, DATA), ks.getBinPublicKeyInfo()));
        SKSystemRSA ks1024 = new SKSystemRSA(SKSystemRSA.RSA1024_TYPE, true, ctx);
        assertEquals(1024, ((RSAPublicKey) pub("RSA", ks1024.getBinPublicKeyInfo())).getModulus().bitLength());
        // An unknown type string yields no public key info.
        assertNull(new SKSystemRSA("RSA512", true, ctx).getBinPublicKeyInfo());

        KeyPair kp = pair("RSA", 2048);
        SKSystemSign s = new SKSystemSign();
        // SKSystemSign takes an algorithm name and a PKCS#8 private key and verifies against SPKI;
        // SKSystemRSA accepts the same signature, so both agree on the SHA256withRSA form.
        byte[] sig2 = s.sign("SHA256withRSA", DATA, kp.getPrivate().getEncoded());
        assertEquals(0, s.verify(DATA, sig2, kp.getPublic().getEncoded()));
        assertEquals(0, new SKSystemRSA().verifyWithPublicKeyInfo(DATA, sig2, kp.getPublic().getEncoded()));
        // A signature made with another key returns -1 rather than throwing.
        assertEquals(-1, s.verify(DATA, sig, kp.getPublic().getEncoded()));
    }

    @Test public void rsaFacadeVerifiesItsOwnSignatureAndNotAChangedMessage() {
        // Every format is tried, so RSA signing must not depend on the export format.
        for (FormatType f : FormatType.values()) {
            SKSystemCrypto rsa = new SKSystemCrypto(KeyAlgorithm.RSA, HashAlgorithm.SHA256, f);
            assertTrue(rsa.generateKey(2048));
            byte[] sig = rsa.sign(DATA);
            assertTrue(rsa.verify(sig, DATA));
            assertFalse(rsa.verify(sig, "changed".getBytes()));
        }
    }

    @Test public void ecdhSidesAgreeInDerAndRawAndSealWithTheSecret() throws Exception {
        SKSystemECC peer = new SKSystemECC(SKSystemECC.CURVE_P256);
        SKSystemCrypto der = ec(FormatType.DER, 256), raw = ec(FormatType.RAW, 256);
        byte[] secret = der.secret(peer.getPublicKeyInfo());
        // The peer takes the DER export as SPKI here and the RAW export as a bare point below;
        // each pair of sides must reach the same secret.
        assertEquals(0, peer.makeECDHWithPublicKeyInfo(der.exportPublicKey()));
        assertArrayEquals(peer.getECDH(), secret);
        byte[] rawSecret = raw.secret(peer.getPublicKey());
        assertEquals(0, peer.makeECDHWithPublicKey(raw.exportPublicKey()));
        assertArrayEquals(peer.getECDH(), rawSecret);
        // der and raw hold different key pairs, so their secrets with the same peer differ.
        assertFalse(Arrays.equals(secret, rawSecret));

        byte[] sealed = der.encryptWithECDH(DATA); // AES-128-CBC, key = secret[0..16), IV = secret[16..32)
        assertArrayEquals(DATA, aes(Cipher.DECRYPT_MODE, secret, secret, sealed));
        assertArrayEquals(DATA, der.decryptWithECDH(sealed));
    }

    @Test public void aesFacadeMatchesJcaAndCipherMakesItsOwnKey() throws Exception {
        byte[] key = "0123456789abcdef".getBytes(), iv = "fedcba9876543210".getBytes();
        SKSystemCrypto c = new SKSystemCrypto();
        byte[] enc = c.encrypt(DATA, key, iv);
        // The facade must match JCA AES-128-CBC with PKCS#5 padding byte for byte.
        assertArrayEquals(aes(Cipher.ENCRYPT_MODE, key, iv, DATA), enc);
        assertArrayEquals(DATA, c.decrypt(enc, key, iv));
        // A one-character change in the key must not give DATA back; the check also passes if
        // decrypt returns null.
        assertFalse(Arrays.equals(DATA, c.decrypt(enc, "0123456789abcdeX".getBytes(), iv)));

        SKSystemCipher own = new SKSystemCipher("AES/CBC/PKCS5Padding");
        byte[] e1 = own.encrypt(DATA);
        assertArrayEquals(DATA, own.decrypt(e1));
        // Separate instances encrypt DATA differently, so each makes its own key material.
        assertFalse(Arrays.equals(e1, new SKSystemCipher("AES/CBC/PKCS5Padding").encrypt(DATA)));
    }

    @Test public void hashAndHmacGiveStandardDigests() {
        // Known-answer checks for SHA-256 of abc and HMAC-SHA256 with key Jefe; the default facade
        // hashes with SHA-256.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                SKUtil.bin2hex(new SKSystemCrypto().hash("abc".getBytes())));
        assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843", SKUtil.bin2hex(
                new SKSystemHashMac(SKSystemHashMac.HMAC_SHA256).getHashMac("Jefe".getBytes(), "what do ya want for nothing?".getBytes())));
        // 0x80 and 0xff check that hex conversion handles bytes Java holds as negative.
        byte[] bin = {0, 1, (byte) 0x80, (byte) 0xff};
        assertArrayEquals(bin, SKUtil.hex2bin(SKUtil.bin2hex(bin)));
    }

    @Test public void importKeyReadsPbes2EncryptedPkcs8AndRefusesWhatDoesNotImport() throws Exception {
        KeyPair kp = pair("EC", "secp256r1");
        // The last 65 bytes of spki are the uncompressed point placed in the [1] publicKey below.
        byte[] spki = kp.getPublic().getEncoded(), salt = "saltsalt".getBytes(), iv = new SecureRandom().generateSeed(16);
        // PKCS#8 whose ECPrivateKey carries [1] publicKey (no [0] parameters), as the import expects
        byte[] pkcs8 = new PrivateKeyInfo(new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey, SECObjectIdentifiers.secp256r1),
                new ECPrivateKey(256, ((java.security.interfaces.ECPrivateKey) kp.getPrivate()).getS(),
                        new DERBitString(Arrays.copyOfRange(spki, spki.length - 65, spki.length)), null)).getEncoded();
        // PBKDF2Params names no PRF, and HMAC-SHA1 is the PKCS#5 default, so this JCA derivation
        // matches the key the import derives from salt, 2048 rounds and 128 bits.
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(new PBEKeySpec("pass1234".toCharArray(), salt, 2048, 128)).getEncoded();
        AlgorithmIdentifier pbes2 = new AlgorithmIdentifier(PKCSObjectIdentifiers.id_PBES2, new PBES2Parameters(
                new KeyDerivationFunc(PKCSObjectIdentifiers.id_PBKDF2, new PBKDF2Params(salt, 2048)),
                new EncryptionScheme(NISTObjectIdentifiers.id_aes128_CBC, new DEROctetString(iv))));
        // The PKCS#8 is sealed with the helper's AES-128-CBC and PKCS#5 padding under the IV named
        // in the PBES2 parameters.
        byte[] enc = new org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo(pbes2, aes(Cipher.ENCRYPT_MODE, key, iv, pkcs8)).getEncoded();

        SKSystemCrypto c = ec(FormatType.DER, 0);
        // With the right password the import recovers the same key: the exported SPKI matches and
        // JCA accepts a fresh signature.
        assertTrue(c.importKey(enc, "pass1234".getBytes()));
        assertArrayEquals(spki, c.exportPublicKey());
        assertTrue(ecdsaOk(kp.getPublic(), c.sign(DATA)));
        // A wrong password makes importKey return false on a keyless facade.
        assertFalse(ec(FormatType.DER, 0).importKey(enc, "wrong".getBytes()));

        SKSystemECC own = new SKSystemECC(SKSystemECC.CURVE_P256); // a refused key leaves the own pair whole
        assertEquals(-1, own.importKeyPair(pkcs8WithoutPublicKey(kp)));
        assertEquals(0, own.verify(DATA, own.sign(DATA)));
    }

    @Test public void ecdhKeepsItsPairWhenAStoredKeyDoesNotImportAndTakesFieldSizePoints() throws Exception {
        SKSystemECDH own = new SKSystemECDH(SKSystemECDH.CURVE_P256), peer = new SKSystemECDH(SKSystemECDH.CURVE_P256);
        KeyPair rsa = pair("RSA", 2048);
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.ENCRYPT_MODE, rsa.getPublic());
        // A P-256 PKCS#8 lacking its public key, RSA-encrypted and Base64-encoded as a stored
        // pair, which setEncrytptedKeyPair refuses with -2.
        String stored = SKUtil.bin2b64(c.doFinal(pkcs8WithoutPublicKey(pair("EC", "secp256r1"))));
        assertEquals(-2, own.setEncrytptedKeyPair(rsa.getPrivate(), stored, null));
        // own still holds its generated pair after the refusal, so both sides derive the same
        // secret and the same SHA-256 of it.
        assertEquals(0, own.makeECDHWithBinPublicKeyInfo(peer.getBinMyPublicKeyInfo()));
        assertEquals(0, peer.makeECDHWithBinPublicKeyInfo(own.getBinMyPublicKeyInfo()));
        assertEquals(peer.getB64HashOfECDH("SHA256"), own.getB64HashOfECDH("SHA256"));

        SKSystemECDH shortX = own; // x below 2^248, about one key in 256
        while (shortX.getBinMyPublickKeyX().length == 32) shortX = new SKSystemECDH(SKSystemECDH.CURVE_P256);
        byte[] point = peer.getBinMyPublickKey();
        // Full 32-byte x and y from the peer's 65-byte point, 0x04 skipped, are accepted even by
        // an instance whose own x is shorter.
        assertEquals(0, shortX.setBinOppositePublicKeyPoint(Arrays.copyOfRange(point, 1, 33), Arrays.copyOfRange(point, 33, 65)));
    }

    @Test public void certInfoReadsTheCertificate() throws Exception {
        KeyPair kp = pair("RSA", 2048);
        SKSystemCertInfo info = new SKSystemCertInfo(SKUtil.bin2b64(cert(kp)));
        assertEquals("user", info.getSubjectCommonName());
        // The DN comes back in the reverse order of the builder string, with lower-case attribute
        // names.
        assertEquals("cn=user,ou=dept,o=org,c=KR", info.getSubjectDN());
        // getIssuerName returns the issuer's O value, not its CN.
        assertEquals("Issuer Org", info.getIssuerName());
        assertEquals("1.2.410.200004.5.1.1.5", info.getCertPolicyIdString());
        assertEquals(0x1234, info.getSerialNumber());
        // Not-after is formatted as year.month.day hour:minute:second in GMT.
        assertEquals("2040.01.02 03:04:05", info.getNotAfterGMT());
        assertArrayEquals(kp.getPublic().getEncoded(), info.getPublicKeyInfo());
        assertEquals(0, info.isExpired());
        // isExpired gives 0 for a currently valid certificate, while 365 * 20 days from now counts
        // as expired.
        assertTrue(info.isExpriredAfterDays(365 * 20));
        // Five bytes forming a DER SEQUENCE but no certificate give a null subject DN instead of
        // an exception.
        assertNull(new SKSystemCertInfo(new byte[] {0x30, 0x03, 1, 2, 3}).getSubjectDN());
    }

    @Test public void licenceCheckRefusesForgedOtherKeyAndEmptyLicences() throws Exception {
        SKSystemRSA rsa = new SKSystemRSA(SKSystemRSA.RSA2048_TYPE);
        String pub = SKUtil.bin2b64(rsa.getBinPublicKey());
        // No licence is signed here: the signature is lifted from another message.
        String forged = new org.json.JSONObject().put("licenseInfo", SKUtil.bin2b64("{\"AppID\":\"other.app\"}".getBytes()))
                .put("licenseSign", SKUtil.bin2b64(rsa.sign(DATA))).toString();
        // The signature is valid for DATA but not for the licenseInfo bytes, so even the matching
        // key refuses it.
        assertFalse(new SKLicense().isValidLicense(forged, pub));
        assertFalse(new SKLicense().isValidLicense(forged, SKUtil.bin2b64(new SKSystemRSA(SKSystemRSA.RSA2048_TYPE).getBinPublicKey())));
        // An empty licence string returns false.
        assertFalse(new SKLicense().isValidLicense("", pub));
    }

    @Test public void unIdIsBase64Sha256OfIdIdpAndSalt() throws Exception {
        byte[] in = "홍길동@mailexample-idp".getBytes(StandardCharsets.UTF_8), salted = Arrays.copyOf(in, in.length + 5);
        System.arraycopy(new byte[] {1, 2, 3, 4, 5}, 0, salted, in.length, 5);
        // makeUnID hashes the UTF-8 id and idp joined with no separator, followed by the bytes 1
        // to 5, and returns the SHA-256 in Base64.
        assertEquals(SKUtil.bin2b64(sha("SHA-256", salted)), SKSystemUnID.makeUnID("홍길동@mail", "example-idp"));
        // The salt is fixed, so the same inputs give the same identifier.
        assertEquals(SKSystemUnID.makeUnID("홍길동@mail", "example-idp"), SKSystemUnID.makeUnID("홍길동@mail", "example-idp"));
    }
}
