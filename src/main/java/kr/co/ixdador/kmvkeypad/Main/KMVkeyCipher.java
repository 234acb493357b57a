/*
 * Wraps the native KMVkeyJni calls used to encrypt keypad input and keeps the per-session strings
 * those calls produce. Each keystroke is encrypted and appended to an internal buffer, a backspace
 * cuts one trailing 32-character block, and the clear, cleanup and final methods reset the buffers
 * between sessions. An incoming encrypted string is split into a fixed-width header, a hex key
 * length and a data part before native decryption. Native status and lengths travel in a
 * two-element int array passed to each call.
 */
package kr.co.ixdador.kmvkeypad.Main;

import java.security.SecureRandom;

import kr.co.ixdador.kmvkeypad.KMVkeyJni;

public class KMVkeyCipher {

    private byte[] msymkey;

    private String mkmvE2EEncStr = "";
    public String mSubmitData = "";
    public String mPentaSubmitData = "";
    public String mPlainData = "";

    private KMVkeyJni kmvkeyjni;

    private static final int mError_101 = -101;
    private static final int mError_102 = -102;

    private static final int mError_201 = -201;

    private static final int mError_301 = -301;

    private static final int mError_401 = -401;

    private static final int mError_501 = -501;

    private static final int mError_601 = -601;
    private static final int mError_602 = -602;
    private static final int mError_603 = -603;

    private static final int mError_701 = -701;

    private static final int mError_811 = -811;
    private static final int mError_812 = -812;
    private static final int mError_813 = -813;

    private static final int mError_821 = -821;

    private static final int mError_831 = -831;

    private static final int mError_832 = -832;


    /**
     * Each instance creates its own native wrapper, because the field is always null at this
     * point.
     */
    public KMVkeyCipher() {
        if (kmvkeyjni == null) {
            kmvkeyjni = new KMVkeyJni();
        }
    }

    /**
     * Needs at least 584 characters, or substring throws. The first 584 are the header, characters
     * 4 to 7 are parsed as a hex key length, and the rest is the data; for example, a length field
     * of 0100 gives 256.
     */
    public String KMVGetDecString(String getDecStr) {

        String keyExportStr = "";
        int keyLen = 0;

        keyExportStr = KMVParseE2EHeader(getDecStr);
        keyLen = KMVParseKeyLen(getDecStr);


        String e2edata = null;
        e2edata = KMVParseE2EData(getDecStr); //enc_data 부분

        return KMVGetE2EDecStr(keyExportStr, keyLen, e2edata);
    }

    /**
     * Leaves mPentaSubmitData untouched. KMVkeyCleanUp clears only the buffer and plain text, and
     * KMVkeyFinal clears the same three strings as this method before the native final step.
     */
    public void KMVSetEmptyData() {
        mkmvE2EEncStr = "";
        mSubmitData = "";
        mPlainData = "";
    }

    public int KMVParseKeyLen(String fromDataStr) {
        String length = fromDataStr.substring(4, 8);
        return Integer.parseInt(length, 16);
    }

    public String KMVParseE2EHeader(String fromDataStr) {
        return fromDataStr.substring(0, 584);
    }

    public String KMVParseE2EData(String fromDataStr) {
        return fromDataStr.substring(584);
    }

    public int KMVInputComp(String decStr, String seedKey, String input) {
        return kmvkeyjni.KcInputComp(decStr, seedKey, input);
    }

    public void KMVkeyCleanUp() {
        this.mkmvE2EEncStr = "";
        this.mPlainData = "";

    }

    public String KMVGetE2EDecStr(String keyExportStr, int keyLen, String e2eStr) {
        int ret[] = new int[2];
        ret[0] = keyLen;
        return kmvkeyjni.kcE2EDec(keyExportStr, ret, e2eStr);
    }

    public int KMVkeyKcryptoInit() {
        return kmvkeyjni.KcInit();
    }

    /**
     * When the native generator returns -401, falls back to SecureRandom for a value from 0 to
     * len-1; len must then be positive or nextInt throws.
     */
    public int KMVkeyKcaRandom(int len) {
        int ret = kmvkeyjni.KcRandom(len);

        switch (ret) {
            case mError_401: {
                SecureRandom random = new SecureRandom();
                ret = random.nextInt(len);
                break;
            }
        }
        return ret;
    }

    // E2E방식 공개키 생성
    public int KMVkeyKcaSKgen() {
        return kmvkeyjni.KcSKgen();
    }

    // E2E 공개키 암호화 함수
    public String KMVkeyKeyEnc(String keyStr) {
        int ret[] = new int[2];
        return kmvkeyjni.kcKeyEnc(ret, keyStr);
    }

    /**
     * Encrypts the decimal text of length, for example 6 becomes "6".
     */
    public String KMVkeyKeyEncEx(int length) {

        int ret[] = new int[2];
        String mkeystr = Integer.toString(length);
        return kmvkeyjni.kcKeyEnc(ret, mkeystr);
    }

    // E2E 입력암호화 함수(문자)
    public boolean KMVkeyE2EEncStr(String inStr) {
        // Appends to the buffer only when ret[1] is non-negative and the result is non-empty; a
        // negative status returns false before the length check.
        int ret[] = new int[2];

        String inEnc = kmvkeyjni.KcInputEnc(ret, inStr);
        if (ret[1] < 0) {
            return false;
        }

        boolean result = false;
        if (inEnc.length() <= 0) {
            result = false;

        } else {
            result = true;

            // 암호화된 데이터 저장
            this.mkmvE2EEncStr = this.mkmvE2EEncStr + inEnc;
        }
        return result;
    }

    // E2E 마지막 처리 함수
    public int KMVkeyFinal() {
        this.mkmvE2EEncStr = "";
        this.mSubmitData = "";
        this.mPlainData = "";
        return kmvkeyjni.kcFinal();
    }

    public String KMVkeyGetE2EHeader(int klen, String strSSum) {
        int ret[] = new int[2];
        ret[0] = klen;
        return kmvkeyjni.KcGetE2EHeader(ret, strSSum);
    }

    /**
     * Makes the same native call as KMVkeyE2EEncStr but returns the result without touching the
     * buffer, or null when ret[1] is negative.
     */
    public String KMVgetE2EEncStr(String inStr) {

        String e2eencStr = null;
        int[] ret = new int[2];
        e2eencStr = kmvkeyjni.KcInputEnc(ret, inStr);

        if (ret[1] < 0) {
            e2eencStr = null;
        }

        return e2eencStr;
    }

    // E2E 입력암호화 내부 데이터 모두 리턴.
    public String KMVkeyGetInputEncData() {
        return this.mkmvE2EEncStr;
    }

    // 마지막 32자리 암호화 블록 삭제
    public void KMVkeyDelE2EStr() {

        // Drops one 32-character block from the end, for example 96 characters become 64. Lengths
        // 0 and 32 both leave an empty buffer; any other length must exceed 32.
        String tempstr = "";
        int len = 0;
        len = this.mkmvE2EEncStr.length();

        if (len == 0) {

            this.mkmvE2EEncStr = tempstr;

        } else if (len == 32) {

            this.mkmvE2EEncStr = tempstr;

        } else {
            tempstr = this.mkmvE2EEncStr;

            String result;
            result = tempstr.substring(0, len - 32);
            this.mkmvE2EEncStr = result;

        }
    }

    public String KMVGetSubmitData() {
        return mSubmitData;
    }

    public String KMVGetPentaSubmitData() {
        return mPentaSubmitData;
    }

    public String KMVGetPlainData() {
        return mPlainData;
    }

    public void KMVSetPlainData(String plainData) {
        mPlainData = plainData;
    }

    public void KMVSetSubmitData(String submitData) {
        mSubmitData = submitData;
    }
}
