package com.dalronia.openpass.sksystemcrypto;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.ECKey;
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

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;

/**
 * Class implementing ECDH key agreement.
 */
public class SKSystemECDH extends SKDefine {
    /**
     * Only these names have a header in setBinOppositePublicKey. Other curves can still use the
     * SubjectPublicKeyInfo paths.
     */
    public static final String CURVE_P256 = "secp256r1";
    public static final String CURVE_P384 = "secp384r1";
    public static final String CURVE_P521 = "secp521r1";

    private KeyPair keyPair = null;
    /**
     * Set only by makeKeyPair. setKeyPair and importMyKeyPair leave it as is, so raw-point setters
     * keep the curve from the last makeKeyPair.
     */
    private String curveName;
    protected PublicKey mMyPublicKey = null;
    /**
     * Replaced only when a parse succeeds. A failed parse keeps the earlier peer key.
     */
    protected PublicKey mOppositePublicKey = null;
    protected PrivateKey mMyPrivateKey = null;
    /**
     * Required byte length of each coordinate in setBinOppositePublicKeyPoint. It stays 0 until
     * makeKeyPair succeeds, so any non-empty coordinate is rejected before then.
     */
    private int coordinateSize = 0;

    /**
     * Raw shared secret from the last successful derivation. Failures keep the earlier value.
     */
    protected byte[] mBinECDH = null;

    /**
     * Fixed DER prefix for each curve, placed directly before the raw point in
     * setBinOppositePublicKey.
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

    /**
     * Default Constructor
     */
    public SKSystemECDH() {
    }

    /**
     * Constructor generating key pair
     *
     * @param curve elliptic curve specification
     */
    public SKSystemECDH(String curve) {
        makeKeyPair(curve);
    }

    /**
     * Parses the peer's public key info and stores it as the opposite public key.
     *
     * @param binSPKI peer's public key
     *                <code><pre>SubjectPublicKeyInfo ::= SEQUENCE  {
     *    algorithm            AlgorithmIdentifier,
     *    subjectPublicKey     BIT STRING  }
     *     </pre></code>
     * @return Returns 0 upon success, otherwise returns non-zero value of error code.
     */
    private int parseOppositePublicKey(byte[] binSPKI) {
        clearLastError();
        try {
            // The peer's curve comes from the encoded info itself.
            X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(binSPKI);
            KeyFactory keyFactory = KeyFactory.getInstance("EC");
            // Assigned only if decoding succeeds, so on failure the previous peer key stays.
            this.mOppositePublicKey = (ECPublicKey) keyFactory.generatePublic(x509EncodedKeySpec);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            mLastErrorCode = ERROR_NO_SUCH_ALGORITHM;
            mLastErrorString = "ERROR_NoSuchAlgorithmException";
        } catch (InvalidKeySpecException ikse) {
            ikse.printStackTrace();
            mLastErrorCode = ERROR_INVALID_KEY_SPEC;
            mLastErrorString = "ERROR_InvalidKeySpecException";
        }
        return mLastErrorCode;
    }

    /**
     * Generates ECDH derived secret using the own private key and peer's public key.<br>
     * Upon success, ECDH derived secret is stored at <code>mBinECDH</code>.<br>
     * Returns 0 upon success, otherwise returns non-zero value of error code.
     *
     * @return Returns 0 upon success, otherwise returns non-zero value of error code.
     */
    private int deriveSecret() {
        clearLastError();
        if (mMyPrivateKey == null) {
            mLastErrorCode = ERROR_NO_PRIVATE_KEY;
            mLastErrorString = "ERROR_NoPrivateKey";
            return mLastErrorCode;
        }
        try {
            // Key Agreement
            KeyAgreement keyAgreement = KeyAgreement.getInstance("ECDH");
            keyAgreement.init(mMyPrivateKey);
            // Uses whichever peer key was last parsed successfully. The public callers reach this
            // only after a successful parse.
            keyAgreement.doPhase(mOppositePublicKey, true);
            this.mBinECDH = keyAgreement.generateSecret();
            mLastErrorCode = 0;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            mLastErrorCode = ERROR_NO_SUCH_ALGORITHM;
            mLastErrorString = "ERROR_NoSuchAlgorithmException";
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            mLastErrorCode = ERROR_INVALID_KEY;
            mLastErrorString = "ERROR_InvalidKeyException";
        }
        return mLastErrorCode;
    }

    /**
     * PKCS#8의 Bin EC Keypair를 파라메터로 받아서, 내부 저장소에 저장함.<br>
     * 정상 처리되면, 0을 반환하고, 실패하면 그외의 값을 반환함.
     *
     * @param binKeyPair binKeyPair
     * @return 정상 처리 되었을 경우 0을 반환함.
     */
    private int importMyKeyPair(byte[] binKeyPair) {
        // Any exception returns -1 without setting the last-error fields, and the own keys stay.
        try {
            byte privateKey[];
            byte publicBitString[];
            byte publicKey[];
            //PKCS#8 PrivateKeyInfo SEQUENCE
            Vector<byte[]> pkcs = SKDERSequence.parse(binKeyPair);

            //key Sequence
            Vector<byte[]> keySeq = SKDERSequence.parse(SKDERBase.getValue(pkcs.get(2)));
            // Element 2 of the PrivateKeyInfo holds the EC key SEQUENCE. Element 1 inside it is
            // the private scalar.
            privateKey = keySeq.get(1);
            publicBitString = keySeq.get(2);
            publicKey = null;
            // Only a [1]-tagged third element (low tag nibble 1) is taken as the public key.
            // Otherwise publicKey stays null and the import ends in -1.
            if ((publicBitString[0] & 0x0f) == 1) {
                byte binNamedCurve[] = SKDERBase.getValue(publicBitString);
                byte[] publicKeyTemp = SKDERBase.getValue(binNamedCurve);
                // The leading unused-bits byte of the BIT STRING must be 0. Dropping it leaves
                // 0x04 || x || y.
                if (publicKeyTemp[0] == 0) {
                    publicKey = new byte[publicKeyTemp.length - 1];
                    System.arraycopy(publicKeyTemp, 1, publicKey, 0, publicKeyTemp.length - 1);
                }
            }
            // A throwaway secp256r1 pair is generated only to obtain curve parameters. The
            // imported key is therefore always read as secp256r1, whatever curveName holds.
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("EC");
            ECGenParameterSpec ecgenParameterSpec = new ECGenParameterSpec(CURVE_P256);
            keyPairGenerator.initialize(ecgenParameterSpec);
            ECParameterSpec ecParam = ((ECKey) keyPairGenerator.generateKeyPair().getPublic()).getParams();

            //import privateKey
            ECPrivateKeySpec privateKeySpec = new ECPrivateKeySpec(new BigInteger(1, SKDERBase.getValue(privateKey)), ecParam);
            KeyFactory keyFactory = KeyFactory.getInstance("EC");
            // Set together with the public key below, so that a failure there keeps the old pair.
            PrivateKey importedPrivateKey = keyFactory.generatePrivate(privateKeySpec);

            //import PublicKey
            BigInteger x, y;
            // Skips the 0x04 byte, so 65 bytes split into a 32-byte x and a 32-byte y.
            byte xBin[] = new byte[(publicKey.length - 1) / 2];
            byte yBin[] = new byte[(publicKey.length - 1) / 2];

            System.arraycopy(publicKey, 1, xBin, 0, (publicKey.length - 1) / 2);
            System.arraycopy(publicKey, 1 + (publicKey.length - 1) / 2, yBin, 0, (publicKey.length - 1) / 2);

            // Signum 1 reads the coordinates as unsigned.
            x = new BigInteger(1, xBin);
            y = new BigInteger(1, yBin);

            ECPoint ecP = new ECPoint(x, y);
            ECPublicKeySpec pubSpec = new ECPublicKeySpec(ecP, ecParam);

            // An import does not update curveName, coordinateSize or keyPair.
            this.mMyPublicKey = keyFactory.generatePublic(pubSpec);
            this.mMyPrivateKey = importedPrivateKey;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    /**
     * Encrypts the own private key with the given RSA public key.
     *
     * @param pubKeyInfo RSA public key
     * @return Base64-encoded encrypted private key
     */
    protected String encryptMyPrivateKeyInfo(PublicKey pubKeyInfo) {
        SKSystemRSA rsa = new SKSystemRSA();
        // Throws if no own private key is set, since getEncoded is called on it. For JCA keys the
        // encoded form is PKCS#8.
        return SKUtil.bin2b64(rsa.encryptWithPublicKeyInfo(mMyPrivateKey.getEncoded(), pubKeyInfo.getEncoded()));
    }

    /**
     * Generates EC key pair using the specified EC parameters.<br>
     * Upon successful-execution, private key and public key are stored in fields
     * of <code>SKSystemECDH</code> instance.<br>
     * Upon failed-execution, the error code and string are set.
     *
     * @param curveSpecification EC parameters
     */
    protected void makeKeyPair(String curveSpecification) {
        clearLastError();
        // The name is recorded before generation, so it holds the requested curve even when
        // generation fails.
        this.curveName = curveSpecification;
        try {
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("EC");
            ECGenParameterSpec ecgenParameterSpec = new ECGenParameterSpec(curveSpecification);
            keyPairGenerator.initialize(ecgenParameterSpec);

            this.keyPair = keyPairGenerator.generateKeyPair();
            this.mMyPublicKey = this.keyPair.getPublic();
            this.mMyPrivateKey = this.keyPair.getPrivate();

            // The curve's field size, not the bit length of this key's x, which is shorter for
            // about one key in 256: 256 bits give 32, and 521 bits give ceil(65.125) = 66.
            int bitLength = ((ECPublicKey) mMyPublicKey).getParams().getCurve().getField().getFieldSize();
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
    }

    /**
     * Returns the hash of the ECDH derived secret by the given hash algorithm.
     *
     * @param hashName hash name
     * @return Returns Base64-encoded hashed value, or null if no secret has been derived.
     */
    public String getB64HashOfECDH(String hashName) {
        // Stays null until a derivation has succeeded.
        if (mBinECDH == null) {
            return null;
        }
        SKSystemHash sks = new SKSystemHash(hashName);
        return SKUtil.bin2b64(sks.doHash(mBinECDH));
    }

    /**
     * Returns the own public key point, Base64-encoded.
     *
     * @return Public key.
     */
    public String getB64MyPublicKey() {
        // The bare point, not the SubjectPublicKeyInfo. getB64MyPublicKeyInfo returns the full
        // structure.
        return SKUtil.bin2b64(getBinMyPublickKey());
    }

    /**
     * Returns the own public key as SubjectPublicKeyInfo, Base64-encoded.
     *
     * @return Public key info.
     */
    public String getB64MyPublicKeyInfo() {
        return SKUtil.bin2b64(getBinMyPublicKeyInfo());
    }

    /**
     * Returns the own public key as SubjectPublicKeyInfo in binary format.
     *
     * @return Public key info.
     */
    public byte[] getBinMyPublicKeyInfo() {
        clearLastError();
        if (mMyPublicKey == null) {
            mLastErrorCode = ERROR_NO_PUBLIC_KEY;
            mLastErrorString = "ERROR_NoPublicKey";
            return null;
        } else {
            // The full DER SubjectPublicKeyInfo, header included.
            return mMyPublicKey.getEncoded();
        }
    }

    /**
     * Returns the own public key point (0x04||x||y) in binary format, without the ASN.1 header.
     *
     * @return Public key
     */
    public byte[] getBinMyPublickKey() {
        clearLastError();
        if (mMyPublicKey == null) {
            mLastErrorCode = ERROR_NO_PUBLIC_KEY;
            mLastErrorString = "ERROR_NoPublicKey";
            return null;
        } else {
            byte[] encoded = mMyPublicKey.getEncoded();
            int encodedLength = encoded.length;

            // The cast requires an EC public key, so a non-EC key stored by setKeyPair throws
            // ClassCastException here.
            ECParameterSpec ecParameterSpec = ((ECPublicKey) mMyPublicKey).getParams();
            // The field size is rounded up to bytes: 256 bits gives 32, 521 bits gives 66.
            int pointSizeInBytes = (ecParameterSpec.getCurve().getField().getFieldSize() + 7) / 8;
            int uncompressedPointSize = 2 * pointSizeInBytes + 1;

            // The uncompressed point is the tail of the encoding: 65 bytes for secp256r1, sliced
            // from the end so the header is skipped.
            return Arrays.copyOfRange(encoded, encodedLength - uncompressedPointSize, encodedLength);
        }
    }

    /**
     * Returns x-coordinate of the own public key which is binary format.
     *
     * @return x-coordinate
     */
    public byte[] getBinMyPublickKeyX() {
        clearLastError();
        byte[] x;
        if (mMyPublicKey == null) {
            mLastErrorCode = ERROR_NO_PUBLIC_KEY;
            mLastErrorString = "ERROR_NoPublicKey";
            return null;
        }
        // Drops the 0x00 sign byte that toByteArray adds when the top bit is set. The result is
        // not padded and can be shorter than the field size.
        x = ((ECPublicKey) mMyPublicKey).getW().getAffineX().toByteArray();
        if (x[0] == 0)
            return Arrays.copyOfRange(x, 1, x.length);
        return x;
    }

    /**
     * Returns y-coordinate of the own public key which is binary format.
     *
     * @return y-coordinate
     */
    public byte[] getBinMyPublickKeyY() {
        clearLastError();
        byte[] y;
        if (mMyPublicKey == null) {
            mLastErrorCode = ERROR_NO_PUBLIC_KEY;
            mLastErrorString = "ERROR_NoPublicKey";
            return null;
        }
        // Same sign-byte handling as the x-coordinate. The result is not padded.
        y = ((ECPublicKey) mMyPublicKey).getW().getAffineY().toByteArray();
        if (y[0] == 0)
            return Arrays.copyOfRange(y, 1, y.length);
        return y;
    }

    /**
     * Returns the own PublicKey object.
     *
     * @return PublicKey object
     */
    public PublicKey getPublicKey() {
        // Returns the stored object itself.
        return mMyPublicKey;
    }

    /**
     * Generates ECDH derived secret using peer's Base64-encoded public key point (0x04||x||y)
     * on the curve of the own key pair.<br>
     * Returns 0 upon success, otherwise returns non-zero value of error code.
     *
     * @param b64PeerPublicKey peer's b64 public key
     * @return Returns 0 upon success, otherwise returns non-zero value of error code.
     */
    public int makeECDHWithB64PublicKey(String b64PeerPublicKey) {
        // The decoded bytes are a raw point, not a key info. They are wrapped with the own curve's
        // header.
        return makeECDHWithBinPublicKey(SKUtil.b642bin(b64PeerPublicKey));
    }

    /**
     * Generates ECDH derived secret using peer's public key info.<br>
     * The public key should be described in SubjectPublicKeyInfo as below:<br>
     * <code><pre>SubjectPublicKeyInfo ::= SEQUENCE  {
     *    algorithm            AlgorithmIdentifier,
     *    subjectPublicKey     BIT STRING  }
     *
     *AlgorithmIdentifier ::= SEQUENCE  {
     *    algorithm          OBJECT IDENTIFIER,
     *    parameters ANY DEFINED BY algorithm OPTIONAL  }
     * </pre></code>
     * Returns 0 upon success, otherwise returns non-zero value of error code.
     *
     * @param b64SPKI peer's b64 public key info
     * @return Returns 0 upon success, otherwise returns non-zero value of error code.
     */
    public int makeECDHWithB64PublicKeyInfo(String b64SPKI) {
        return makeECDHWithBinPublicKeyInfo(SKUtil.b642bin(b64SPKI));
    }

    /**
     * Generates ECDH derived secret using the curve of the own key pair and peer's public key.<br>
     * The public key is the uncompressed point (0x04||x||y), e.g. 65 bytes for secp256r1.<br>
     * Returns 0 upon success, otherwise returns non-zero value of error code.
     *
     * @param binPeerPublicKey peer's bin public key
     * @return Returns 0 upon success, otherwise returns non-zero value of error code.
     */
    public int makeECDHWithBinPublicKey(byte[] binPeerPublicKey) {
        clearLastError();
        // Checked here because setBinOppositePublicKey reads the array length.
        if (binPeerPublicKey == null) {
            mLastErrorCode = ERROR_INVALID_ARGUMENT;
            mLastErrorString = "ERROR_InvalidArguement";
            return mLastErrorCode;
        }
        /* Set a peer's bin public key */
        int res = setBinOppositePublicKey(binPeerPublicKey);
        // A failed parse leaves the earlier peer key in mOppositePublicKey, and deriving now would
        // reuse it. The early return prevents that.
        if(res != 0) {
            return res;
        }
        else /* Now, in possession of a peer's bin public key, deriving shared secret. */
        {
            return deriveSecret();
        }
    }

    /**
     * Generates ECDH derived secret using peer's public key given as SubjectPublicKeyInfo.<br>
     * Returns 0 upon success, otherwise returns non-zero value of error code.
     *
     * @param binPeerPublicKeyInfo peer's bin public key info
     * @return Returns 0 upon success, otherwise returns non-zero value of error code.
     */
    public int makeECDHWithBinPublicKeyInfo(byte[] binPeerPublicKeyInfo) {
        clearLastError();
        if (binPeerPublicKeyInfo == null) {
            mLastErrorCode = ERROR_INVALID_ARGUMENT;
            mLastErrorString = "ERROR_InvalidArguement";
            return mLastErrorCode;
        }

        /* Set a peer's bin public key info */
        int res = parseOppositePublicKey(binPeerPublicKeyInfo);
        // Same early return as in makeECDHWithBinPublicKey, for the same reason.
        if(res != 0) {
            return res;
        }
        else /* Now, in possession of a peer's bin public key, deriving shared secret. */
        {
            return deriveSecret();
        }
    }

    /**
     * Sets the opposite side's public key from its Base64-encoded point (0x04||x||y).<br>
     * Returns 0 upon success, otherwise returns non-zero value of error code.
     *
     * @param b64PublicKey Base64-encoded opposite side's public key.
     * @return Returns 0 upon success, otherwise returns non-zero value of error code.
     */
    public int setB64OppositePublicKey(String b64PublicKey) {
        return setBinOppositePublicKey(SKUtil.b642bin(b64PublicKey));
    }

    /**
     * Sets the opposite side's public key from its uncompressed point (0x04||x||y)
     * on the curve of the own key pair.<br>
     * Returns 0 upon success, -1 if the curve is unknown, otherwise non-zero value of error code.
     *
     * @param binPublicKey binary coded opposite side's public key.
     * @return Returns 0 upon success, otherwise returns non-zero value of error code.
     */
    public int setBinOppositePublicKey(byte[] binPublicKey) {
        byte[] spkiHeader = null;
        // This -1 differs from the -1xxxx codes, and the last-error fields are not set for it.
        if (curveName == null) return -1;
        if (curveName.equals(CURVE_P256)) spkiHeader = SPKI_HEADER_P256;
        else if (curveName.equals(CURVE_P384)) spkiHeader = SPKI_HEADER_P384;
        else if (curveName.equals(CURVE_P521)) spkiHeader = SPKI_HEADER_P521;
        else return -1;

        // The point is appended unchanged. A wrong length only fails when decoded in
        // parseOppositePublicKey, which returns -10002.
        byte[] spki = new byte[spkiHeader.length + binPublicKey.length];
        System.arraycopy(spkiHeader, 0, spki, 0, spkiHeader.length);
        System.arraycopy(binPublicKey, 0, spki, spkiHeader.length, binPublicKey.length);

        return parseOppositePublicKey(spki);
    }


    /**
     * Sets the opposite side's public key with separated X,Y coordinates.<br>
     * Returns 0 upon success, otherwise returns non-zero value of error code.
     *
     * @param x The X point's binary coded bytes.
     * @param y The Y point's binary coded bytes.
     * @return Returns 0 upon success, otherwise returns non-zero value of error code.
     */
    public int setBinOppositePublicKeyPoint(byte[] x, byte[] y) {
        // Each coordinate must be exactly coordinateSize bytes, for example 32 on secp256r1.
        // Shorter unpadded values, such as those from getBinMyPublickKeyX, must be left-padded
        // with zero bytes by the caller.
        if (x.length != coordinateSize || y.length != coordinateSize) {
            mLastErrorCode = ERROR_INVALID_ARGUMENT;
            mLastErrorString = "ERROR_InvalidArguement";
            return mLastErrorCode;
        }
        byte[] peerPublicKey = new byte[x.length + 1 + y.length];
        // 0x04 marks an uncompressed point, giving 32 + 1 + 32 = 65 bytes for secp256r1.
        peerPublicKey[0] = 0x04;
        System.arraycopy(x, 0, peerPublicKey, 1, x.length);
        System.arraycopy(y, 0, peerPublicKey, 1 + x.length, y.length);
        return this.setBinOppositePublicKey(peerPublicKey);
    }

    /**
     * Decrypts an RSA encrypted PKCS#8 EC key pair and imports it as the own key pair.<br>
     * Returns 0 upon success, -2 if decryption or the import fails.
     *
     * @param legacyKey      RSA private key for decryption.
     * @param b64EncryptedKeyPair  RSA encrypted and b64 coded PKCS#8 EC key pair.
     * @param encryptedEcKey not used.
     * @return Returns 0 upon success, otherwise -2.
     */
    public int setEncrytptedKeyPair(PrivateKey legacyKey, String b64EncryptedKeyPair, String encryptedEcKey) {
        byte[] encryptedKeyPair = SKUtil.b642bin(b64EncryptedKeyPair);
        try {
            // PKCS#1 v1.5 RSA decryption with legacyKey. Any failure, including a wrong key or bad
            // padding, returns -2.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, legacyKey);
            byte[] pkcs8KeyPair = cipher.doFinal(encryptedKeyPair);
            if (pkcs8KeyPair == null) {
                return -2;
            }
            // The decrypted bytes are the PKCS#8 key pair that importMyKeyPair parses.
            if (importMyKeyPair(pkcs8KeyPair) != 0) {
                return -2;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -2;
        }
        return 0;
    }


    /**
     * Sets public and private key directly.<br>
     */
    public void setKeyPair(PublicKey publicKey, PrivateKey privateKey) {
        // Only the two keys change, and curveName, coordinateSize and keyPair stay as before. The
        // keys are stored without an EC type check, though the point getters cast to ECPublicKey.
        this.mMyPrivateKey = privateKey;
        this.mMyPublicKey = publicKey;
    }
}
