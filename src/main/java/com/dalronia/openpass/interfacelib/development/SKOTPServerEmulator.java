/*
 * Emulates the server side of OTP registration and verification on the device. It holds an
 * inherited secp256r1 key pair and issues a 32-byte random challenge; the client's OTP must equal
 * HMAC-SHA256 of that challenge, keyed with the SHA-256 hash of mBinECDH, which is read after
 * makeECDHWithBinPublicKey succeeds with the client's public key. registerOTP stores the client's
 * public key only after a successful check, and verifyOTPValue later reloads it by Id.
 * getRandomB64 must be called before either one, because the challenge is kept in randomB64
 * between calls.
 */
package com.dalronia.openpass.interfacelib.development;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dalronia.openpass.sksystemcrypto.SKSystemECDH;
import com.dalronia.openpass.sksystemcrypto.SKSystemHash;
import com.dalronia.openpass.sksystemcrypto.SKSystemRandom;
import com.dalronia.openpass.sksystemcrypto.SKUtil;

import java.util.Arrays;

public class SKOTPServerEmulator extends SKSystemECDH {
    private final String logTag = "[MyPass]SKOTPServerEmulator";

    private Context context;
    private String randomB64;

    /**
     * The preference key is the Id after base64 decoding, so it matches the key saveClientValue
     * writes; an unknown Id yields an empty string rather than null.
     */
    private String loadClientValue(String Id) {
        String targetId = new String(SKUtil.b642bin(Id));
        SharedPreferences sharedPreferences = context.getSharedPreferences("otp_clients.xml", context.MODE_PRIVATE);
        return sharedPreferences.getString(targetId, "");
    }

    /**
     * Writes nothing and only logs if no context was given; commit writes synchronously, so a
     * verifyOTPValue call made right after registration sees the stored key.
     */
    private void saveClientValue(String Id, String value) {
        if(context == null) {
            Log.e(logTag, "Context is not set");
            return;
        }

        String targetId = new String(SKUtil.b642bin(Id));
        SharedPreferences sharedPreferences = context.getSharedPreferences("otp_clients.xml", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(targetId, value);
        editor.commit();
    }

    private boolean verifyOtp(String Id, String otpValueB64, String publickKeyB64) {
        String userId = new String(SKUtil.b642bin(Id));
        byte[] binInputOtpValue = SKUtil.b642bin(otpValueB64);
        byte[] binClientPublicKey = SKUtil.b642bin(publickKeyB64);

        // An absent or empty client key means the Id was never registered, reported as error -3505
        // with the decoded Id in the message.
        if(binClientPublicKey == null || binClientPublicKey.length == 0) {
            mLastErrorCode = -3505;
            mLastErrorString = "서버에 선택한 OTP 정보가 조회되지 않습니다.\n삭제 후 재발급 받아주세요.\n(" + userId +  ")";
            return false;
        }

        // No challenge has been issued yet, so there is nothing to compare against.
        if(randomB64 == null) {
            mLastErrorCode = -11303;
            mLastErrorString = "랜덤값이 생성되지 않았습니다.";
            return false;
        }

        // A non-zero result returns false without setting error fields here, leaving any error
        // state to the inherited key-agreement code.
        int result = makeECDHWithBinPublicKey(binClientPublicKey);
        if(result != 0) {
            return false;
        }

        // The expected OTP is computed over the raw challenge bytes, not over their base64 text.
        byte[] binOtpValue = makeOTPValueHMAC(SKUtil.b642bin(randomB64));

        boolean verifyResult = Arrays.equals(binInputOtpValue, binOtpValue);
        Log.i("SKOTPServer", userId + " | verify result : " + verifyResult);

        return verifyResult;
    }

    /**
     * ECB with NoPadding needs the plaintext length to be a multiple of 16 bytes; the 32-byte
     * SHA-256 key passed from makeOTPValueAES makes this AES-256. Any failure prints the stack
     * trace and returns null.
     */
    private byte[] encryptAes(byte[] binInputKey, byte[] binPlainText) {
        byte[] binResult = null;

        try {
            javax.crypto.spec.SecretKeySpec key = new javax.crypto.spec.SecretKeySpec(binInputKey, "AES");
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, key);
            binResult = cipher.doFinal(binPlainText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return binResult;
    }

    /**
     * Returns null after printing the stack trace if the key is rejected or the algorithm is
     * unavailable.
     */
    private byte[] hmacSha256(byte[] binInputKey, byte[] binPlainText) {
        byte[] binResult = null;

        try {
            javax.crypto.SecretKey key = new javax.crypto.spec.SecretKeySpec(binInputKey, "HmacSHA256");
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(key);

            binResult = mac.doFinal(binPlainText);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return binResult;
    }

    public SKOTPServerEmulator(Context context) {
        super("secp256r1");
        this.context = context;
    }

    public String getPublicKeyB64() {
        return SKUtil.bin2b64(this.getBinMyPublickKey());
    }

    /**
     * Each call replaces the stored challenge, so only an OTP made over the most recently returned
     * value can verify.
     */
    public String getRandomB64() {
        SKSystemRandom skSystemRandom = new SKSystemRandom();
        byte[] randomValue = skSystemRandom.nextBytes(32);

        randomB64 = SKUtil.bin2b64(randomValue);
        return randomB64;
    }

    public byte[] makeHashWithECDH(byte[] binMessage) {
        return makeHashWithECDH(binMessage, "SHA256");
    }

    /**
     * Hashes the message followed by the shared secret, for example a 10-byte message and a
     * 32-byte secret give a 42-byte input. The temporary buffer is zeroed afterwards so the copied
     * secret does not stay in it. Returns null until a shared secret exists.
     */
    public byte[] makeHashWithECDH(byte[] binMessage, String pHashAlg) {
        if(mBinECDH == null) return null;

        SKSystemHash skSystemHash = new SKSystemHash(pHashAlg);
        byte[] mixMessage = new byte[binMessage.length + mBinECDH.length];
        System.arraycopy(binMessage, 0, mixMessage, 0, binMessage.length);
        System.arraycopy(mBinECDH, 0, mixMessage, binMessage.length, mBinECDH.length);

        byte[] hashHex = skSystemHash.doHash(mixMessage);

        java.util.Arrays.fill(mixMessage, (byte) 0);
        return hashHex;
    }

    public byte[] makeOTPValue(byte[] binPlainText, byte[] binKey) {
        return makeOTPValue(binPlainText, binKey, "SHA256");
    }

    /**
     * The HMAC key is the shared secret hashed with pHashAlg, while the MAC itself is always
     * HMAC-SHA256.
     */
    public byte[] makeOTPValue(byte[] binPlainText, byte[] binKey, String pHashAlg) {
        if(mBinECDH == null) return null;

        SKSystemHash sksystemHash = new SKSystemHash(pHashAlg);
        byte[] binKeyHash = sksystemHash.doHash(mBinECDH);

        return hmacSha256(binKeyHash, binPlainText);
    }

    public byte[] makeOTPValueAES(byte[] binPlainText, byte[] binKey) {
        if(mBinECDH == null) return null;

        SKSystemHash sksystemHash = new SKSystemHash("SHA256");
        byte[] binKeyHash = sksystemHash.doHash(mBinECDH);

        return encryptAes(binKeyHash, binPlainText);
    }

    public byte[] makeOTPValueHMAC(byte[] binPlainText) {
        if(mBinECDH == null) return null;

        SKSystemHash sksystemHash = new SKSystemHash("SHA256");
        byte[] binKeyHash = sksystemHash.doHash(mBinECDH);

        return hmacSha256(binKeyHash, binPlainText);
    }

    /**
     * The public key is saved only when the submitted OTP already verifies against it.
     */
    public boolean registerOTP(String Id, String otpValueB64, String publickKeyB64) {
        if(!verifyOtp(Id, otpValueB64, publickKeyB64)) return false;
        saveClientValue(Id, publickKeyB64);
        return true;
    }

    public boolean verifyOTPValue(String Id, String otpValueB64) {
        String publicKeyB64 = loadClientValue(Id);
        return verifyOtp(Id, otpValueB64, publicKeyB64);
    }
}
