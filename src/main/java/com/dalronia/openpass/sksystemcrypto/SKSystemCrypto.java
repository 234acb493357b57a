/*
 * Picks RSA or EC operations from the configured key algorithm and format: it generates or imports
 * a key pair, signs and verifies, derives an ECDH secret and runs AES-CBC with keys given by the
 * caller or cut from that secret. generateKey or importKey must run first so rsa or ecc exists.
 * secret passes a peer key to ecc and returns getECDH, the same value the ECDH-based encrypt and
 * decrypt split into key and IV. The format type chooses DER-wrapped or raw key and signature
 * encodings.
 */
package com.dalronia.openpass.sksystemcrypto;

import java.util.Arrays;

public class SKSystemCrypto {
    //alogrithm type
    public enum KeyAlgorithm {RSA, ECr1, ECk1}
    public enum FormatType {DER, RAW}
    public enum HashAlgorithm {SHA256}

    /**
     * Fixed at construction; the no-argument constructor picks RSA, SHA256 and DER.
     */
    private KeyAlgorithm keyAlgorithm;
    private FormatType formatType;
    private HashAlgorithm hashAlgorithm;

    /**
     * Peer public key stored by loadKey; while non-null, verify checks against it instead of the
     * own key pair.
     */
    private byte[] keyBytes = null;

    /**
     * generateKey fills one of these according to keyAlgorithm, and importKey always works on ecc.
     */
    private SKSystemRSA rsa = null;
    private SKSystemECC ecc = null;

    private int keySize        = 0;
    private byte[] pendingData = null;

    public SKSystemCrypto() {
        keyAlgorithm  = KeyAlgorithm.RSA;
        hashAlgorithm = HashAlgorithm.SHA256;
        formatType    = FormatType.DER;
    }

    public SKSystemCrypto(KeyAlgorithm keyAlg, HashAlgorithm hashAlg, FormatType format) {
        keyAlgorithm  = keyAlg;
        hashAlgorithm = hashAlg;
        formatType    = format;
    }

    public byte[] decrypt(byte[] enc, byte[] key, byte[] iv) {
        // AES/CBC with PKCS5 padding: the key length picks AES-128, -192 or -256 (16, 24 or 32
        // bytes) and the IV must be 16 bytes.
        SKSystemCipher cipher = new SKSystemCipher("AES/CBC/PKCS5Padding");
        cipher.setIV(iv);
        cipher.setKey(key);
        return cipher.decrypt(enc);
    }

    public byte[] decryptWithECDH(byte[] chiper) {
        byte[]byteKey = null;
        if(ecc == null)
            return null;
        byteKey = ecc.getECDH();

        // The shared secret needs at least 32 bytes: bytes 0-15 become the AES-128 key and bytes
        // 16-31 the IV, and any further bytes go unused; a missing or shorter secret gives null.
        if(byteKey == null || byteKey.length < 16 * 2) {
            return null;
        }

        SKSystemCipher c = new SKSystemCipher("AES/CBC/PKCS5Padding");
        c.setKey(Arrays.copyOfRange(byteKey, 0, 16));
        c.setIV(Arrays.copyOfRange(byteKey, 16, 32));
        return c.decrypt(chiper);
    }

    public byte[] encrypt(byte[] in, byte[] key, byte[] iv) {
        SKSystemCipher cipher = new SKSystemCipher("AES/CBC/PKCS5Padding");
        cipher.setIV(iv);
        cipher.setKey(key);
        // With key and IV already set, SKSystemCipher.encrypt generates neither and uses these.
        return cipher.encrypt(in);
    }

    public byte[] encryptWithECDH(byte[] plain) {
        byte[] byteKey = null;
        if(ecc == null)
            return null;
        byteKey = ecc.getECDH();

        if(byteKey == null || byteKey.length < 16 * 2) {
            return null;
        }

        SKSystemCipher c = new SKSystemCipher("AES/CBC/PKCS5Padding");
        c.setKey(Arrays.copyOfRange(byteKey, 0, 16));
        c.setIV(Arrays.copyOfRange(byteKey, 16, 32));
        return c.encrypt(plain);
    }

    public byte[] exportPrivateKey(String pwd) {
        return null;
    }

    public byte[] exportPublicKey() {
        // RSA returns getBinPublicKey whatever the format type; only ECr1 distinguishes DER public
        // key info from the raw key, and other algorithms return null.
        if(keyAlgorithm.compareTo(KeyAlgorithm.RSA) == 0) {
            return rsa.getBinPublicKey();
        }
        else if(keyAlgorithm.compareTo(KeyAlgorithm.ECr1) == 0) {
            if(formatType.compareTo(FormatType.DER) == 0) {
                return ecc.getPublicKeyInfo();
            }
            else {
                return ecc.getPublicKey();
            }
        }

        return null;
    }

    /**
     * Accepts 1024, 2048 or 4096 for RSA and 256, 384 or 521 for ECr1, so 521 maps to secp521r1;
     * any other size or algorithm returns false and leaves the existing key object in place.
     */
    public boolean generateKey(int size) {
        if(keyAlgorithm.compareTo(KeyAlgorithm.RSA) == 0) {
            switch (size) {
                case 1024:
                    this.rsa = new SKSystemRSA("RSA1024");
                    break;

                case 2048:
                    this.rsa = new SKSystemRSA("RSA2048");
                    break;

                case 4096:
                    this.rsa = new SKSystemRSA("RSA4096");
                    break;

                default:
                    return false;
            }
            return true;
        }
        else if(keyAlgorithm.compareTo(KeyAlgorithm.ECr1) == 0) {
            switch (size) {
                case 256:
                    this.ecc = new SKSystemECC("secp256r1");
                    break;

                case 384:
                    this.ecc = new SKSystemECC("secp384r1");
                    break;

                case 521:
                    this.ecc = new SKSystemECC("secp521r1");
                    break;

                default:
                    return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Checks rsa before ecc regardless of keyAlgorithm, so when both exist the RSA key info is
     * returned.
     */
    public byte[] getPublicKeyInfo() {
        if(rsa != null) {
            return rsa.getBinPublicKeyInfo();
        }
        else if(ecc != null) {
            return ecc.getPublicKeyInfo();
        }
        return null;
    }

    public byte[] hash(byte[] source) {
        if(hashAlgorithm.compareTo(HashAlgorithm.SHA256) == 0) {
            return new SKSystemHash("SHA256").doHash(source);
        }
        return null;
    }

    public boolean importKey(byte[] bytekey, byte[] passwd) {
        SKPKCS5 pkcs5 = new SKPKCS5();

        // bytekey is parsed as a password-protected key container; a null from decrypt makes the
        // import return false before ecc is touched.
        pkcs5.parse(bytekey);

        byte[] derKey = pkcs5.decrypt(passwd);
        if(derKey == null) {
            return false;
        }

        if(this.ecc == null) {
            // Without an earlier generateKey the imported pair goes into a fresh secp256r1 object.
            this.ecc = new SKSystemECC("secp256r1");
        }

        int result = ecc.importKeyPair(derKey);

        // 과정 중에 불미스러운 PRIVATE KEY 의 leakage를 방지하기 위하여 AIR-SPACE를 ZERO 로 채움
        Arrays.fill(derKey, (byte)0);


        // True only when importKeyPair returns 0; the DER buffer has been wiped by then either
        // way.
        return result == 0;
    }

    public boolean loadKey(byte[] bytekey) {
        // Stores a copy, so later changes to the caller's array do not affect verify.
        keyBytes = new byte[bytekey.length];
        System.arraycopy(bytekey, 0, keyBytes, 0, bytekey.length);

        return true;
    }

    public byte[] random(int len) {
        SKSystemRandom rnd = new SKSystemRandom();
        return rnd.nextBytes(len);
    }

    public byte[] secret(byte[] external) {
        if(keyAlgorithm.compareTo(KeyAlgorithm.ECr1) == 0) {
            // DER treats external as SubjectPublicKeyInfo and RAW as a bare public key; ecc must
            // exist from generateKey or importKey, and any algorithm other than ECr1 returns null.
            if(formatType.compareTo(FormatType.DER) == 0) {
                ecc.makeECDHWithPublicKeyInfo(external);
            } else {
                ecc.makeECDHWithPublicKey(external);
            }

            return ecc.getECDH();
        }

        return null;
    }

    public byte[] sign(byte[] source) {
        // EC signatures come back as ecc produces them in both formats; for RSA the DER format
        // wraps the raw signature in an OCTET STRING TLV, which verify strips again.
        if(keyAlgorithm.compareTo(KeyAlgorithm.ECr1) == 0 && ecc != null) {
            return ecc.sign(source);
        } else if (keyAlgorithm.compareTo(KeyAlgorithm.RSA) == 0 && rsa != null) {
            if(formatType.compareTo(FormatType.RAW) == 0) {
                return rsa.sign(source);
            } else {
                //encode
                return SKDERBase.encodeTLV(SKDERBase.TAG_OCTET_STRING, rsa.sign(source));
            }
        }

        return null;
    }

    //verify를 하기 위해 내부에 keyBytes가 없으면 mempublickey로 간주합니다.
    public boolean verify(byte[] signValue, byte[] in) {
        //ECC 요기요.
        if(keyAlgorithm.compareTo(KeyAlgorithm.ECr1) == 0) {
            // Even with a loaded peer key the check runs through the ecc object, so ecc must
            // exist; RAW treats keyBytes as a bare key and DER as public key info.
            if(keyBytes != null) {
                if(formatType.compareTo(FormatType.RAW) == 0) {
                    return ecc.verifyWithPublicKey(in, signValue, keyBytes) == 0;
                } else if(formatType.compareTo(FormatType.DER) == 0) {
                    return ecc.verifyWithPublicKeyInfo(in, signValue, keyBytes) == 0;
                }
            } else {
                if(ecc != null) {
                    return ecc.verify(in, signValue) == 0;
                }
            }
        } else if(keyAlgorithm.compareTo(KeyAlgorithm.RSA) == 0) {
            //RSA 요기요.
            if(formatType.compareTo(FormatType.RAW) != 0 && signValue[0] == SKDERBase.TAG_OCTET_STRING) {
                // Reached only for non-RAW formats whose first byte is the OCTET STRING tag,
                // undoing the wrapper sign adds; RAW signatures are used as given.
                signValue = SKDERBase.getValue(signValue);
            }
            if(keyBytes != null) {
                if(formatType.compareTo(FormatType.RAW) == 0) {
                    return rsa.verifyWithPublicKey(in, signValue, keyBytes) == 0;
                } else if(formatType.compareTo(FormatType.DER) == 0) {
                    return rsa.verifyWithPublicKeyInfo(in, signValue, keyBytes) == 0;
                }
            } else {
                if(rsa != null) {
                    return rsa.verify(in, signValue) == 0;
                }
            }
        }
        // Also reached when no matching key object exists or the algorithm has no branch here.
        return false;
    }
}
