/*
 * Loads two native libraries when the class is first initialized and exposes wrappers that forward
 * one to one to native methods. KcRandom alone reworks the result, scaling the native value into a
 * range set by its argument. Callers work only through the Kc/kc methods, though the native
 * declarations are public too.
 */
package kr.co.ixdador.kmvkeypad;

//컴파일된 C,JAVA 라이브러리 로딩
public class KMVkeyJni {

    static {
		// If either library cannot be found, class initialization fails with UnsatisfiedLinkError,
		// and every method of this class becomes unusable.
		System.loadLibrary("kca86");
        System.loadLibrary("KCALib");
    }

    public int KcInit() {
        return KcaInit();
    }

    public String KcGetE2EHeader(int[] skSessionKeyCT, String type) {
        return KcaInputHeader(skSessionKeyCT, type);
    }

    public String KcInputEnc(int[] key, String plainText) {
        return KcaInputEnc(key, plainText);
    }

    /**
     * Forwards to KcaPadEnc, not KcaInputEnc; the two differ only in which native routine handles
     * the key and text.
     */
    public String kcKeyEnc(int[] key, String plainText) {
        return KcaPadEnc(key, plainText);
    }

    public String kcE2EDec(String ctSessionKeyCT, int[] key, String cipherText) {
        return KcaInputDec(ctSessionKeyCT, key, cipherText);
    }

    public int KcSKgen() {
        return KcaSKgen();
    }

    public int KcRandom(int option) {
        int ret = KcaRandom();
        // Maps the native value onto 0..option-1, so option must not be zero. Example: ret 200
        // gives 20000/255 = 78, and 78 % 10 = 8. A negative error code is passed on unchanged.
        return ret < 0 ? ret : (ret * 100 / 255) % option;
    }

    public int KcInputComp(String encKey, String encInput, String msg) {
        return KcaInputComp(encKey, encInput, msg);
    }

    public int kcFinal() {
        return KcaFinal();
    }


    /**
     * Under JNI naming, each native method binds to an exported symbol built from this package,
     * class and method name, so renaming or moving the class breaks the binding.
     */
    public native int KcaInit();

    public native int KcaFinal();

    public native int KcaSKgen();

    public native int KcaRandom();
    
    public native int KcaInputComp(String encKey, String encInput, String msg);

    public native String KcaInputHeader(int[] pk, String ct);

    public native String KcaInputDec(String e2ecipher, int[] key, String srcMsg);

    public native String KcaInputEnc(int[] sha256Key, String input);

    public native String KcaPadEnc(int[] maskKey, String input);

}
