/* Stand-in for the secure keypad's native library (libKCALib; libkca86 is built empty beside it):
 * binds the nine native methods of kr.co.ixdador.kmvkeypad.KMVkeyJni and hands each call to the
 * static method of the same name in stubs.kca.Kca (stubs/src/main/java), found through the class
 * loader of KMVkeyJni. Built by the pom with the machine's gcc for the machine it runs on. */
#include <jni.h>

#define KMV(name) Java_kr_co_ixdador_kmvkeypad_KMVkeyJni_##name

static jmethodID kca(JNIEnv *env, jclass *cls, const char *name, const char *sig) {
    *cls = (*env)->FindClass(env, "stubs/kca/Kca");
    return *cls ? (*env)->GetStaticMethodID(env, *cls, name, sig) : NULL;
}

#define CALL_INT(name, sig, ...) { jclass c; jmethodID m = kca(env, &c, #name, sig); \
    return m ? (*env)->CallStaticIntMethod(env, c, m, ##__VA_ARGS__) : -1; }
#define CALL_STR(name, sig, ...) { jclass c; jmethodID m = kca(env, &c, #name, sig); \
    return m ? (jstring) (*env)->CallStaticObjectMethod(env, c, m, ##__VA_ARGS__) : NULL; }

JNIEXPORT jint JNICALL KMV(KcaInit)(JNIEnv *env, jobject self) CALL_INT(KcaInit, "()I")
JNIEXPORT jint JNICALL KMV(KcaFinal)(JNIEnv *env, jobject self) CALL_INT(KcaFinal, "()I")
JNIEXPORT jint JNICALL KMV(KcaSKgen)(JNIEnv *env, jobject self) CALL_INT(KcaSKgen, "()I")
JNIEXPORT jint JNICALL KMV(KcaRandom)(JNIEnv *env, jobject self) CALL_INT(KcaRandom, "()I")

JNIEXPORT jint JNICALL KMV(KcaInputComp)(JNIEnv *env, jobject self, jstring a, jstring b, jstring c3)
    CALL_INT(KcaInputComp, "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)I", a, b, c3)

JNIEXPORT jstring JNICALL KMV(KcaInputHeader)(JNIEnv *env, jobject self, jintArray pk, jstring ct)
    CALL_STR(KcaInputHeader, "([ILjava/lang/String;)Ljava/lang/String;", pk, ct)

JNIEXPORT jstring JNICALL KMV(KcaInputDec)(JNIEnv *env, jobject self, jstring head, jintArray k, jstring msg)
    CALL_STR(KcaInputDec, "(Ljava/lang/String;[ILjava/lang/String;)Ljava/lang/String;", head, k, msg)

JNIEXPORT jstring JNICALL KMV(KcaInputEnc)(JNIEnv *env, jobject self, jintArray k, jstring input)
    CALL_STR(KcaInputEnc, "([ILjava/lang/String;)Ljava/lang/String;", k, input)

JNIEXPORT jstring JNICALL KMV(KcaPadEnc)(JNIEnv *env, jobject self, jintArray k, jstring input)
    CALL_STR(KcaPadEnc, "([ILjava/lang/String;)Ljava/lang/String;", k, input)
