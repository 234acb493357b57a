/*
 * Computes a MAC of data under a key, using the JCA algorithm named at construction; each
 * getHashMac call builds and keys a new Mac, replacing the mac and keySpec fields.
 */
package com.dalronia.openpass.sksystemcrypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SKSystemHashMac {
	private String algorithm = null;
	private Mac mac = null;
	private SecretKeySpec keySpec = null;
	
	public static final String HMAC_SHA1 = "HmacSHA1";
	public static final String HMAC_SHA256 = "HmacSHA256";
	
	SKSystemHashMac(String algorithm)
	{
		this.algorithm = algorithm;
	}
	
	public byte[] getHashMac(byte[] key, byte[] data)
	{
		try 
		{
			mac = Mac.getInstance(algorithm);
			keySpec = new SecretKeySpec(key, algorithm);
			mac.init(keySpec);
			return mac.doFinal(data);
		} 
		catch (NoSuchAlgorithmException e) 
		{
			e.printStackTrace();
		}
		catch(InvalidKeyException e)
		{
			e.printStackTrace();
		}
		
		// Null means the algorithm was unavailable or the key was rejected.
		return null;
	}

}
