/*
 * Holds the package's numeric result and error codes, plus the last-error state that subclasses
 * such as SKAppE2E fill in when a call fails. Error constants are negative; success values are 0,
 * except RESULT_OK_H, which is 1.
 */
package com.dalronia.openpass.sksystemcrypto;

public class SKDefine {	
	
	public static final int ERROR_11302 = -11302;
	public static final int ERROR_NO_ECDH_INSTANCE = -11303;
	public static final int ERROR_11304 = -11304;

	public static final int ERROR_11401 = -11401;
	public static final int ERROR_11402 = -11402;

	public static final int ERROR_3501 = -3501;
	public static final int ERROR_3502 = -3502;
	public static final int ERROR_3503 = -3503;
	public static final int ERROR_3504 = -3504;
	public static final int ERROR_3505 = -3505;
	
	public static final int ERROR_FAIL_TO_CONNECT = -210;

	public static final int ERROR_FAIL_TO_NET_CLOSE = -211;
	public static final int ERROR_212 = -212;
	public static final int ERROR_FAIL_TO_READ_MSG = -214;
	public static final int ERROR_FAIL_TO_WRITE_MSG = -215;
	public static final int ERROR_216 = -216;
	public static final int ERROR_217 = -217;
	
	public static final int ERROR_1001 = -1001;
	public static final int ERROR_1002 = -1002;
	public static final int ERROR_1003 = -1003;
	public static final int ERROR_1004 = -1004;
	public static final int ERROR_1005 = -1005;
	public static final int ERROR_1006 = -1006;
	public static final int ERROR_1007 = -1007;
	public static final int ERROR_1008 = -1008;

	public static final int ERROR_9999 = -9999;
	
	/**
	 * Several names share one value: RESULT_OK_A, RESULT_OK_B and RESULT_OK_G are all 0, and
	 * RESULT_FAIL_C, RESULT_FAIL_D and RESULT_FAIL_F are all -1. A returned code therefore cannot
	 * tell them apart.
	 */
	public static final int RESULT_OK_A = 0;
	public static final int RESULT_OK_B = 0;

	public static final int RESULT_FAIL_C = -1;
	public static final int RESULT_FAIL_D = -1;
	public static final int RESULT_FAIL_E = -2;
	public static final int RESULT_FAIL_F = -1;

	public static final int RESULT_OK_G = 0;
	public static final int RESULT_OK_H = 1;
	
	public static final int ERROR_10000 = -10000;
	public static final int ERROR_NO_SUCH_ALGORITHM = -10001;
	public static final int ERROR_INVALID_KEY_SPEC = -10002;
	public static final int ERROR_INVALID_KEY = -10003;
	public static final int ERROR_SIGNATURE = -10004;
	public static final int ERROR_NO_SUCH_PADDING = -10005;
	public static final int ERROR_BAD_PADDING = -10006;
	public static final int ERROR_ILLEGAL_BLOCK_SIZE = -10007;
	public static final int ERROR_INVALID_MODE = -10008;
	public static final int ERROR_INVALID_ALGORITHM_PARAMETER = -10009;
	public static final int ERROR_INVALID_KEY_SIZE = -10010;
	public static final int ERROR_NO_PUBLIC_KEY = -11101;
	public static final int ERROR_NO_PRIVATE_KEY = -11102;
	public static final int ERROR_11103 = -11103;
	public static final int ERROR_CERTIFICATE = -11104;

	public static final int ERROR_11201 = -11201;
	public static final int ERROR_11202 = -11202;

	public static final int ERROR_INVALID_ARGUMENT = -11301;
	
	/**
	 * In SKAppE2E these fields are written only on failure paths, often copied from its
	 * SKECDHWithKeyStore, so after a later success they can still report an earlier error until
	 * clearLastError runs. The string stays null until first set. Because getInstance returns one
	 * shared instance, every caller sees the same pair.
	 */
	protected String mLastErrorString;
	protected int mLastErrorCode;
	
	/**
	 * Resets to the success state: an empty string and RESULT_OK_A (0).
	 */
	protected void clearLastError() {
		mLastErrorString = "";
		mLastErrorCode   = RESULT_OK_A;
	}
	
	public int getLastErrorCode() {
		return mLastErrorCode;			
	}
	
	public String getLastErrorString() {
		return mLastErrorString;
	}
}
