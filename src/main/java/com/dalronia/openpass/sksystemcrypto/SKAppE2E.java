package com.dalronia.openpass.sksystemcrypto;

import android.content.Context;

/**
 * ECDH 키교환으로 만든 암호화 환경으로 앱간 암호화 통신을 구현할 때 사용하는 클래스
 */
public class SKAppE2E extends SKDefine {
	
	private SKECDHWithKeyStore ecdhStore = null;
	private boolean cipherEnvActive = false;
	
	/**
	 * Created lazily by getInstance and shared by every caller, so the cipher state set up by one
	 * caller is seen by all others.
	 */
	private static SKAppE2E instance;
	
	/**
     * SKAppE2E 객체 인스턴스를 얻는다. 
     * @return SKAppE2E 객체 인스턴스
     */
	public static SKAppE2E getInstance() {
		if (instance == null) {
			instance = new SKAppE2E();
		}
		
		return instance;
	}
	
	/**
     * packageName 에 해당하는 암호화 환경을 삭제한다.
     * @return <b>true</b>인 경우 : clean 성공<br/>
     *         <b>false</b>인 경우 : clean 실패함
     */
	public boolean clearCipherEnv(Context context, String packageName) {
		return SKECDHWithKeyStore.clearCipherEnv(context, packageName);
	}

	
	/**
     * ECDH교환시에 사용되는 nonce를 생성한다.(base64 encoded)
     * prepareCipherEnv() 함수가 호출되지 않았으면 secp256r1 곡선의 임시 인스턴스로 생성한다.
     * @return nonce 생성된 nonce값
     */
	public String createB64Nonce() {
		// Before prepareCipherEnv has run, each call builds a throwaway secp256r1 instance with a
		// null Context, and that instance is not kept.
		return ((ecdhStore == null) ? (new SKECDHWithKeyStore(null, "secp256r1")).createB64Nonce() : ecdhStore.createB64Nonce());
	}

	
	/**
     * 암호화된 byte array로 전달된 변수를 복호화하여 return한다.
     * @param encryptedByte 복호화 할 byte array
     * @return <b>not null</b> 인 경우 : 복호화 된 값을 반환<br/>
     *         <b>null</b> 인 경우 : 실패
     */
	
	public byte[] decrypt(byte[] encryptedByte) {
		// Fails with null until prepareCipherEnv has created the store. The error is recorded here
		// rather than thrown.
		if(ecdhStore == null) {
			mLastErrorCode = ERROR_NO_ECDH_INSTANCE;
			mLastErrorString = "ECDH 키쌍을 위한 SKECDHWithKeyStore 인스턴스가 없습니다.";
			return null;
		}
		
		byte[] dec = null;
		dec = ecdhStore.decrypt(encryptedByte);
		
		// The store's error is copied only on failure, so getLastErrorCode on this object reports
		// the underlying cause.
		if(dec == null) {
			mLastErrorCode = ecdhStore.getLastErrorCode();
			mLastErrorString = ecdhStore.getLastErrorString();
		}
		
		return dec;		
	}
	
	
	/**
     * byte array로 전달된 변수를 암호화 된 byte array로 return한다.
     * @param plainByte 암호화 할 byte array
     * @return <b>not null</b> 인 경우 : 암호화 된 값을 반환<br/>
     *         <b>null</b> 인 경우 : encrypt 실패
     */
	public byte[] encrypt(byte[] plainByte) {
		if(ecdhStore == null) {
			mLastErrorCode = ERROR_NO_ECDH_INSTANCE;
			mLastErrorString = "ECDH 키쌍을 위한 SKECDHWithKeyStore 인스턴스가 없습니다.";
			return null;
		}
		
		byte[] enc = null;
		enc =ecdhStore.encrypt(plainByte);
		
		if(enc == null) {
			mLastErrorCode = ecdhStore.getLastErrorCode();
			mLastErrorString = ecdhStore.getLastErrorString();
		}
		
		return enc;
	}
	
	public String getB64HashOfECDH(String ecdh) {
		return ecdhStore.getB64HashOfECDH(ecdh);
	}
	
	
	/**
     * ECDH생성시에 필요한 나의 public ECDH key를 반환한다.(base64 encode)
     * @return <b>not null</b> 인 경우 : publickey return<br/>
     *         <b>null</b> 인 경우 : publickey 조회 실패
     */
	public String getB64MyPublicKeyInfo() {
		if(ecdhStore == null) {
			// Unlike encrypt and decrypt, this reports ERROR_10000 rather than
			// ERROR_NO_ECDH_INSTANCE.
			mLastErrorCode = ERROR_10000;
			mLastErrorString = "ECDH 키쌍을 위한 SKECDHWithKeyStore 인스턴스가 없습니다.";
			return null;
		}
		
		return ecdhStore.getB64MyPublicKeyInfo();
	}
	
	
	/**
     * 현재 암호화 환경의 package name을 반환한다.
     * @return <b>not null</b> 인 경우 : 설정된 package name<br/>
     *         <b>null</b> 인 경우 : 아직 설정되어 있지 않음
     */
	public String getCurrentCipherEnvPackageName() {
		return (ecdhStore == null) ? null : ecdhStore.getPackageName();
	}
	
	
	/**
     * 암호화 환경이 활성화 되었는지 여부를 반환한다.
     * @return <b>true</b>인 경우 : 암호화 환경 설정 되어있음.<br/>
     *         <b>false</b>인 경우 : 암호화 환경이 설정되지 않음.
     */
	public boolean isCipherEnvActive() {
		// The flag can only drop to false here, never rise. Once it is false it stays false until
		// makeCipherEnv or restoreCipherEnv sets it again. It also drops when the store holds no
		// key and IV.
		cipherEnvActive = cipherEnvActive && (ecdhStore != null) 
				&& ecdhStore.haveKEYIV();
		return cipherEnvActive;
	}
	
	
	/**
     * 암호화 환경을 만든다.
     * @param b64PublicKeyInfo - 상대 앱으로부터 받은 ECDH 공개키 (base64)
	 * @param clientNonce - 클라이언트 앱에서 생성한 nonce
	 * @param serverNonce - 상대 앱으로부터 받은 nonce
     * @return <b>0</b>인 경우 : 암호화 환경 변경 성공<br/>
     *         <b>음수</b>인 경우 : 실패
     */
	public int makeCipherEnv(String b64PublicKeyInfo, String clientNonce, String serverNonce) {
		if(ecdhStore == null) {
			mLastErrorCode = ERROR_10000;
			mLastErrorString = "ECDH 키쌍을 위한 SKECDHWithKeyStore 인스턴스가 없습니다.";
			cipherEnvActive = false;
			return mLastErrorCode;
		}
		
		int result = ecdhStore.makeCipherEnv(b64PublicKeyInfo, clientNonce, serverNonce);
		
		if(result < 0) {
			mLastErrorCode = ecdhStore.getLastErrorCode();
			mLastErrorString = ecdhStore.getLastErrorString();
		}	
		
		// Only an exact 0 counts as active. A positive result leaves the environment inactive but
		// records no error.
		cipherEnvActive = (result == 0);
		
		return result;
	}
	
	
	/**
     * ECDH 키교환을 위한 SKECDHWithKeyStore 인스턴스를 만들고 암호화 환경을 준비한다.
     * @param curveName - ECDH에 사용할 곡선 이름
	 * @param packageName - 앱을 식별할 Package명 
     * @return <b>0</b>인 경우 : 준비 성공<br/>
     *         <b>음수</b>인 경우 : 실패
     */
	public int prepareCipherEnv(Context context, String curveName, String packageName, boolean initSession) {
		// Replaces any earlier store, and with it its key pair and package name. cipherEnvActive
		// is not reset, but isCipherEnvActive still checks the new store for a key and IV.
		ecdhStore = new SKECDHWithKeyStore(context, curveName);
		return ecdhStore.prepareCipherEnv(packageName, initSession);
	}
	
	
	/**
     * packageName 에 해당하는 암호화 환경을 복원한다.
     * @param packageName - 앱을 식별할 Package명 
     * @return <b>0</b>인 경우 : 암호화 환경 설정 성공<br/>
     *         <b>음수</b>인 경우 : 실패
     */
	public int restoreCipherEnv(String packageName) {
		if(ecdhStore == null) {
			mLastErrorCode = ERROR_10000;
			mLastErrorString = "prepareCipherEnv() 함수를 먼저 호출하십시오.";
			return mLastErrorCode;
		}
		
		cipherEnvActive = (ecdhStore.restoreCipherEnv(packageName) == 0);
		
		// Goes through isCipherEnvActive, so a restore that returns 0 but leaves no key and IV is
		// still treated as failure.
		if(!isCipherEnvActive()) {
			mLastErrorCode = ecdhStore.getLastErrorCode();
			mLastErrorString = packageName + "에 해당하는 통신암호화 키가 존재하지 않습니다.";
			return ecdhStore.getLastErrorCode();
		}
		
		return RESULT_OK_A;
	}
	
}
