package com.dalronia.openpass.sksystemcrypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SKSystemHash {
	private String algorithm = null;

	public SKSystemHash(String algorithm)
	{
		this.algorithm = algorithm;
	}

	/**
	 * Returns the digest of data, or null when the algorithm name is unknown.
	 */
	public byte[] doHash(byte[] data)
	{
		try
		{
			return MessageDigest.getInstance(algorithm).digest(data);
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
			return null;
		}
	}
}
