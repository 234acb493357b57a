/*
 * Both encrypt and decrypt reach the key through getOrCreateKey, so either call may create it. One
 * alias serves both directions because the key is made for both purposes, and text from encrypt
 * decrypts only under the alias it was encrypted with.
 */
package kr.co.zenvotro.omp.keystore

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

private const val ANDROID_KEY_STORE = "AndroidKeyStore"
private const val TRANSFORMATION = "AES/GCM/NoPadding"
/**
 * decrypt takes this many leading bytes as the IV, so it must equal the length of the cipher.iv
 * that encrypt writes in front.
 */
private const val IV_SIZE = 12

/**
 * AES-GCM with a key kept in the AndroidKeyStore under the given alias (made on first use).
 * The text is Base64 of IV followed by the ciphertext.
 */
object EncryptionUtils {
    fun encrypt(context: Context, plain: String, alias: String): String {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, getOrCreateKey(alias))
        // The cipher picks a fresh IV on init, which is prepended so decrypt can find it. doFinal
        // appends the GCM tag, so "hello" gives 12 + 5 + 16 = 33 bytes, or 44 Base64 characters.
        return Base64.encodeToString(cipher.iv + cipher.doFinal(plain.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    fun decrypt(context: Context, encrypted: String, alias: String): String {
        val data = Base64.decode(encrypted, Base64.NO_WRAP)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // The IV is the first IV_SIZE bytes and the rest is ciphertext plus tag. A different alias
        // or altered text makes doFinal throw AEADBadTagException.
        cipher.init(Cipher.DECRYPT_MODE, getOrCreateKey(alias), GCMParameterSpec(128, data, 0, IV_SIZE))
        return String(cipher.doFinal(data, IV_SIZE, data.size - IV_SIZE), Charsets.UTF_8)
    }

    private fun getOrCreateKey(alias: String): SecretKey {
        val keyStore = KeyStore.getInstance(ANDROID_KEY_STORE).apply { load(null) }
        (keyStore.getKey(alias, null) as SecretKey?)?.let { return it }
        // With no key under the alias yet, one is generated for GCM without padding, matching
        // TRANSFORMATION.
        return KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE).run {
            init(KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build())
            generateKey()
        }
    }
}
