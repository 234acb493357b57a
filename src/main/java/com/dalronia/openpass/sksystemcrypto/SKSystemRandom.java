package com.dalronia.openpass.sksystemcrypto;

import java.security.SecureRandom;

/**
 난수 생성을 담당하는 클라스이다.
 */
public class SKSystemRandom {

	SecureRandom random = null;
	
	public SKSystemRandom()
	{
		random =  new SecureRandom();
	}
	
	/**
	 * Fills the caller's array in place. The array length decides how many bytes are drawn.
	 */
	void fillBytes(byte[] data)
	{
		random.nextBytes(data);
	}
	
	/**
	 * 난수 정수값을 생성한다.
	 * @return 난수값 
	 */
	public int getInt()
	{
		return random.nextInt();
	}
	
	/**
	 * 난수 정수값을 생성한다.(0~numCnt-1까지의 난수값)
	 * @param numCnt 
	 * @return 난수값 
	 */
	public int getInt(int numCnt)
	{
		return random.nextInt(numCnt);
	}

	/**
	 * 랜덤 바이트 생성함
	 * @param dwBytes
	 * @return
	 */
	public byte[] nextBytes(int dwBytes) {
		byte[]	bResult	= new byte[dwBytes];
		random.nextBytes(bResult);
		return bResult;
	}
}
