package com.dalronia.openpass.sksystemcrypto;

public class SKDERBitString extends SKDERBase {
	/**
	 * DER BIT STRING of whole bytes; encodeTLV adds the 0x00 unused-bits byte.
	 */
	public static byte[] encode(byte[] value) {
		return encodeTLV(TAG_BIT_STRING, value);
	}
}
