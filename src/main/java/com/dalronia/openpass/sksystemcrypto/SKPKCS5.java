package com.dalronia.openpass.sksystemcrypto;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Vector;

/**
 * PKCS5 구조를 담당하는 클래스
 */
public class SKPKCS5 extends SKDefine {

    public static final int SCHEME_PBES1 = 1;
    public static final int SCHEME_PBES2 = 2;

    public static final int KDF_PLAIN   = 1;
    public static final int KDF_PBKDF2   = 2;

    public static final int	KEY_SIZE_128	= 16;	///<AES키사이즈
    public static final int	KEY_SIZE_192	= 24;	///<AES 192 사이즈

    public static final byte[] PBES2_OID = { (byte)0x06, (byte)0x09, 0x2A, (byte)0x86, (byte)0x48, (byte)0x86, (byte)0xF7, (byte)0x0D, 0x01, 0x05, 0x0D };			//PKCS5 PBES2
    public static final byte[] PBKDF2_OID = { (byte)0x06, (byte)0x09, 0x2A, (byte)0x86, (byte)0x48, (byte)0x86, (byte)0xF7, (byte)0x0D, 0x01, 0x05, 0x0C };			//PKCS5 PBKDF2
    public static final byte[] AES_CBC_OID = { (byte)0x06, (byte)0x09, 0x60, (byte)0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x01, 0x16 };	//AES-CBC-192

    private byte[] encryptedContentDer		= null; // PKCS5 DER데이터 중1
    private byte[] ivDer						= null; // PKCS5 DER데이터 중2
    private byte[] saltDer					= null; // PKCS5 DER데이터 중3
    private byte[] iterationCountDer			= null; // PKCS5 DER데이터 중4
    private byte[] ciphertext				= null; //PKCS5 DER데이터 중 암호문(encryptedContent)
    private byte[] iv						= null; //PKCS5 DER데이터 중 IV
    private byte[] salt						= null;//PKCS5 DER데이터 중 SALT
    private byte[] iterationCountBytes		= null; // PKCS5 DER데이터 중 IterationCount byte배열
    private byte[] derivedKey				= null; // PKCS5 복호화 과정 중 유도된 키
    private int      keyLength;		///<키 길이
    private int      prfId;						///<PRF 알고리즘
    private int      iterationCount;	///<반복 횟수
    private int      kdfType;					///<KDF alg ex) KDF_PKBDF2
    private int      scheme;					///<PBES1, PBES2etc ex)SCHEME_PBES2

    /**
     * PBKDF2의 블록 함수 F (HmacSHA1 기반).
     * @param pwd 패스워드
     * @param salt SALT
     * @param iter 반복 횟수
     * @param ctr 블록 번호
     * @return 20바이트 블록
     */
    public byte[] KDF2_F(byte[] pwd, byte[] salt, int iter, int ctr)
    {
        byte[] tb = new byte[20];
        byte[] pb = new byte[salt.length + 4];

        byte[] ctrb = ByteBuffer.allocate(4).putInt(ctr).array();
        System.arraycopy(salt, 0, pb, 0, salt.length);
        System.arraycopy(ctrb, 0, pb, salt.length, ctrb.length);

        SKSystemHashMac mHmac = new SKSystemHashMac(SKSystemHashMac.HMAC_SHA1);
        byte[] tpb = mHmac.getHashMac(pwd, pb);
        System.arraycopy(tpb, 0, tb, 0, tpb.length);

        for( int idx = 1; idx < iter; idx++)
        {
            tpb = mHmac.getHashMac(pwd, tpb);

            for( int jdx = 0; jdx < 20; jdx++)
                tb[jdx] ^= tpb[jdx];
        }
        return(tb);
    }

    /**
     * PBKDF2 방식으로  유도키를 생성함
     * @param pwd 패스워드
     * @param size 유도할 키 길이
     * @return 유도된 키
     */
    public byte[] PBKDF2( byte[] pwd, int size)
    {
        byte[]				tb;
        byte[]				result = new byte[size];
        int	remainder = size;

        for( int idx = 0; remainder > 0; idx++)
        {
            tb = KDF2_F( pwd, salt, iterationCount, idx+1);

            if( remainder < 20 )
            {
                System.arraycopy(tb, 0, result, idx*20, remainder);
            }
            else
            {
                System.arraycopy(tb, 0, result, idx*20, tb.length);
            }
            remainder -= 20;
        }

        return(result);
    }

    /**
     * PKCS5 복호화
     * @param inData 패스워드
     * @return 복호화된 데이터
     */
    public byte[] decrypt(byte[] inData) {
        String cipherName;

        derivedKey = this.PBKDF2(inData, this.keyLength);

        if( keyLength == KEY_SIZE_128)
            cipherName = "AES/CBC/PKCS5Padding";
        else if( keyLength == KEY_SIZE_192)
            cipherName = "AES/CBC/PKCS5Padding";
        else
        {
            cipherName = null;
        }
        SKSystemCipher cipher = new SKSystemCipher(cipherName);
        cipher.setKey(derivedKey);
        cipher.setIV(this.iv);

        return cipher.decrypt(this.ciphertext);
    }

    /**
     * PKCS5 데이터를 파싱한다.
     * @param der PKCS5 DER 데이터
     * @return 0
     */
    public int parse(byte[] der)
    {
        byte[]	algID;
        byte[]	param;
        Vector    pbes2Params;
        Vector    seq = SKDERSequence.parse(der);

        algID	 					= (byte[])seq.get(0);
        encryptedContentDer = (byte[])seq.get(1);
        ciphertext			  		= SKDERBase.getValue(encryptedContentDer);

        seq = SKDERSequence.parse(algID);
        if( Arrays.equals((byte[])seq.get(0), PBES2_OID) )
        {
            scheme = SCHEME_PBES2;
        }
        else
        {
            scheme = SCHEME_PBES1;
        }

        param = (byte[])seq.get(1);
        seq = SKDERSequence.parse(param);
        pbes2Params = seq;

        param = (byte[])seq.get(0);
        seq = SKDERSequence.parse(param);
        if( Arrays.equals((byte[])seq.get(0), PBKDF2_OID) )
        {
            kdfType = KDF_PBKDF2;
        }
        else
        {
            kdfType = KDF_PLAIN;
        }

        param = (byte[])seq.get(1);
        seq = SKDERSequence.parse(param);

        saltDer = (byte[])seq.get(0);
        salt = SKDERBase.getValue(saltDer);

        iterationCountDer = (byte[])seq.get(1);
        iterationCountBytes = SKDERBase.getValue(iterationCountDer);
        iterationCount = 0;

        for( int idx = 0; idx < iterationCountBytes.length; idx++)
        {
            iterationCount <<= 8;
            iterationCount += (0xFF & iterationCountBytes[idx]);
        }

        // 암호화 스킴 파라미터
        param = (byte[])pbes2Params.get(1);
        seq = SKDERSequence.parse(param);

        if( Arrays.equals((byte[])seq.get(0), AES_CBC_OID) )
        {
            keyLength = KEY_SIZE_192;
        }
        else
        {
            keyLength = KEY_SIZE_128;
        }

        ivDer = (byte[])seq.get(1);
        iv = SKDERBase.getValue(ivDer);
        return(0);
    }
}
