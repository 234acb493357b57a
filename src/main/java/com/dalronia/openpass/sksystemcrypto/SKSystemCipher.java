/*
 * Wraps a javax.crypto Cipher built from an "algorithm/mode/padding" string and holds the key and
 * IV it uses. setKey and setIV prepare the specs that process hands to cipher.init; encrypt fills
 * in a random key and, outside ECB, a random IV when none was set. Failures surface as a null
 * result plus the inherited error code and string, not as thrown exceptions.
 */
package com.dalronia.openpass.sksystemcrypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SKSystemCipher extends SKDefine{
    private Cipher cipher = null;
    private byte[] key = null;
    private byte[] iv = null;
    private int blockSize = 0;
    private String algorithm = null;
    private String mode = null;
    private String padding = null;

    /**
     * Built by setKey and setIV and passed to cipher.init on every process call; ivSpec stays null
     * until setIV runs, as it does for ECB use.
     */
    SecretKeySpec keySpec = null;
    IvParameterSpec ivSpec = null;

    public void clear() {
        // Zeroes the arrays in place; setKey and setIV keep the caller's array rather than a copy,
        // so the caller's buffers are wiped as well.
        if(iv != null) {
            for(int i = 0; i < iv.length; i++) {
                iv[i] = 0;
            }
        }
        if(key != null) {
            for(int i = 0; i < key.length; i++) {
                key[i] = 0;
            }
        }
        keySpec = null;
    }

    public byte[] decrypt(byte[] in) {
        clearLastError();
        return process(Cipher.DECRYPT_MODE, in);
    }

    //CTOR
    public SKSystemCipher(String algorithmDefine) {
        clearLastError();
        String[] cipherDefine;
        try {
            cipher = Cipher.getInstance(algorithmDefine);
            // algorithmDefine needs three slash-separated parts; "AES" alone passes getInstance
            // but then throws ArrayIndexOutOfBoundsException here, which is not caught.
            cipherDefine = algorithmDefine.split("/");
            algorithm = cipherDefine[0];
            mode = cipherDefine[1];
            padding = cipherDefine[2];

            // For AES this is 16, the length encrypt uses for a generated key and IV.
            blockSize = cipher.getBlockSize();
        } catch (NoSuchAlgorithmException e) {
            // On either failure getInstance never returned, so cipher, algorithm, mode and padding
            // all stay null.
            e.printStackTrace();
            mLastErrorCode = ERROR_NO_SUCH_ALGORITHM;
            mLastErrorString = "ERROR_NoSuchAlgorithmException";
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
            mLastErrorCode = ERROR_NO_SUCH_PADDING;
            mLastErrorString = "ERROR_NoSuchPaddingException";
        }
    }

    //기본적인 Block Cipher operation은 byte[] key가 있어야 사용 가능
    public byte[] encrypt(byte[] in) {
        clearLastError();
        SKSystemRandom rnd = new SKSystemRandom();
        if(key == null) {
            // A generated key is blockSize bytes long, so for AES a missing key becomes a random
            // 128-bit key.
            key = rnd.nextBytes(blockSize);
            setKey(key);
        }
        // ECB takes no IV, so only other modes get a random IV; a key or IV set earlier is reused
        // unchanged.
        if(!mode.equalsIgnoreCase("ECB"))
        if(iv == null) {
            iv = rnd.nextBytes(blockSize);
            setIV(iv);
        }
        return process(Cipher.ENCRYPT_MODE, in);
    }

    public int getBlockSize() {
        return this.blockSize;
    }

    public byte[] process(int mode, byte[] in) {
        clearLastError();
        try {
            // The cipher is re-initialised on each call, so one instance can alternate between
            // encryption and decryption; the parameter mode here is the Cipher constant, not the
            // mode field.
            cipher.init(mode, keySpec, ivSpec);

            return cipher.doFinal(in);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            mLastErrorCode = ERROR_INVALID_KEY;
            mLastErrorString = "ERROR_InvalidKeyException";
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
            mLastErrorCode = ERROR_INVALID_ALGORITHM_PARAMETER;
            mLastErrorString = "ERROR_InvalidAlgorithmParameterException";
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
            mLastErrorCode = ERROR_ILLEGAL_BLOCK_SIZE;
            mLastErrorString = "ERROR_IllegalBlockSizeException";
        } catch (BadPaddingException e) {
            e.printStackTrace();
            mLastErrorCode = ERROR_BAD_PADDING;
            mLastErrorString = "ERROR_BadPaddingException";
        }
        return null;
    }

    public int setIV(byte[] iv) {
        this.iv = iv;
        ivSpec = new IvParameterSpec(this.iv);
        return 0;
    }

    public int setKey(byte[] key) {
        this.key = key;
        keySpec = new SecretKeySpec(this.key, algorithm);
        return 0;
    }
}
