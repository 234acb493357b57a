package com.dalronia.openpass.sksystemcrypto;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
전자서명 생성 및 검증을 담당하는 클라스 
 */
public class SKSystemSign extends SKDefine {
	
	/**
	지정한 암호화 알고리즘으로 전자서명을 수행한다.
	@param signAlgorithm SHA1withRSA, SHA256withRSA, SHA384withRSA, SHA512withRSA 가능 
	@param data 전자서명 대상 데이터(전자서명 대상 데이터의 SHA 결과값)
	@param privateKeyInfo 전자서명용 개인키
	*/	
	public byte[] sign(String signAlgorithm, byte[] data, byte[] privateKeyInfo)
	{
		clearLastError();
		
		try 
		{
			Signature sig = Signature.getInstance(signAlgorithm);
		    
			// privateKeyInfo must be PKCS#8 DER. Any other layout raises InvalidKeySpecException,
			// reported as -10002.
			PKCS8EncodedKeySpec privateSpec = new PKCS8EncodedKeySpec(privateKeyInfo);
			
			KeyFactory kf;
			kf = KeyFactory.getInstance("RSA");
			
			PrivateKey privateKey = kf.generatePrivate(privateSpec);
			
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
		catch (InvalidKeySpecException e1) 
		{
			e1.printStackTrace();
			mLastErrorCode = ERROR_INVALID_KEY_SPEC; 
			mLastErrorString = "ERROR_InvalidKeySpecException"; 
		}
		
		return null;		
	}	
	
	/**
	지정한 암호화 알고리즘으로 전자서명을 검증(verifying)한다. 
	@param signAlgorithm SHA256withRSA, SHA384withRSA, SHA512withRSA 가능 
	@param data 서명 검증 대상 데이터(전자서명 대상 데이터의 SHA 결과값)
	@param signValue 전자서명 검증 대상 전자서명값
	@param publicKeyInfo 서명자 공개키(PKCS 형식)
	*/
	
	public int verify(String signAlgorithm, byte[] data, byte[] signValue, byte[] publicKeyInfo)
	{
		clearLastError();
		
		try 
		{
			Signature sig = Signature.getInstance(signAlgorithm);
			
			X509EncodedKeySpec publicSpec = new X509EncodedKeySpec(publicKeyInfo);
			KeyFactory kf;
			kf = KeyFactory.getInstance("RSA");
			PublicKey publicKey = kf.generatePublic(publicSpec);
			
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
		catch (InvalidKeySpecException e1) 
		{
			e1.printStackTrace();
			mLastErrorCode = ERROR_INVALID_KEY_SPEC; 
			mLastErrorString = "ERROR_InvalidKeySpecException"; 
		}		
		
		return mLastErrorCode;
	}
	
	/**
	SHA256을 이용하여 전자서명을 검증(verifying)한다. 
	@param data 서명 검증 대상 데이터(전자서명 대상 데이터의 SHA 결과값)
	@param signValue 전자서명 검증 대상 전자서명값
	@param publicKeyInfo 서명자 공개키(PKCS 형식)
	*/	
	public int verify(byte[] data, byte[] signValue, byte[] publicKeyInfo)
	{
		return this.verify("SHA256withRSA", data, signValue, publicKeyInfo);
	}	
}
