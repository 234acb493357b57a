/*
 * Defines a closed set of result codes with display messages. The code is stored as given and is
 * uppercased with the default locale on each read.
 */
package kr.co.zenvotro.omp.v2.certificate

import java.util.Locale

sealed class KSResConstants(code: String, val message: String) {
    val code: String = code
        get() = field.uppercase(Locale.getDefault())

    object SUCCESS_IMPORT1 : KSResConstants("SC200", "인증서 가져오기 키 생성 성공")

    object SUCCESS_IMPORT2 : KSResConstants("SC201", "인증서 가져오기 성공")

    object SUCCESS_EXPORT : KSResConstants("SC202", "인증서 내보내기 성공")

    object ERROR_CONNECTION : KSResConstants("NT300", "S")
}
