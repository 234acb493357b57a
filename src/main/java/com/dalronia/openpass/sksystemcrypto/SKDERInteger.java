package com.dalronia.openpass.sksystemcrypto;

public class SKDERInteger extends SKDERBase {
	/**
	 * DER INTEGER from a two's-complement big-endian value (BigInteger.toByteArray()).
	 */
	public static byte[] encode(byte[] value) {
		return encodeTLV(TAG_INTEGER, value);
	}
}
