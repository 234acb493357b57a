package com.dalronia.openpass.sksystemcrypto;

import android.util.Base64;

/**
 유틸리티 클라스 
 */
public class SKUtil {
	/**
	 * base64 인코딩 문자열을 바이너리로 변환한다.
	 * @param b64
	 * @return
	 */
	public static byte[] b642bin(String b64) {
		return Base64.decode(b64, Base64.NO_WRAP);
	}

	/**
	 * base64 인코딩 문자열을 16진수(hex) 문자열로 변환한다.
	 * @param b64
	 * @return
	 */
	public static String b642hex(String b64) {
		return bin2hex(b642bin(b64));
	}

	/**
	 * 바이너리를 base64 인코딩 문자열로 변환한다.
	 * @param bin
	 * @return
	 */
	public static String bin2b64(byte[] bin) {
		return Base64.encodeToString(bin, Base64.NO_WRAP);
	}

	/**
	 * 바이너리를 16진수(hex) 문자열로 변환한다.
	 * @param bin
	 * @return
	 */
	public static String bin2hex(byte[] bin) {
		// A null input returns the four-character text "null", not a null reference.
		if (bin == null)
			return "null";
		StringBuilder sb = new StringBuilder();
		for (byte aBin : bin) {
			// Masking with 0xff stops sign extension, so -1 becomes "ff" and not "ffffffff". The
			// prefixed "0" pads single digits, so 0x0a gives "00a" and then "0a".
			String hexNumber = "0" + Integer.toHexString(0xff & aBin);
			sb.append(hexNumber.substring(hexNumber.length() - 2));
		}

		return sb.toString();
	}

	public static String hex2b64(String hex) {
		return Base64.encodeToString(hex2bin(hex),Base64.NO_WRAP);
	}

	/**
	 * 16진수(hex) 문자열을 바이너리로 변환한다.
	 * @param hex 변환할 16진수 문자열
	 * @return
	 */
	public static byte[] hex2bin(String hex) {
		// Two digits give one byte, so the result is the inverse of bin2hex: "00ff" gives {0x00,
		// (byte) 0xff}. An odd count reads as if led by a "0".
		if (hex.length() % 2 != 0)
			hex = "0" + hex;
		byte[] bin = new byte[hex.length() / 2];
		for (int i = 0; i < bin.length; i++)
			bin[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return bin;
	}
}
