package com.dalronia.openpass.sksystemcrypto;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.ECKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Vector;

import javax.crypto.KeyAgreement;

/**
 * Class implementing algorithms related to Elliptic Curve Cryptography(ECC).
 */
public class SKSystemECC extends SKDefine {
    /**
     * Only these three names have a header in prependSpkiHeader. Keys on other curves can still be
     * generated, but the raw-point ECDH and verify methods get null instead of a key info.
     */
    public static final String CURVE_P256 = "secp256r1";
    public static final String CURVE_P384 = "secp384r1";
    public static final String CURVE_P521 = "secp521r1";

    /**
     * Kept after generation because importKeyPair reads its curve parameters from it. An import
     * replaces publicKey and privateKey but never keyPair.
     */
    private KeyPair keyPair = null;
    private ECPublicKey publicKey = null;
    private ECPrivateKey privateKey = null;
    /**
     * Set by makeKeyPair and used to pick the header that wraps raw peer points. importKeyPair
     * leaves it unchanged.
     */
    private String curveName;
    private int coordinateSize = 0;

    /**
     * Holds the raw secret from the last successful derivation. A failed derivation keeps the
     * earlier value.
     */
    protected byte[] mECDH = null;

    /**
     * Fixed DER prefix for each curve. The raw point is appended right after its last byte, so the
     * prefix used must belong to the curve in curveName.
     */
    private final byte[] SPKI_HEADER_P256 = {
            0x30, 0x59, 0x30, 0x13, 0x06, 0x07, 0x2a, (byte) 0x86, 0x48, (byte) 0xce, 0x3d, 0x02, 0x01, 0x06, 0x08,
            0x2a, (byte) 0x86, 0x48, (byte) 0xce, 0x3d, 0x03, 0x01, 0x07, 0x03, 0x42, 0x00
    };

    private final byte[] SPKI_HEADER_P384 = {
            0x30, 0x76, 0x30, 0x10, 0x06, 0x07, 0x2a, (byte) 0x86, 0x48, (byte) 0xce, 0x3d, 0x02, 0x01, 0x06, 0x05,
            0x2b, (byte) 0x81, 0x04, 0x00, 0x22, 0x03, 0x62, 0x00
    };

    private final byte[] SPKI_HEADER_P521 = {
            0x30, (byte) 0x81, (byte) 0x9b, 0x30, 0x10, 0x06, 0x07, 0x2a, (byte) 0x86, 0x48, (byte) 0xce, 0x3d,
            0x02, 0x01, 0x06, 0x05, 0x2b, (byte) 0x81, 0x04, 0x00, 0x23, 0x03, (byte) 0x81, (byte) 0x86, 0x00
    };

    // Wraps a raw public key point into a SubjectPublicKeyInfo for the current curve.
    private byte[] prependSpkiHeader(byte[] pubKeyBin) {
        byte[] spkiHeader = null;
        // Returns null when no curve was set or the curve has no header. Callers pass that null on
        // as the key info.
        if (curveName == null) return null;
        if (curveName.equals(CURVE_P256)) spkiHeader = SPKI_HEADER_P256;
        else if (curveName.equals(CURVE_P384)) spkiHeader = SPKI_HEADER_P384;
        else if (curveName.equals(CURVE_P521)) spkiHeader = SPKI_HEADER_P521;
        else return null;

        // pubKeyBin is appended unchanged, with no length or 0x04 check here. A wrong point only
        // fails when the result is decoded as a key.
        byte[] spki = new byte[spkiHeader.length + pubKeyBin.length];
        System.arraycopy(spkiHeader, 0, spki, 0, spkiHeader.length);
        System.arraycopy(pubKeyBin, 0, spki, spkiHeader.length, pubKeyBin.length);
        return spki;
    }

    /**
     * Hashes the raw shared secret with the named function and returns it as Base64. Returns null
     * until a derivation has succeeded.
     */
    public String getB64HashOfECDH(String securityFunction) {
        if (mECDH == null) return null;
        SKSystemHash hash = new SKSystemHash(securityFunction);
        return SKUtil.bin2b64(hash.doHash(mECDH));
    }

    public byte[] getECDH() {
        return mECDH;
    }

    /**
     * Default Constructor
     */
    public SKSystemECC() {
    }

    /**
     * Constructor generating key pair
     *
     * @param curveSpecification elliptic curve specification
     */
    public SKSystemECC(String curveSpecification) {
        makeKeyPair(curveSpecification);
    }

    /**
     * Returns ECDSA public key.
     *
     * @return public key
     */
    public byte[] getPublicKey() {
        clearLastError();
        if (publicKey == null) {
            mLastErrorCode = ERROR_NO_PUBLIC_KEY;
            mLastErrorString = "ERROR_NoPublicKey";
            return null;
        } else {
            // getEncoded gives the whole SubjectPublicKeyInfo. The uncompressed point is its last
            // bytes, so slicing from the end drops the header without parsing it.
            byte[] encoded = publicKey.getEncoded();
            int encodedLength = encoded.length;

            ECParameterSpec ecParameterSpec = publicKey.getParams();
            // The field size is rounded up to whole bytes: secp256r1 gives (256 + 7) / 8 = 32, and
            // secp521r1 gives (521 + 7) / 8 = 66.
            int pointSizeInBytes = (ecParameterSpec.getCurve().getField().getFieldSize() + 7) / 8;
            // One 0x04 prefix byte plus x and y: 65 bytes for secp256r1, 133 for secp521r1.
            int uncompressedPointSize = 2 * pointSizeInBytes + 1;

            return Arrays.copyOfRange(encoded, encodedLength - uncompressedPointSize, encodedLength);
        }
    }

    /**
     * Returns ECDSA public key Info.
     *
     * @return public key Info
     */
    public byte[] getPublicKeyInfo() {
        clearLastError();
        if (publicKey == null) {
            mLastErrorCode = ERROR_NO_PUBLIC_KEY;
            mLastErrorString = "ERROR_NoPublicKey";
            return null;
        } else {
            // The full DER SubjectPublicKeyInfo with its header, unlike the bare point from
            // getPublicKey.
            return publicKey.getEncoded();
        }
    }

    /**
     * Returns x-coordinate of ECDSA public key.
     *
     * @return x-coordinate of ECDSA public key
     */
    public byte[] getPublicKeyX() {
        clearLastError();
        byte[] x;
        if (publicKey == null) {
            mLastErrorCode = ERROR_NO_PUBLIC_KEY;
            mLastErrorString = "ERROR_NoPublicKey";
            return null;
        }
        // toByteArray is two's complement, so a coordinate with its top bit set gets a leading
        // 0x00 sign byte. That byte is dropped to give the unsigned value.
        x = publicKey.getW().getAffineX().toByteArray();
        // toByteArray never emits leading zero bytes of the value itself, so the result is not
        // padded to the field size and can be shorter than it.
        if (x[0] == 0)
            return Arrays.copyOfRange(x, 1, x.length);
        return x;
    }

    /**
     * Returns y-coordinate of ECDSA public key.
     *
     * @return y-coordinate of ECDSA public key
     */
    public byte[] getPublicKeyY() {
        clearLastError();
        byte[] y;
        if (publicKey == null) {
            mLastErrorCode = ERROR_NO_PUBLIC_KEY;
            mLastErrorString = "ERROR_NoPublicKey";
            return null;
        }
        // Same sign-byte handling as getPublicKeyX. The result is not padded.
        y = publicKey.getW().getAffineY().toByteArray();
        if (y[0] == 0)
            return Arrays.copyOfRange(y, 1, y.length);
        return y;
    }

    /**
     * Imports ECDSA Keypair. (PKCS#8 Format)
     * <pre>
     * PrivateKeyInfo ::= SEQUENCE {
     *   version                   INTEGER,
     *   privateKeyAlgorithm       AlgorithmIdentifier,
     *   privateKey                OCTET STRING,
     *   attributes           [0]  IMPLICIT Attributes OPTIONAL }
     * </pre>
     * The curve parameters are taken from the key pair generated before.<br>
     * Returns 0 upon success, otherwise returns -1.
     *
     * @param derKey ECC keypair in PKCS#8 Format
     * @return Returns 0 upon success, otherwise returns -1.
     */
    public int importKeyPair(byte[] derKey) {
        // Any exception ends in -1, including a malformed structure or no earlier key pair. The
        // last-error fields are not set, and both own keys stay as they were.
        try {
            byte privateKey[];
            byte publicBitString[];
            byte publicKey[];
            //PKCS#8 PrivateKeyInfo SEQUENCE
            Vector<byte[]> pkcs = SKDERSequence.parse(derKey);

            //key Sequence
            Vector<byte[]> keySeq = SKDERSequence.parse(SKDERBase.getValue(pkcs.get(2)));
            // Element 2 of the PrivateKeyInfo is the privateKey OCTET STRING, whose content is
            // parsed as the inner EC key SEQUENCE. Element 1 there is the private scalar.
            privateKey = keySeq.get(1);
            publicBitString = keySeq.get(2);
            publicKey = null;
            // The third element is taken as the public key only when its tag's low nibble is 1,
            // the [1] field. Otherwise publicKey stays null and the import ends in -1.
            if ((publicBitString[0] & 0x0f) == 1) {
                byte binNamedCurve[] = SKDERBase.getValue(publicBitString);
                byte[] publicKeyTemp = SKDERBase.getValue(binNamedCurve);
                // The first BIT STRING content byte counts unused bits. Only 0 is accepted, and it
                // is removed so that publicKey holds 0x04 || x || y.
                if (publicKeyTemp[0] == 0) {
                    publicKey = new byte[publicKeyTemp.length - 1];
                    System.arraycopy(publicKeyTemp, 1, publicKey, 0, publicKeyTemp.length - 1);
                }
            }
            // The curve parameters come from the key pair generated earlier, not from the imported
            // data. makeKeyPair must therefore have run with the key's curve first.
            ECParameterSpec ecParam = ((ECKey) keyPair.getPublic()).getParams();

            //import privateKey
            ECPrivateKeySpec privateKeySpec = new ECPrivateKeySpec(new BigInteger(1, SKDERBase.getValue(privateKey)), ecParam);
            KeyFactory keyFactory = KeyFactory.getInstance("EC");
            // Set together with the public key below, so that a failure there keeps the old pair.
            ECPrivateKey importedPrivateKey = (ECPrivateKey) keyFactory.generatePrivate(privateKeySpec);

            //import PublicKey
            BigInteger x, y;
            // Byte 0 is the 0x04 prefix and the rest splits evenly. For 65 bytes, x is bytes 1 to
            // 32 and y is bytes 33 to 64.
            byte xBin[] = new byte[(publicKey.length - 1) / 2];
            byte yBin[] = new byte[(publicKey.length - 1) / 2];

            System.arraycopy(publicKey, 1, xBin, 0, (publicKey.length - 1) / 2);
            System.arraycopy(publicKey, 1 + (publicKey.length - 1) / 2, yBin, 0, (publicKey.length - 1) / 2);

            // Signum 1 reads the bytes as unsigned, so a high first byte does not give a negative
            // coordinate.
            x = new BigInteger(1, xBin);
            y = new BigInteger(1, yBin);

            ECPoint ecP = new ECPoint(x, y);
            ECPublicKeySpec pubSpec = new ECPublicKeySpec(ecP, ecParam);

            this.publicKey = (ECPublicKey) keyFactory.generatePublic(pubSpec);
            this.privateKey = importedPrivateKey;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }


    /**
     * Generates ECDH derived secret using certificate.<br>
     * The certificate should be X.509 v3 certificate.<br>
     * This method uses public key information of the certificate which is described in ASN.1 as below:<br>
     * <code><pre>SubjectPublicKeyInfo ::= SEQUENCE  {
     *    algorithm            AlgorithmIdentifier,
     *    subjectPublicKey     BIT STRING  }
     *
     *AlgorithmIdentifier ::= SEQUENCE  {
     *    algorithm          OBJECT IDENTIFIER,
     *    parameters ANY DEFINED BY algorithm OPTIONAL  }
     *</pre></code>
     * Returns 0 upon success, otherwise returns non-zero value of error code.<br>
     * Upon failed-execution, error handling should be done accordingly.
     *
     * @param derCert peer's X.509 v3 certificate
     * @return Returns 0 upon success, otherwise returns non-zero value of error code.
     */
    public int makeECDHWithCertificate(byte[] derCert) {
        // Delegates to the SubjectPublicKeyInfo path, where the peer's curve is read from the
        // encoded info rather than from curveName.
        return makeECDHWithPublicKeyInfo(new SKSystemCertInfo(derCert).getPublicKeyInfo());
    }

    /**
     * Generates ECDH derived secret using the curve of the own key pair and peer's public key.<br>
     * The public key is the uncompressed point (0x04||x||y), e.g. 65 bytes for secp256r1.<br>
     * Returns 0 upon success, otherwise returns non-zero value of error code.<br>
     * Upon failed-execution, error handling should be done accordingly.
     *
     * @param binPubKey peer's public key
     * @return Returns 0 upon success, otherwise returns non-zero value of error code.
     */
    public int makeECDHWithPublicKey(byte[] binPubKey) {
        clearLastError();
        // Checked here because prependSpkiHeader reads the array length when a known curve is set.
        if (binPubKey == null) {
            mLastErrorCode = ERROR_INVALID_ARGUMENT;
            mLastErrorString = "ERROR_InvalidArguement";
            return mLastErrorCode;
        }
        // prependSpkiHeader returns null for a missing or unknown curve, and the callee reports
        // that as -11301.
        return makeECDHWithPublicKeyInfo(prependSpkiHeader(binPubKey));
    }

    /**
     * Generates ECDH derived secret using peer's public key.<br>
     * The public key should be described in SubjectPublicKeyInfo as below:<br>
     * <code><pre>SubjectPublicKeyInfo ::= SEQUENCE  {
     *    algorithm            AlgorithmIdentifier,
     *    subjectPublicKey     BIT STRING  }
     *
     *AlgorithmIdentifier ::= SEQUENCE  {
     *    algorithm          OBJECT IDENTIFIER,
     *    parameters ANY DEFINED BY algorithm OPTIONAL  }
     *</pre></code>
     * Returns 0 upon success, otherwise returns non-zero value of error code.<br>
     * Upon failed-execution, error handling should be done accordingly.
     *
     * @param derSPKI peer's public key
     * @return Returns 0 upon success, otherwise returns non-zero value of error code.
     */
    public int makeECDHWithPublicKeyInfo(byte[] derSPKI) {
        clearLastError();
        // The private key is checked before the argument, so a missing key is reported as -11102
        // even when derSPKI is also null.
        if (privateKey == null) {
            mLastErrorCode = ERROR_NO_PRIVATE_KEY;
            mLastErrorString = "ERROR_NoPrivateKey";
            return mLastErrorCode;
        }
        if (derSPKI == null) {
            mLastErrorCode = ERROR_INVALID_ARGUMENT;
            mLastErrorString = "ERROR_InvalidArguement";
            return mLastErrorCode;
        }
        try {
            // The peer's curve is taken from the encoded info itself, not from curveName.
            X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(derSPKI);
            KeyFactory keyFactory = KeyFactory.getInstance("EC");
            ECPublicKey ecPublicKey = (ECPublicKey) keyFactory.generatePublic(x509EncodedKeySpec);

            // Key Exchange
            KeyAgreement keyAgreement = KeyAgreement.getInstance("ECDH");
            keyAgreement.init(privateKey);
            keyAgreement.doPhase(ecPublicKey, true);
            // mECDH is assigned only on success. On any caught exception it keeps the earlier
            // secret.
            mECDH = keyAgreement.generateSecret();
            mLastErrorCode = 0;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            mLastErrorCode = ERROR_NO_SUCH_ALGORITHM;
            mLastErrorString = "ERROR_NoSuchAlgorithmException";
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
            mLastErrorCode = ERROR_INVALID_KEY_SPEC;
            mLastErrorString = "ERROR_InvalidKeySpecException";
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            mLastErrorCode = ERROR_INVALID_KEY;
            mLastErrorString = "ERROR_InvalidKeyException";
        }
        return mLastErrorCode;
    }

    /**
     * Generates ECDSA key pair using the specified EC parameters.<br>
     * Returns 0 upon success, otherwise returns non-zero value of error code.<br>
     * Upon failed-execution, error handling should be done accordingly.
     *
     * @param curveSpecification EC parameters
     * @return Returns 0 upon success, otherwise returns non-zero value of error code.
     */
    public int makeKeyPair(String curveSpecification) {
        clearLastError();
        // The name is recorded before generation, so it holds the requested curve even when
        // generation fails.
        this.curveName = curveSpecification;
        try {
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("EC");
            ECGenParameterSpec ecgenParameterSpec = new ECGenParameterSpec(curveSpecification);
            // An unknown curve name raises InvalidAlgorithmParameterException here, which is
            // returned as -10009.
            keyPairGenerator.initialize(ecgenParameterSpec);

            // Each call replaces the key pair and both keys. A previously derived mECDH is kept.
            this.keyPair = keyPairGenerator.generateKeyPair();
            this.publicKey = (ECPublicKey) this.keyPair.getPublic();
            this.privateKey = (ECPrivateKey) this.keyPair.getPrivate();

            int bitLength = publicKey.getParams().getCurve().getField().getFieldSize();
            this.coordinateSize = (int) Math.ceil(bitLength / 8.0);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            mLastErrorCode = ERROR_NO_SUCH_ALGORITHM;
            mLastErrorString = "ERROR_NoSuchAlgorithmException";
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
            mLastErrorCode = ERROR_INVALID_ALGORITHM_PARAMETER;
            mLastErrorString = "ERROR_InvalidAlgorithmParameterException";
        }
        return mLastErrorCode;
    }

    /**
     * Creates and returns ECDSA signature (SHA256withECDSA) on some input data.<br>
     * Returns null upon failure.
     *
     * @param input some input data to be signed
     * @return ECDSA signature for the data
     */
    public byte[] sign(byte[] input) {
        clearLastError();
        try {
            // JCA SHA256withECDSA hashes the input itself and outputs a DER SEQUENCE of r and s,
            // not a fixed-length r || s. The verify methods expect the same form.
            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initSign(privateKey);
            signature.update(input);
            return signature.sign();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            mLastErrorCode = ERROR_NO_SUCH_ALGORITHM;
            mLastErrorString = "ERROR_NoSuchAlgorithmException";
        } catch (SignatureException e) {
            e.printStackTrace();
            mLastErrorCode = ERROR_SIGNATURE;
            mLastErrorString = "ERROR_SignatureException";
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            mLastErrorCode = ERROR_INVALID_KEY;
            mLastErrorString = "ERROR_InvalidKeyException";
        }
        return null;
    }

    /**
     * Returns verification result for ECDSA signature (SHA256withECDSA) with the own public key.<br>
     * Returns 0 for success(signature is correct one), and returns -1 for signature mismatch error.<br>
     * Returns non-zero value of error code for error.
     *
     * @param data            verification input data
     * @param binECDSASignStr verification signature
     * @return Returns 0 success(signature is correct one),
     * returns -1 for signature mismatch error,
     * and returns non-zero value of other error code.
     */
    public int verify(byte[] data, byte[] binECDSASignStr) {
        clearLastError();
        boolean bResult = false;
        try {
            // Checks against the own public key only. A peer's key goes through
            // verifyWithPublicKeyInfo.
            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initVerify(publicKey);
            signature.update(data);
            // A signature that is not well-formed DER can make verify throw SignatureException,
            // which returns -10004 rather than -1.
            bResult = signature.verify(binECDSASignStr);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            mLastErrorCode = ERROR_NO_SUCH_ALGORITHM;
            mLastErrorString = "ERROR_NoSuchAlgorithmException";
            return mLastErrorCode;
        } catch (SignatureException e) {
            e.printStackTrace();
            mLastErrorCode = ERROR_SIGNATURE;
            mLastErrorString = "ERROR_SignatureException";
            return mLastErrorCode;
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            mLastErrorCode = ERROR_INVALID_KEY;
            mLastErrorString = "ERROR_InvalidKeyException";
            return mLastErrorCode;
        }
        // All error codes are below -10000, so -1 here only ever means a mismatch.
        if (bResult)
            return 0;
        return -1;
    }

    /**
     * Returns verification result for ECDSA signature (SHA256withECDSA).
     * A certificate should be X.509 v3 format.<br>
     * The curve is taken from the certificate's public key.<br>
     * Returns 0 for success(signature is correct one), and returns -1 for signature mismatch error.<br>
     * Returns non-zero value of error code for error.
     *
     * @param inputData        verification input data
     * @param binECDSASignStr  verification signature
     * @param peerDERX509CERTv signer's certificate for ECDSA signature verification
     * @return Returns 0 success(signature is correct one),
     * returns -1 for signature mismatch error,
     * and returns non-zero value of other error code.
     */
    public int verifyWithCertificate(byte[] inputData, byte[] binECDSASignStr, byte[] peerDERX509CERTv) {
        // Uses the certificate's key and curve. The own key pair plays no part.
        return verifyWithPublicKeyInfo(inputData, binECDSASignStr, new SKSystemCertInfo(peerDERX509CERTv).getPublicKeyInfo());
    }

    /**
     * Returns verification result for ECDSA signature (SHA256withECDSA).
     * The public key is the uncompressed point (0x04||x||y) on the curve of the own key pair.<br>
     * Returns 0 for success(signature is correct one), and returns -1 for signature mismatch error.<br>
     * Returns non-zero value of error code for error.
     *
     * @param inputData       verification input data
     * @param binECDSASignStr verification signature
     * @param binPubKey       signer's public key for ECDSA signature verification
     * @return Returns 0 success(signature is correct one),
     * returns -1 for signature mismatch error,
     * and returns non-zero value of other error code.
     */
    public int verifyWithPublicKey(byte[] inputData, byte[] binECDSASignStr, byte[] binPubKey) {
        // The raw point is wrapped with the header of the own curve, so the signer's key must be
        // on the curve given to makeKeyPair.
        return verifyWithPublicKeyInfo(inputData, binECDSASignStr, prependSpkiHeader(binPubKey));
    }

    /**
     * Returns verification result for ECDSA signature (SHA256withECDSA).
     * The curve is taken from the given SubjectPublicKeyInfo.<br>
     * Returns 0 for success(signature is correct one), and returns -1 for signature mismatch error.<br>
     * Returns non-zero value of error code for error.
     *
     * @param inputData          verification input data
     * @param binECDSASignStr    verification signature
     * @param derSubjectPKeyInfo peer's SubjectPublicKeyInfo for ECDSA signature verification
     * @return Returns 0 success(signature is correct one),
     * returns -1 for signature mismatch error,
     * and returns non-zero value of other error code.
     */
    public int verifyWithPublicKeyInfo(byte[] inputData, byte[] binECDSASignStr, byte[] derSubjectPKeyInfo) {
        // Unlike the other methods, this one neither clears nor sets the last-error fields. The
        // return value is the only result.
        boolean bResult = false;
        KeyFactory keyFactory = null;
        // A raw point without a header for the own curve (none made yet, or another curve) comes
        // here as null.
        if (derSubjectPKeyInfo == null) {
            return ERROR_INVALID_ARGUMENT;
        }
        try {
            X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(derSubjectPKeyInfo);
            keyFactory = KeyFactory.getInstance("EC");
            ECPublicKey ecPublicKey = (ECPublicKey) keyFactory.generatePublic(x509EncodedKeySpec);

            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initVerify(ecPublicKey);
            signature.update(inputData);
            bResult = signature.verify(binECDSASignStr);
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
            return ERROR_INVALID_KEY_SPEC;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return ERROR_NO_SUCH_ALGORITHM;
        } catch (SignatureException e) {
            e.printStackTrace();
            return ERROR_SIGNATURE;
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            return ERROR_INVALID_KEY;
        }
        if (bResult)
            return 0;
        return -1;
    }
}
