/*
 * Derives a Base64 ID from an id and idp: their UTF-8 bytes plus a fixed 5-byte salt are joined,
 * hashed ROUNDS times with SKSystemHash and encoded.
 */
package com.dalronia.openpass.sksystemcrypto;

import java.io.UnsupportedEncodingException;

/**
Class for unifying ID for service platform
 */
public class SKSystemUnID extends SKDefine {

	private final static int ROUNDS = 1;
	private static final byte[] SALT = { 0x01, 0x02, 0x03, 0x04, 0x05 };

	private static void clearBytes(byte[] b) {
		for (int i = 0; i < b.length; i++) {
			b[i] = 0;
		}
	}
	
	
	/**
	Make UnID
	@param id ID
	@param idp IDP
	*/	
	public static String makeUnID(String id, String idp)
	{
		SKSystemHash skh = new SKSystemHash("SHA256");
		
		byte[] idtmp = null, idptmp = null, bResult = null;
		try {
			idtmp = id.getBytes("utf-8");
			idptmp = idp.getBytes("utf-8");

			// Layout is id bytes, then idp bytes, then salt; with id "ab" and idp "x" the buffer
			// is 2+1+5 = 8 bytes.
			bResult = new byte[idtmp.length + idptmp.length + SALT.length];
			System.arraycopy(idtmp, 0, bResult, 0, idtmp.length);
			System.arraycopy(idptmp, 0, bResult, idtmp.length, idptmp.length);
			System.arraycopy(SALT, 0, bResult, idtmp.length + idptmp.length, SALT.length);

			clearBytes(idtmp);
			clearBytes(idptmp);

			for (int i = 0; i < SKSystemUnID.ROUNDS; i++) {
				byte[] t = skh.doHash(bResult);
				// Wipes each input before replacing it with its digest.
				clearBytes(bResult);
				bResult = t;
			}

			bResult = SKUtil.bin2b64(bResult).getBytes();
			return new String(bResult);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return null;
	}
}
