/*
 * Keeps an ECDH session for one named parameter set (held in packageName) and persists it in a
 * private SharedPreferences file, with secrets wrapped by an RSA key kept in the Android KeyStore.
 * prepareCipherEnv or restoreCipherEnv must run first: they set the parameter set name, then load
 * or create the RSA key and restore or generate the session key pair. makeCipherEnv takes the
 * peer's public key and both nonces, computes the shared secret, and stores two RSA-wrapped key/IV
 * blocks. encrypt and decrypt unwrap the matching block on every call and run AES-CBC with it.
 * Each stored entry is keyed by a prefix plus the parameter set name, so sets do not collide.
 */
package com.dalronia.openpass.sksystemcrypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.KeyPairGeneratorSpec;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.security.auth.x500.X500Principal;

public class SKECDHWithKeyStore extends SKSystemECDH {
    private Context context;
    private String packageName;
    /**
     * Curve name passed to makeKeyPair whenever a new session key pair is generated.
     */
    private String curveName = null;
    /**
     * KeyStore RSA key pair, filled by loadOrCreateRsaKey; the public half wraps secrets before
     * storage and the private half unwraps them.
     */
    private PrivateKey rsaPrivateKey = null;
    private PublicKey rsaPublicKey = null;
    /**
     * Set by makeCipherEnv and read by storeEncryptedKeyIv, so it must be assigned before the
     * key/IV derivation runs.
     */
    private String clientNonce = null;                ///<OPASS 클라이언트가 생성한 RANDNONCE
    public static final int NONCE_SIZE = 20;        ///<RANDNONCE 크기 정의
    /**
     * Cipher used for payloads once the key and IV have been unwrapped.
     */
    private String transformation = "AES/CBC/PKCS5Padding";
    private static final String SESSION_PREFS_NAME = "OPENPASS_SESSION_ECDH";
    /**
     * Each prefix is joined with the parameter set name, giving four entries per set in the one
     * preferences file.
     */
    private static final String PRIVATE_KEY_PREFIX = "OPENPASS_SESSION_PRIVATEKEY_";
    private static final String PUBLIC_KEY_PREFIX = "OPENPASS_SESSION_PUBLICKEY_";
    private static final String ENC_KEYIV_PREFIX = "OPENPASS_ENC_KEYIV_";
    private static final String DEC_KEYIV_PREFIX = "OPENPASS_DEC_KEYIV_";
    private static final String KEYSTORE_ALIAS = "OPENPASS_KEYSTORE_RSA_KEY";



    public SKECDHWithKeyStore(Context context, String curveName) {
        this.context = context;
        this.curveName = curveName;
    }

    /**
     * Writes the session pair under the current packageName and always returns 0; callers get no
     * failure signal from here.
     */
    private int storeSessionKeys(String myPrivateKeyInfo, String myPublicKeyInfo)
    {
        SharedPreferences prefs = context.getSharedPreferences(SESSION_PREFS_NAME, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // 개인키는 KeyStore RSA 키로 암호화된 형태로 저장함
        // 공개키는 Base64 인코딩된 PublicKeyInfo 형태로 저장함
        editor.putString(PUBLIC_KEY_PREFIX + packageName, myPublicKeyInfo);
        editor.apply();

        editor.putString(PRIVATE_KEY_PREFIX + packageName, myPrivateKeyInfo);

        // Both putString calls share one editor, so this commit writes the public and private
        // entries to disk together.
        editor.commit();

        return(0);
    }

    /**
     * The packageName argument, not the field, chooses the preference keys written here.
     */
    private int storeEncryptedKeyIv(PublicKey rsaPublicKey, String packageName, String serverNonce)
    {
        byte[] ecdhKey;
        byte[] keyIvForEnc = null;
        byte[] keyIvForDec = null;
        byte[] encNonce;
        byte[] decNonce;
        SKSystemRSA rsa;

        // mBinECDH is the shared secret; makeCipherEnv runs makeECDHWithB64PublicKeyInfo before
        // calling this.
        if( mBinECDH == null )
            return(-1);

        String b64Ecdh = SKUtil.bin2b64(mBinECDH);
        SKSystemHash h = new SKSystemHash("SHA256");

        // The outgoing key material hashes the Base64 secret with the client nonce, and the
        // incoming one with the server nonce. encrypt and decrypt later read bytes 0-15 as the key
        // and 16-31 as the IV, so each hash must give at least 32 bytes.
        encNonce = h.doHash((b64Ecdh+clientNonce).getBytes());
        decNonce = h.doHash((b64Ecdh+serverNonce).getBytes());

        rsa = new SKSystemRSA();

        //  encNonce 값을 RSA 공개키로 암호화
        keyIvForEnc = rsa.encryptWithPublicKeyInfo(encNonce, rsaPublicKey.getEncoded());

        //  decNonce 값을 RSA 공개키로 암호화
        keyIvForDec = rsa.encryptWithPublicKeyInfo(decNonce, rsaPublicKey.getEncoded());

        //	각 임시 변수 초기화
        Arrays.fill(encNonce, (byte)0x00);
        // Clears the plain hashes once they have been wrapped.
        Arrays.fill(decNonce, (byte)0x00);

        SharedPreferences prefs = context.getSharedPreferences(SESSION_PREFS_NAME, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(DEC_KEYIV_PREFIX+packageName, SKUtil.bin2b64(keyIvForDec));
        editor.putString(ENC_KEYIV_PREFIX+packageName, SKUtil.bin2b64(keyIvForEnc));

        editor.commit();

        return 0;
    }

    ///
    /// 시스템 키스토어의 RSA 키를 로드하고, 존재하지 않으면 새로 생성한다.
    /// initSession 이 false 이고 RSA 키와 지정한 parameterSet(=packageName)의 세션 키가
    /// 모두 존재하면 저장된 세션을 복원하고, 그렇지 않으면 새 키 쌍을 생성하여 저장한다.
    ///
    private int loadOrCreateRsaKey(boolean initSession)
    {
        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            // The Android KeyStore takes a null load parameter.
            ks.load(null);

            boolean rsaKeyExists = false;

            rsaKeyExists = ks.containsAlias(KEYSTORE_ALIAS);

            if (rsaKeyExists) {
                // Load RSA keys.
                this.rsaPrivateKey = (PrivateKey) ks.getKey(KEYSTORE_ALIAS, null);

                Certificate cert = ks.getCertificate(KEYSTORE_ALIAS);
                this.rsaPublicKey = cert.getPublicKey();
            } else {
                // Initialize RSA keys.
                Calendar now = Calendar.getInstance();
                // start and now are the same object; the certificate is valid from now for ten
                // years.
                Calendar start = now;
                Calendar end = Calendar.getInstance();
                end.add(Calendar.YEAR, 10);

                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(this.context).setAlias(KEYSTORE_ALIAS).setSubject(new X500Principal("CN=" + KEYSTORE_ALIAS)).setSerialNumber(BigInteger.ONE).setStartDate(start.getTime()).setEndDate(end.getTime()).build();

                KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                kpg.initialize(spec);
                KeyPair rsaKeyPair = kpg.generateKeyPair();

                this.rsaPublicKey = rsaKeyPair.getPublic();

                this.rsaPrivateKey = rsaKeyPair.getPrivate();
            }

            // A saved session is restored only if the RSA key already existed. A newly generated
            // RSA key could not unwrap a private key stored under the old one, so in that case a
            // fresh pair is made.
            if (!initSession && rsaKeyExists && hasSessionKeys(packageName)) {
                if (deriveSecret() != 0) {
                    // A stored pair that cannot be restored fails the call; a new pair is not
                    // generated in its place.
                    mLastErrorCode = ERROR_10000;
                    mLastErrorString = "저장된 세션 키를 복원하지 못했습니다.";
                    return(mLastErrorCode);
                }
            } else {
                makeKeyPair(curveName);
                // The new private key is wrapped with the RSA public key before it is saved; the
                // public key is saved as Base64 PublicKeyInfo.
                storeSessionKeys(encryptMyPrivateKeyInfo(this.rsaPublicKey), getB64MyPublicKeyInfo());
            }

        } catch (Exception e) {
            e.printStackTrace();
            mLastErrorCode = ERROR_10000;
            mLastErrorString = "키 생성/복원 중 예외가 발생했습니다.";
            return(mLastErrorCode);
        }

        return(0);
    }

    /**
     * Reads the stored session pair and gives it to setEncrytptedKeyPair with the RSA private key.
     * It returns -1 when either entry is missing or empty.
     */
    private int deriveSecret()
    {
        int result = checkEnvironment();
        if (result < 0) {
            return this.getLastErrorCode();
        }
        SharedPreferences prefs = context.getSharedPreferences(SESSION_PREFS_NAME, context.MODE_PRIVATE);
        String myPrivateKeyInfo;
        String myPublicKeyInfo;

        myPrivateKeyInfo = prefs.getString(PRIVATE_KEY_PREFIX + packageName, "");
        myPublicKeyInfo = prefs.getString(PUBLIC_KEY_PREFIX + packageName, "");

        if( (myPrivateKeyInfo.length() == 0 ) ||
                (myPublicKeyInfo.length() == 0) ) {
            return(-1);
        }

        return(setEncrytptedKeyPair(this.rsaPrivateKey, myPrivateKeyInfo, myPublicKeyInfo));
    }

    ///	@brief		키/IV 쌍이 존재하는지 확인
    ///
    ///
    ///	@param		[in] 	parameterSet: 해당 parameterSet 에 IV/KEY가 존재하는지 확인할 대상 parameterSet
    ///	@return		true: 존재함, false: 존재하지 않음
    ///
    private boolean hasKeyIv(String parameterSet) {
        int result = this.checkEnvironment();
        if (result < 0) {
            return false;
        }
        SharedPreferences prefs = this.context.getSharedPreferences(SESSION_PREFS_NAME, Context.MODE_PRIVATE);

        if (prefs.contains(DEC_KEYIV_PREFIX + parameterSet) && prefs.contains(ENC_KEYIV_PREFIX + parameterSet)) {
            return true;
        }
        return false;
    }

    ///	@brief		시스템 환경이 설정되어 있지 않은 경우 오류 코드와 오류 메시지를 설정한다.
    ///
    ///	@param		[in] 	없음
    ///	@return		int: 시스템 오류 코드 (오류인 경우 "마지막 오류 메시지"를 참조할 수 있음)
    ///
    private int checkEnvironment() {
        this.mLastErrorCode = 0;
        if (this.context == null) {
            this.mLastErrorCode = -11303;
            this.mLastErrorString = "Context가 존재하지 않습니다. SKECDHWithKeyStore를 재생성하여 주십시오.";
        } else if (this.packageName == null) {
            this.mLastErrorCode = ERROR_10000;
            this.mLastErrorString = "prepareCipherEnv()를 통한 암복호화 환경 준비가 선행되어야 합니다.";
        }
        return this.mLastErrorCode;
    }

    /**
     * Unlike hasKeyIv, this does not check the environment and relies on context being set.
     */
    private boolean hasSessionKeys(String parameterSet) {
        SharedPreferences prefs = context.getSharedPreferences(SESSION_PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs.contains(PUBLIC_KEY_PREFIX + parameterSet) && prefs.contains(PRIVATE_KEY_PREFIX + parameterSet)) {
            return true;
        }
        return false;
    }

    /**
     * Erases every parameter set in the preferences file; the KeyStore RSA key is left in place.
     */
    public static boolean clearAllCipherEnv(Context c) {
        if (c != null) {
            SharedPreferences prefs = c.getSharedPreferences(SESSION_PREFS_NAME, Context.MODE_PRIVATE);
            if (prefs.edit().clear().commit()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the four entries of one parameter set; the result is the commit outcome, and false
     * when the context is null.
     */
    public static boolean clearCipherEnv(Context c, String parameterSet) {
        if (c != null) {
            SharedPreferences prefs = c.getSharedPreferences(SESSION_PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(PUBLIC_KEY_PREFIX + parameterSet);
            editor.remove(PRIVATE_KEY_PREFIX + parameterSet);
            editor.remove(DEC_KEYIV_PREFIX + parameterSet);
            editor.remove(ENC_KEYIV_PREFIX + parameterSet);
            if (editor.commit()) {
                return true;
            }
        }
        return false;
    }

    ///	@brief		RANDNONCE값을 생성한다.
    ///
    ///	@return		Base64로 인코딩된 RANDNONCE 값
    ///
    public String createB64Nonce() {
        SKSystemRandom r = new SKSystemRandom();
        // Makes NONCE_SIZE (20) random bytes and returns them Base64-encoded.
        return SKUtil.bin2b64(r.nextBytes(NONCE_SIZE));
    }

    /**
     * Returns null when the environment is not prepared or when any unwrap or decrypt step throws.
     */
    public byte[] decrypt(byte[] inData) {

        int result = this.checkEnvironment();
        if (result < 0) {
            return null;
        }
        SharedPreferences prefs = this.context.getSharedPreferences(this.SESSION_PREFS_NAME, Context.MODE_PRIVATE);
        // A missing entry defaults to an empty string, so the RSA step below throws and the method
        // returns null.
        byte[] encryptedKeyIv = SKUtil.b642bin(prefs.getString(this.DEC_KEYIV_PREFIX + this.packageName, ""));
        try {
            Cipher rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // RSA decryption here unwraps the stored 32-byte block; the payload itself goes
            // through the AES cipher.
            rsaCipher.init(Cipher.DECRYPT_MODE, this.rsaPrivateKey);
            byte[] decryptedKeyIv = rsaCipher.doFinal(encryptedKeyIv);
            SKSystemCipher cipher = new SKSystemCipher(this.transformation);
            byte[] key = Arrays.copyOfRange(decryptedKeyIv, 0, 16);
            byte[] IV = Arrays.copyOfRange(decryptedKeyIv, 16, 32);
            cipher.setKey(key);
            cipher.setIV(IV);
            byte[] output = cipher.decrypt(inData);
            // Only the unwrapped block is cleared; the key and IV copies remain until collected.
            Arrays.fill(decryptedKeyIv, (byte) 0);
            return output;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public byte[] encrypt(byte[] inData) {
        int result = this.checkEnvironment();
        if (result < 0) {
            return null;
        }
        SharedPreferences prefs = this.context.getSharedPreferences(this.SESSION_PREFS_NAME, Context.MODE_PRIVATE);
        // Encryption uses the client-nonce block (ENC), while decrypt uses the server-nonce block
        // (DEC).
        byte[] encryptedKeyIv = SKUtil.b642bin(prefs.getString(this.ENC_KEYIV_PREFIX + this.packageName, ""));
        try {
            Cipher rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsaCipher.init(Cipher.DECRYPT_MODE, this.rsaPrivateKey);
            byte[] decryptedKeyIv = rsaCipher.doFinal(encryptedKeyIv);
            SKSystemCipher cipher = new SKSystemCipher(this.transformation);
            byte[] key = Arrays.copyOfRange(decryptedKeyIv, 0, 16);
            byte[] IV = Arrays.copyOfRange(decryptedKeyIv, 16, 32);
            cipher.setKey(key);
            cipher.setIV(IV);
            byte[] output = cipher.encrypt(inData);
            Arrays.fill(decryptedKeyIv, (byte) 0);
            return output;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    ///		@brief		Parameter Set 이름을 반환한다.
    ///	@return		키 정보 저장 및 복원에 사용되는 parameterSet 의 이름
    ///
    public String getPackageName() {
        return this.packageName;
    }

    ///	@brief		키/IV 쌍이 이미 준비되어 있는지, 즉 복호화가 가능한 상태(parameterSet 지정됨)인지 확인한다.
    ///
    ///	@param		[in] 	없음
    ///	@return		true: 가능, false: 불가능
    ///
    public boolean haveKEYIV() {
        int result = this.checkEnvironment();
        if (result < 0) {
            return false;
        }
        return this.hasKeyIv(this.packageName);
    }

    /**
     * Requires an earlier prepareCipherEnv, which sets packageName and rsaPublicKey. Any null
     * argument sets -11303 before any state changes.
     */
    public int makeCipherEnv(String b64PublicKeyInfo, String clientNonce, String serverNonce) {
        int result = this.checkEnvironment();
        if (result < 0) {
            return this.getLastErrorCode();
        }
        if (b64PublicKeyInfo == null || clientNonce == null || serverNonce == null) {
            this.mLastErrorCode = -11303;
            this.mLastErrorString = "파라메터 중 null 값이 포함되어 있습니다.";
            return this.getLastErrorCode();
        }
        // Must be stored before storeEncryptedKeyIv, which hashes it into the outgoing key.
        this.clientNonce = clientNonce;
        result = this.makeECDHWithB64PublicKeyInfo(b64PublicKeyInfo);
        if (result != 0) {
            return this.getLastErrorCode();
        }
        result = storeEncryptedKeyIv(this.rsaPublicKey, this.packageName, serverNonce);
        if (result != 0) {
            return this.getLastErrorCode();
        }

        return 0;
    }

    public int prepareCipherEnv(String parameterSet, boolean initSession) {
        if (this.context == null) {
            this.mLastErrorCode = -11303;
            this.mLastErrorString = "Context가 null 입니다.";
            return this.getLastErrorCode();
        }
        // A null parameterSet makes the checkEnvironment call below fail.
        this.packageName = parameterSet;
        int result = this.checkEnvironment();
        if (result < 0) {
            return this.getLastErrorCode();
        }
        // initSession true always generates and stores a new session pair, even when a saved one
        // exists.
        result = this.loadOrCreateRsaKey(initSession);
        if (result < 0) {
            return this.getLastErrorCode();
        }
        return 0;
    }

    /**
     * Succeeds only if makeCipherEnv has already stored key/IV blocks for this set. If the
     * KeyStore alias has vanished, loadOrCreateRsaKey creates a new RSA key and a new session
     * pair.
     */
    public int restoreCipherEnv(String parameterSet) {
        this.packageName = parameterSet;
        int result = this.checkEnvironment();
        if (result < 0) {
            return this.getLastErrorCode();
        }
        if (!this.hasKeyIv(this.packageName)) {
            this.mLastErrorCode = ERROR_10000;
            this.mLastErrorString = "지정된 이름의 키가 존재하지 않습니다. makeCipherEnv()로 암복호화 환경이 먼저 생성되어야 합니다.";
            return this.getLastErrorCode();
        }
        result = this.loadOrCreateRsaKey(false);
        if (result < 0) {
            return this.getLastErrorCode();
        }
        return 0;
    }
}
