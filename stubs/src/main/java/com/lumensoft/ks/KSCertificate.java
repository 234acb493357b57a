// Stand-in for com.lumensoft.ks.KSCertificate (certificate library, no registry serves it): one stored certificate and its encrypted key.
package com.lumensoft.ks;

import com.dalronia.securedata.SecureData;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.EncryptionScheme;
import org.bouncycastle.asn1.pkcs.KeyDerivationFunc;
import org.bouncycastle.asn1.pkcs.PBES2Parameters;
import org.bouncycastle.asn1.pkcs.PBKDF2Params;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.PolicyQualifierId;
import org.bouncycastle.asn1.x509.PolicyQualifierInfo;
import org.bouncycastle.asn1.x509.UserNotice;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A certificate (X.509 DER) with its private key as a PKCS#8 EncryptedPrivateKeyInfo (PBES2: PBKDF2 with
 * HMAC-SHA1/SHA256, AES-CBC). The key stays encrypted; it is decrypted only with the password, per operation.
 */
public final class KSCertificate {
    /** PKCS#8 attribute holding the identity-check random value kept with the key (KISA VID "randomNum"). */
    static final ASN1ObjectIdentifier RANDOM_ATTR = new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.3");

    private static final String WRONG_PASSWORD = "인증서 비밀번호가 맞지 않습니다";

    private final byte[] certDer;
    private final byte[] keyDer;
    private final X509Certificate x509;
    private final EncryptedPrivateKeyInfo encKey;
    private final File dir;

    /** Parses both parts; throws if either is not what it claims. dir is the store folder, or null. */
    KSCertificate(byte[] certDer, byte[] keyDer, File dir) throws GeneralSecurityException {
        this.certDer = certDer.clone();
        this.keyDer = keyDer.clone();
        this.dir = dir;
        this.x509 = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(this.certDer));
        try {
            this.encKey = EncryptedPrivateKeyInfo.getInstance(ASN1Primitive.fromByteArray(this.keyDer));
            if (!PKCSObjectIdentifiers.id_PBES2.equals(encKey.getEncryptionAlgorithm().getAlgorithm())) {
                throw new GeneralSecurityException("key is not PBES2-encrypted");
            }
        } catch (GeneralSecurityException e) {
            throw e;
        } catch (Exception e) {
            throw new GeneralSecurityException("not an encrypted private key", e);
        }
    }

    /** The subject's common name. */
    public String getSubjectName() {
        return firstOf(X500Name.getInstance(x509.getSubjectX500Principal().getEncoded()), BCStyle.CN);
    }

    /** The issuing authority: the issuer's organisation, else its common name. */
    public String getIssuerName() {
        X500Name issuer = X500Name.getInstance(x509.getIssuerX500Principal().getEncoded());
        String o = rdnValue(issuer, BCStyle.O);
        return o != null ? o : firstOf(issuer, BCStyle.CN);
    }

    /** The first certificate policy: its user-notice text if it has one, else its OID; "" without the extension. */
    public String getPolicy() {
        byte[] ext = x509.getExtensionValue("2.5.29.32");
        if (ext == null) return "";
        try {
            CertificatePolicies policies = CertificatePolicies.getInstance(
                    ASN1OctetString.getInstance(ext).getOctets());
            PolicyInformation first = policies.getPolicyInformation()[0];
            if (first.getPolicyQualifiers() != null) {
                for (ASN1Encodable q : first.getPolicyQualifiers()) {
                    PolicyQualifierInfo info = PolicyQualifierInfo.getInstance(q);
                    if (PolicyQualifierId.id_qt_unotice.equals(info.getPolicyQualifierId())) {
                        UserNotice notice = UserNotice.getInstance(info.getQualifier());
                        if (notice.getExplicitText() != null) return notice.getExplicitText().getString();
                    }
                }
            }
            return first.getPolicyIdentifier().getId();
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The end of validity as "yyyy.MM.dd" in the device's time zone. */
    public String getExpiredTime() {
        return new SimpleDateFormat("yyyy.MM.dd", Locale.US).format(x509.getNotAfter());
    }

    /** The subject DN (RFC 2253). */
    public String getSubjectDn() {
        return x509.getSubjectX500Principal().getName();
    }

    public byte[] getCertByteArray() {
        return certDer.clone();
    }

    /** The private key exactly as stored: still encrypted under the password. */
    public byte[] getKeyByteArray() {
        return keyDer.clone();
    }

    X509Certificate x509() {
        return x509;
    }

    File dir() {
        return dir;
    }

    /** Decrypts the key; GeneralSecurityException when the password is wrong. */
    PrivateKeyInfo decryptKey(SecureData password) throws GeneralSecurityException {
        byte[] pwd = password.getBytes();
        byte[] plain = null;
        try {
            PBES2Parameters pbes2 = PBES2Parameters.getInstance(encKey.getEncryptionAlgorithm().getParameters());
            KeyDerivationFunc kdf = pbes2.getKeyDerivationFunc();
            EncryptionScheme scheme = pbes2.getEncryptionScheme();
            if (!PKCSObjectIdentifiers.id_PBKDF2.equals(kdf.getAlgorithm())) {
                throw new GeneralSecurityException("unsupported key derivation " + kdf.getAlgorithm());
            }
            int keyBits = aesKeyBits(scheme.getAlgorithm());
            PBKDF2Params p = PBKDF2Params.getInstance(kdf.getParameters());
            java.math.BigInteger count = p.getIterationCount();
            if (count.signum() <= 0 || count.bitLength() > 20) throw new GeneralSecurityException("bad iteration count");
            int iterations = count.intValue();
            Digest prf;
            if (PKCSObjectIdentifiers.id_hmacWithSHA256.equals(p.getPrf().getAlgorithm())) prf = new SHA256Digest();
            else if (PKCSObjectIdentifiers.id_hmacWithSHA1.equals(p.getPrf().getAlgorithm())) prf = new SHA1Digest();
            else throw new GeneralSecurityException("unsupported PRF " + p.getPrf().getAlgorithm());

            PKCS5S2ParametersGenerator gen = new PKCS5S2ParametersGenerator(prf);
            gen.init(pwd, p.getSalt(), iterations);
            byte[] aesKey = ((KeyParameter) gen.generateDerivedParameters(keyBits)).getKey();
            byte[] iv = ASN1OctetString.getInstance(scheme.getParameters()).getOctets();

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
            Arrays.fill(aesKey, (byte) 0);
            plain = cipher.doFinal(encKey.getEncryptedData());   // wrong password: BadPaddingException (mostly)
            return PrivateKeyInfo.getInstance(ASN1Primitive.fromByteArray(plain));
        } catch (javax.crypto.BadPaddingException e) {
            throw new GeneralSecurityException(WRONG_PASSWORD, e);
        } catch (GeneralSecurityException e) {
            throw e;
        } catch (Exception e) {                                  // wrong password that happened to unpad: garbage DER
            throw new GeneralSecurityException(WRONG_PASSWORD, e);
        } finally {
            Arrays.fill(pwd, (byte) 0);
            if (plain != null) Arrays.fill(plain, (byte) 0);
        }
    }

    /** The decrypted key as a java.security key (the PKCS#8 attributes dropped). */
    PrivateKey privateKey(SecureData password) throws GeneralSecurityException {
        PrivateKeyInfo info = decryptKey(password);
        if (!PKCSObjectIdentifiers.rsaEncryption.equals(info.getPrivateKeyAlgorithm().getAlgorithm())) {
            throw new GeneralSecurityException("unsupported key type " + info.getPrivateKeyAlgorithm().getAlgorithm());
        }
        try {
            byte[] bare = new PrivateKeyInfo(info.getPrivateKeyAlgorithm(), info.parsePrivateKey()).getEncoded();
            return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(bare));
        } catch (java.io.IOException e) {
            throw new GeneralSecurityException("bad private key", e);
        }
    }

    /** The random value kept with the key, or null if the key carries none. */
    byte[] random(SecureData password) throws GeneralSecurityException {
        ASN1Set attrs = decryptKey(password).getAttributes();
        if (attrs == null) return null;
        for (ASN1Encodable a : attrs) {
            Attribute attr = Attribute.getInstance(a);
            if (!RANDOM_ATTR.equals(attr.getAttrType()) || attr.getAttrValues().size() == 0) continue;
            ASN1Encodable v = attr.getAttrValues().getObjectAt(0);
            if (v instanceof DERBitString) return ((DERBitString) v).getOctets();
            if (v instanceof ASN1OctetString) return ((ASN1OctetString) v).getOctets();
        }
        return null;
    }

    private static int aesKeyBits(ASN1ObjectIdentifier alg) throws GeneralSecurityException {
        if (NISTObjectIdentifiers.id_aes128_CBC.equals(alg)) return 128;
        if (NISTObjectIdentifiers.id_aes192_CBC.equals(alg)) return 192;
        if (NISTObjectIdentifiers.id_aes256_CBC.equals(alg)) return 256;
        throw new GeneralSecurityException("unsupported cipher " + alg);
    }

    private static String rdnValue(X500Name name, ASN1ObjectIdentifier type) {
        RDN[] rdns = name.getRDNs(type);
        if (rdns.length == 0) return null;
        ASN1Encodable v = rdns[0].getFirst().getValue();
        return v instanceof ASN1String ? ((ASN1String) v).getString() : v.toString();
    }

    private static String firstOf(X500Name name, ASN1ObjectIdentifier type) {
        String v = rdnValue(name, type);
        return v != null ? v : name.toString();
    }
}
