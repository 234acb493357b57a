package com.dalronia.openpass.sksystemcrypto;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Calendar;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

/**
 * Holds one RSA key pair, made either in memory or in AndroidKeyStore under KEY_ALIAS. Failures
 * return null or a negative code, and most methods also record it in mLastErrorCode and
 * mLastErrorString.
 */
public class SKSystemRSA extends SKDefine
{
	private PublicKey   publicKey  = null; 
	private PrivateKey  privateKey = null;
	private String      signAlgorithm = null;
	private String      padding = "PKCS1Padding";
	private String      mode = "ECB";
	
	public static final String RSA1024_TYPE = "RSA1024";
	public static final String RSA2048_TYPE = "RSA2048";
	public static final String RSA4096_TYPE = "RSA4096";

	private Context context = null;
	private static final String KEY_ALIAS = "OPENPASS_CLIENT_KEYSTORE_RSA_KEY_ALIAS";
	
	public SKSystemRSA()
	{
		this.publicKey = null;
		this.privateKey = null;
	}
	
	/**
	 * The result of makeKeyPair is not checked. An unrecognised size leaves both keys null, so
	 * encrypt and decrypt later report a missing key.
	 */
	public SKSystemRSA(String rsaKeySize)
	{
		this.makeKeyPair(rsaKeySize);
	}
	
	/**
	 * The context is stored only on the key store path, because the spec builder needs it.
	 */
	public SKSystemRSA(String rsaKeySize, boolean useKeyStore,Context context){
		if(useKeyStore){
			this.context = context;
			this.createKeyStoreKeyPair(rsaKeySize);
		}	
		else {
			this.makeKeyPair(rsaKeySize);
		}
	}
	
		
	/* Calendar 객체를 생성
	 * KeyPairGeneratorSpec 빌더 패턴으로 생성 후
	 * KeyPairGenerator 객체를 생성(KEY_ALGORITHM="RSA로 지정)후 초기화
	 * 위에서 생성한 KeyPairGeneratorSpec 객체 전달하여 초기화
	 * KeyPairGenerator 의 generateKeyPair() 함수를 이용하여 KeyPair 객체 생성*/
 	
	private boolean createKeyStoreKeyPair(String rsaKeySize){
		// The same sizes as makeKeyPair. Any other leaves the stored pair and both keys as they are.
		int keySize = RSA1024_TYPE.equals(rsaKeySize) ? 1024 : RSA2048_TYPE.equals(rsaKeySize) ? 2048 : RSA4096_TYPE.equals(rsaKeySize) ? 4096 : 0;
		if(keySize == 0) {
			return false;
		}
		
		// Any entry already under KEY_ALIAS is removed first, so each call replaces the stored
		// pair instead of reusing it.
		deleteKeyPairOnKeyStore();
		
		try{
			KeyStore mKeyStore = KeyStore.getInstance("AndroidKeyStore");
			
			mKeyStore.load(null);
			
			Calendar start = Calendar.getInstance();
			Calendar end = Calendar.getInstance();
			
			// The self-signed certificate in the entry is valid from now until ten years later.
			end.add(Calendar.YEAR, 10);
			
			KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
					.setAlias(KEY_ALIAS)
					.setKeySize(keySize)
					.setSubject(new X500Principal("CN=" + KEY_ALIAS))
					.setSerialNumber(BigInteger.ONE)
					.setStartDate(start.getTime())
					.setEndDate(end.getTime())
					.build();
			
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
			generator.initialize(spec);
			
			KeyPair keyPair = generator.generateKeyPair();
			
			publicKey = keyPair.getPublic();
			privateKey = keyPair.getPrivate();
			
			
			// The key fields are assigned only after generation succeeds. On false they keep their
			// earlier values, even though the old key store entry is already gone.
			return true;
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
		return false;
	
		
	}


	/**
	 * Encryption uses publicKey and decryption uses privateKey. The transformation is rebuilt from
	 * mode and padding on every call, so setMode and setPadding affect the next call.
	 */
	private byte[] doRsa(int mode, byte[] data)
	{
		clearLastError();
		
		try 
		{
			Cipher cipher = null;
			cipher = Cipher.getInstance("RSA/" + this.mode + "/" + padding);

			switch(mode)
			{
			case Cipher.ENCRYPT_MODE  : cipher.init(Cipher.ENCRYPT_MODE, publicKey);  break;
			case Cipher.DECRYPT_MODE  : cipher.init(Cipher.DECRYPT_MODE, privateKey); break;
			default:
				mLastErrorCode = ERROR_INVALID_MODE; //해당 모드는 지원하지 않습니다. 
				mLastErrorString = "ERROR_InvalidMode"; 
				break;
			}
			
			return cipher.doFinal(data);
			
		} 
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			mLastErrorCode = ERROR_NO_SUCH_ALGORITHM; 
			mLastErrorString = "ERROR_NoSuchAlgorithmException"; 
		} 
		catch (NoSuchPaddingException e) {
			e.printStackTrace();
			mLastErrorCode = ERROR_NO_SUCH_PADDING; 
			mLastErrorString = "ERROR_NoSuchPaddingException"; 
		}
		catch (InvalidKeyException e) {
			e.printStackTrace();
			mLastErrorCode = ERROR_INVALID_KEY; 
			mLastErrorString = "ERROR_InvalidKeyException"; 
		}
		catch (BadPaddingException e) {
			e.printStackTrace();
			mLastErrorCode = ERROR_BAD_PADDING; 
			mLastErrorString = "ERROR_BadPaddingException"; 
		}
		catch (IllegalBlockSizeException e) {
			e.printStackTrace();
			mLastErrorCode = ERROR_ILLEGAL_BLOCK_SIZE; 
			mLastErrorString = "ERROR_IllegalBlockSizeException"; 
		}
		
		return null;			
	}
	
	/**
	공개키를 전자서명 포맷 공개키로 변환한다. 
	*/
	private byte[] encodeRsaPublicKey(PublicKey publicKey)
	{
		if(publicKey == null)
		{
			return null;
		}
		
		RSAPublicKey rsaPublicKey = (RSAPublicKey)publicKey;
		BigInteger modulus = rsaPublicKey.getModulus();
		BigInteger publicExponent = rsaPublicKey.getPublicExponent();
		
		Vector<byte[]> seq = new Vector<byte[]>();
		seq.add(SKDERInteger.encode(modulus.toByteArray()));
		seq.add(SKDERInteger.encode(publicExponent.toByteArray()));
		
		return SKDERSequence.encode(seq);
	}
	
	
	/**
	 * Returns 0 when the alias exists and both keys are loaded, -1 when the alias is absent, and
	 * -3 on any exception.
	 */
	private int loadKeyStoreKeys(){
		int retVal = -1;
		
		try{
			KeyStore mKeyStore = KeyStore.getInstance("AndroidKeyStore");
			
			mKeyStore.load(null);
			
			if(mKeyStore.containsAlias(KEY_ALIAS)){
				privateKey =(PrivateKey) mKeyStore.getKey(KEY_ALIAS, null);
				// getKey on this alias gives only the private key, so the public key is read from
				// the certificate stored with the entry.
				publicKey = mKeyStore.getCertificate(KEY_ALIAS).getPublicKey();
				
				return 0;
			}
			
		}catch(Exception e){
			e.printStackTrace();
			return -3;
		}
		return retVal;
		
	}
	
	/**
	 * 전자서명 RSA 공개키를 PKCS 형식의 공개키로 변환한다. 
	 * @param publicKey 전자서명 RSA 공개키 
	*/
	public byte[] PublicKey2PublicKeyInfo(byte[] publicKey)
	{
		clearLastError();
		
		byte[] rsaPublicKey = SKDERBitString.encode(publicKey);
		
		Vector<byte[]> seq = new Vector<byte[]>();
		// This is an already-encoded element and is inserted verbatim as the first item of the
		// sequence.
		seq.add(new byte[] { 0x30, 0x0D, 0x06, 0x09, 0x2A, (byte)0x86, 0x48, (byte)0x86, (byte)0xF7, 0x0D, 0x01, 0x01, 0x01, 0x05, 0x00 });
		seq.add(rsaPublicKey);
		
		return SKDERSequence.encode(seq);
	}

	/**
	 * PKCS 형식의 공개키를 전자서명 RSA 공개키로 변환한다. 
	 * @param publicKeyInfo PKCS 형식의 공개키
	 */
	public byte[] PublicKeyInfo2PublicKey(byte[] publicKeyInfo)
	{
		X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(publicKeyInfo);
		KeyFactory factory;
		try 
		{
			factory = KeyFactory.getInstance("RSA");
			PublicKey publicKey = factory.generatePublic(publicKeySpec);	
			return encodeRsaPublicKey(publicKey);
		} 
		catch (NoSuchAlgorithmException e1) 
		{
			e1.printStackTrace();
		} 
		catch (InvalidKeySpecException e1) 
		{
			e1.printStackTrace();
		}		
		
		return null;
	}
	
	/**
	RSA 개인키로 복호화를 수행한다.
	@param data 복호화할 데이터
	*/
	public byte[] decrypt(byte[] data)
	{
		clearLastError();

		if(privateKey == null)
		{
			mLastErrorCode = ERROR_NO_PRIVATE_KEY; // 현재 개인키가 없습니다. RSA 개인키 생성 및 설정을 우선적으로 호출하십시오.
			mLastErrorString = "ERROR_NoPrivateKey"; 
			return null;
		}
		
		return this.doRsa(Cipher.DECRYPT_MODE, data);
	}

	/** 기존 생성 되어있는 RSA 비밀 키 및 공개 키를 삭제한다.
	  - 생성된 비밀 키를 삭제하면 암/복호화 처리를 할 비밀 키가 없으므로 주의해 주십시오.
	 */
	public void deleteKeyPairOnKeyStore(){
		try {
			KeyStore mKeyStore = KeyStore.getInstance("AndroidKeyStore");
			mKeyStore.load(null);
	
			// The loop deletes until the alias is gone. Exceptions are only printed, so callers
			// cannot tell whether the deletion worked.
			while(mKeyStore.containsAlias(KEY_ALIAS)){
				mKeyStore.deleteEntry(KEY_ALIAS);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	RSA 공개키로 데이터를 암호화 한다.
	@param data 암호화할 데이터
	*/
	public byte[] encrypt(byte[] data)
	{
		clearLastError();

		if(publicKey == null)
		{
			mLastErrorCode = ERROR_NO_PUBLIC_KEY; // 현재 공개키가 없습니다. RSA 공개키 생성 및 설정을 우선적으로 호출하십시오.
			mLastErrorString = "ERROR_NoPublicKey"; 
			return null;
		}
		
		return this.doRsa(Cipher.ENCRYPT_MODE, data);
	}
	
	/**
	인증서를 이용하여 데이터를 암호화 한다.
	@param data 암호화할 데이터
	@param certificate 인증서
	*/
	public byte[] encryptWithCertificate(byte[] data, byte[] certificate)
	{
		SKSystemCertInfo certInfo = new SKSystemCertInfo(certificate);
		byte[] publicKeyInfo = certInfo.getPublicKeyInfo();
		
		return encryptWithPublicKeyInfo(data, publicKeyInfo);
	}
	
	/**
	RSA 공개키로 데이터를 암호화 한다.
	@param data 암호화할 데이터
	@param publicKey 전자서명 RSA 공개키
	*/
	public byte[] encryptWithPublicKey(byte[] data, byte[] publicKey)
	{
		byte[] publicKeyInfo = PublicKey2PublicKeyInfo(publicKey);
		
		return encryptWithPublicKeyInfo(data, publicKeyInfo);
	}
	
	/**
	 * 공개키로 데이터를 암호화한다.
	 * @param data 암호화할 데이터 
	 * @param publicKeyInfo PKCS 형식의 공개키 
	 * */
	public byte[] encryptWithPublicKeyInfo(byte[] data, byte[] publicKeyInfo)
	{
		clearLastError();
		
		// 암호화
		
		try 
		{
			X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(publicKeyInfo);
			KeyFactory factory;
			factory = KeyFactory.getInstance("RSA");
			PublicKey publicKey = factory.generatePublic(publicKeySpec);	
			
			Cipher cipher = Cipher.getInstance("RSA/" + this.mode + "/" + padding);
			
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			
			return cipher.doFinal(data);
			
		} 
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			mLastErrorCode = ERROR_NO_SUCH_ALGORITHM; 
			mLastErrorString = "ERROR_NoSuchAlgorithmException"; 
		} 
		catch (InvalidKeySpecException e) {
			e.printStackTrace();
			mLastErrorCode = ERROR_INVALID_KEY_SPEC; 
			mLastErrorString = "ERROR_InvalidKeySpecException"; 
		}
		catch (NoSuchPaddingException e) {
			e.printStackTrace();
			mLastErrorCode = ERROR_NO_SUCH_PADDING; 
			mLastErrorString = "ERROR_NoSuchPaddingException"; 
		}
		catch (InvalidKeyException e) {
			e.printStackTrace();
			mLastErrorCode = ERROR_INVALID_KEY; 
			mLastErrorString = "ERROR_InvalidKeyException"; 
		}
		catch (BadPaddingException e) {
			e.printStackTrace();
			mLastErrorCode = ERROR_BAD_PADDING; 
			mLastErrorString = "ERROR_BadPaddingException"; 
		}
		catch (IllegalBlockSizeException e) {
			e.printStackTrace();
			mLastErrorCode = ERROR_ILLEGAL_BLOCK_SIZE; 
			mLastErrorString = "ERROR_IllegalBlockSizeException"; 
		}
		
		return null;
	}
	
	/**
	return RSA 공개키를 반환한다.
	@return RSA 공개키 
	*/
	public byte[] getBinPublicKey()
	{
		clearLastError();
		
		return encodeRsaPublicKey(publicKey);
	}

	/**
	return RSA 공개키 정보를 반환한다..
	@return RSA 공개키 정보
	*/
	public byte[] getBinPublicKeyInfo()
	{
		if(publicKey == null)
		{
			return null;
		}
		
		return publicKey.getEncoded();
	}
	
	/** 전자서명에서 사용할 RSA 공개키 및 비밀키를 생성한다. 
	@param rsaKeySize "RSA1024, "RSA2048", "RSA4096"을 설정한다.
	@return 0정상, <0 에러코드
	*/
	public int makeKeyPair(String rsaKeySize)
	{
		clearLastError();
		
		KeyPairGenerator kpg;
		try 
		{
			kpg = KeyPairGenerator.getInstance("RSA");
	         
			if(rsaKeySize == null)
			{
				return ERROR_INVALID_KEY_SIZE;
			}
			
			if(rsaKeySize.equals(RSA1024_TYPE))
			{
				kpg.initialize(1024);
			}
			else if(rsaKeySize.equals(RSA2048_TYPE))
			{
				kpg.initialize(2048);
			}
			else if(rsaKeySize.equals(RSA4096_TYPE))
			{
				kpg.initialize(4096);
			}
			else
			{
				return ERROR_INVALID_KEY_SIZE;
			}
			
			KeyPair kp = kpg.generateKeyPair();
			publicKey = kp.getPublic();
			privateKey = kp.getPrivate();
			return 0;
		} 
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			mLastErrorCode = ERROR_NO_SUCH_ALGORITHM;
			mLastErrorString = "ERROR_NoSuchAlgorithmException";
		}
		
		return mLastErrorCode;
	}
	
	/** Cipher 암호화 알고리즘 모드를 변경한다.(기본값은 "ECB")
	@param mode 설정할 모드 
	*/
	public void setMode(String mode) 
	{
		this.mode = mode;
	}

	/** Cipher 암호화 알고리즘 패딩값을 변경한다.(기본값은 "PKCS1Padding")
	@param padding 설정할 패딩 값
	*/
	public void setPadding(String padding) 
	{
		this.padding = padding;
	}

	/**
	Android KeyStore에 저장된 키로 SHA256을 이용하여 전자서명한다.
	@param signValue 전자서명 할 데이터
	*/
	public byte[]  sign(Context context,byte[] signValue){
		clearLastError();
		
		this.context = context;
		
		int retVal = this.loadKeyStoreKeys();
		
		if(retVal != 0) return null;
		
		return this.sign("SHA256WithRSA", signValue);
	}
	
	/**
	SHA256, SHA384, SHA512를 이용하여 전자서명한다.
	@param signAlgorithm "SHA256WithRSA, SHA384WithRSA, SHA512WithRSA"를 입력한다.
	@param data 전자서명 할 데이터(전자서명 대상 데이터의 HASH값)
	*/	
	public byte[]  sign(String signAlgorithm, byte[] data)
	{
		clearLastError();
		this.signAlgorithm = signAlgorithm;
		
		try 
		{
			Signature sig = Signature.getInstance(signAlgorithm);
			sig.initSign(privateKey);
			sig.update(data);
			return sig.sign();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			mLastErrorCode = ERROR_NO_SUCH_ALGORITHM; 
			mLastErrorString = "ERROR_NoSuchAlgorithmException"; 
		} 
		catch (SignatureException e) {
			e.printStackTrace();
			mLastErrorCode = ERROR_SIGNATURE; 
			mLastErrorString = "ERROR_SignatureException"; 
		}
		catch (InvalidKeyException e) {
			e.printStackTrace();
			mLastErrorCode = ERROR_INVALID_KEY; 
			mLastErrorString = "ERROR_InvalidKeyException"; 
		}
		
		return null;		
	}
	
	/**
	SHA256을 이용하여 전자서명한다.
	@param data 전자서명 할 데이터(전자서명 대상 데이터의 HASH값)
	*/	
	public byte[]  sign(byte[] data)
	{
		clearLastError();
		
		return this.sign("SHA256WithRSA", data);		
	}	
	
	/**
	지정한 알고리즘을 이용하여 전자서명을 검증(verifying)한다.
	@param signAlgorithm "SHA256WithRSA, SHA384WithRSA, SHA512WithRSA"를 입력한다.
	@param data 서명 검증 대상 데이터(전자서명 대상 데이터의 HASH 값)	
	@param signValue 전자서명 검증 대상 전자서명 값
	*/	
	public int verify(String signAlgorithm, byte[] data, byte[] signValue)
	{
		clearLastError();
		this.signAlgorithm = signAlgorithm;
		
		try 
		{
			Signature sig = Signature.getInstance(signAlgorithm);
			sig.initVerify(publicKey);
			sig.update(data);
			boolean bVerify = sig.verify(signValue);
			
			if(bVerify == true)
			{
				return 0;
			}
			else
			{
				return -1;
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			mLastErrorCode = ERROR_NO_SUCH_ALGORITHM; 
			mLastErrorString = "ERROR_NoSuchAlgorithmException"; 
		} 
		catch (SignatureException e) {
			e.printStackTrace();
			mLastErrorCode = ERROR_SIGNATURE; 
			mLastErrorString = "ERROR_SignatureException"; 
		}
		catch (InvalidKeyException e) {
			e.printStackTrace();
			mLastErrorCode = ERROR_INVALID_KEY; 
			mLastErrorString = "ERROR_InvalidKeyException"; 
		}
		
		return mLastErrorCode;
	}	
	
	/**
	SHA256을 이용하여 전자서명을 검증(verifying)한다.
	@param data 서명 검증 대상 데이터 (전자서명 대상 데이터의 HASH 값)	
	@param signValue 전자서명 검증 대상 전자서명 값
	*/	
	public int verify(byte[] data, byte[] signValue)
	{
		// JCA algorithm names are matched case-insensitively, so "SHA256withRSA" and
		// "SHA256WithRSA" select the same algorithm.
		return this.verify("SHA256withRSA", data, signValue);
	}
	
	/**
	인증서를 이용하여 전자서명을 검증(verifying)한다.
	@param data 서명 검증 대상 데이터 (전자서명 대상 데이터의 HASH 값)	
	@param signValue 전자서명 검증 대상 전자서명 값
	@param certificate 서명자 인증서
	*/	
	public int verifyWithCertificate(byte[] data, byte[] signValue, byte[] certificate)
	{
		SKSystemCertInfo certInfo = new SKSystemCertInfo(certificate);
		byte[] publicKeyInfo = certInfo.getPublicKeyInfo();
		
		return this.verifyWithPublicKeyInfo(data, signValue, publicKeyInfo);
	}
	
	/**
	SHA256을 이용하여 전자서명을 검증(verifying)한다.
	@param data 서명 검증 대상 데이터 (전자서명 대상 데이터의 HASH 값)	
	@param signValue 전자서명 검증 대상 전자서명 값
	@param publicKey 전자서명 검증 공개키 
	*/	
	public int verifyWithPublicKey(byte[] data, byte[] signValue, byte[] publicKey)
	{
		byte[] publicKeyInfo = PublicKey2PublicKeyInfo(publicKey);
		return this.verifyWithPublicKeyInfo(data, signValue, publicKeyInfo);
	}
	
	/**
	SHA256을 이용하여 전자서명을 검증(verifying)한다.
	@param data 서명 검증 대상 데이터 (전자서명 대상 데이터의 HASH 값)	
	@param signValue 전자서명 검증 대상 전자서명 값
	@param publicKeyInfo PKCS 형식의 전자서명 검증 공개키 
	*/	
	public int verifyWithPublicKeyInfo(byte[] data, byte[] signValue, byte[] publicKeyInfo)
	{
		try 
		{
			X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(publicKeyInfo);
			KeyFactory factory;
			factory = KeyFactory.getInstance("RSA");
			PublicKey publicKey = factory.generatePublic(publicKeySpec);	
			
			Signature sig = Signature.getInstance("SHA256withRSA");
			sig.initVerify(publicKey);
			sig.update(data);
			boolean bVerify = sig.verify(signValue);
			
			if(bVerify == true)
			{
				return 0;
			}
			else
			{
				return -1;
			}
		} 
		catch (InvalidKeySpecException e1) 
		{
			e1.printStackTrace();
			return ERROR_INVALID_KEY_SPEC;
		}		
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return ERROR_NO_SUCH_ALGORITHM;
		} 
		catch (SignatureException e) {
			e.printStackTrace();
			return ERROR_SIGNATURE;
		}
		catch (InvalidKeyException e) {
			e.printStackTrace();
			return ERROR_INVALID_KEY;
		}
	}
}
