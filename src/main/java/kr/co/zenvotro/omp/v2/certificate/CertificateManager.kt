/*
 * Wraps a certificate library in one app-wide instance whose constructor initializes the library
 * and records the outcome in isInitialized. Most operations check that flag first and return zero,
 * an empty list or a failure result with a user-facing message. Callers put the chosen certificate
 * in selectedCert and its password in selectedPwd. checkPwd, deleteCert, exportCert and sign all
 * read that shared selection, and resetSelected clears it. Import and export run on the IO
 * dispatcher through a relay protocol object, and its Hashtable replies are judged by their code
 * entry.
 */
package kr.co.zenvotro.omp.v2.certificate

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import com.lumensoft.icrp.KSICRProtocol
import com.lumensoft.ks.KSBase64
import com.lumensoft.ks.KSCertificate
import com.lumensoft.ks.KSCertificateLoader
import com.lumensoft.ks.KSCertificateManager
import com.lumensoft.ks.KSSign
import com.dalronia.securedata.SecureData
import java.io.IOException
import java.util.Hashtable
import kr.co.zenvotro.omp.v2.certificate.util.SingletonHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The constructor is private, so instances come only from the holder that the companion extends.
 */
class CertificateManager private constructor(context: Context) {

    /**
     * Keeping the application context means the long-lived singleton never holds on to an Activity
     * passed in by a caller.
     */
    private val appContext = context.applicationContext

    private var isInitialized = false

    var selectedCert: KSCertificate? = null
    var selectedPwd: String? = null

    init {
        // The context overload is tried first, and only -3700 counts as success there. Any other
        // code falls through to the no-argument overload.
        val rc = KSCertificateManager.libInitialize(appContext)
        when (rc) {
            -3700 -> {
                isInitialized = true
            }
            else -> {
                // On the fallback only -3701 counts as success. Any other code leaves
                // isInitialized false, and the guarded methods then report the initialization
                // failure.
                val rc2 = KSCertificateManager.libInitialize()
                when(rc2) {
                    -3701 -> {
                        isInitialized = true
                    }
                    else -> {
                        isInitialized = false
                    }
                }
            }
        }
    }

    fun initPermission(requestPermissionLauncher: ActivityResultLauncher<String>) {
        // On Q and later the method returns without checking or requesting the storage permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return
        }

        if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

//////////////////// 인증서 보유/삭제 ////////////////////

    fun getCount(): Int {
        if (!isInitialized) {
            return 0
        }

        // The list is reloaded from the library on every call, so the count is never cached.
        return KSCertificateLoader.getUserCertificateList(appContext).size
    }

    fun getCertList(): Iterable<KSCertificate> {
        if (!isInitialized) {
            return emptyList()
        }

        val certList = KSCertificateLoader.getUserCertificateList(appContext)

        return if (certList.isEmpty()) { emptyList() } else { certList }
    }

    fun deleteCert(): Pair<Boolean, String> {
        if (!isInitialized) {
            return false to "Cert Manager 초기화 실패"
        }

        // A local copy of the mutable property allows a smart cast to non-null.
        val selectedCert = selectedCert ?: return (false to "인증서가 선택되지 않았습니다")

        // Only a return value of 0 is treated as a successful delete.
        return if (KSCertificateManager.deleteCert(selectedCert) == 0) {
            true to "인증서를 삭제했습니다"
        } else {
            false to "인증서를 삭제가 실패하였습니다"
        }
    }

    fun saveCert(certByte: ByteArray, keyByte: ByteArray): Pair<Boolean, String> {
        if (!isInitialized) {
            return false to "Cert Manager 초기화 실패"
        }

        // Only IOException is turned into a failure result; any other exception reaches the
        // caller.
        return try {
            if (KSCertificateManager.saveCertAndKey(certByte, keyByte, appContext)) {
                true to "인증서를 저장했습니다"
            } else {
                false to "인증서 저장이 실패하였습니다"
            }
        } catch (e: IOException) {
            false to (e.localizedMessage ?: "알 수 없는 오류 발생")
        }
    }

//////////////////// 인증서 가져오기/내보내기 ////////////////////

    suspend fun generateImportNumber(icrp: KSICRProtocol): Triple<Boolean, String?, String> {
        if (!isInitialized) {
            return Triple(false, null, "Cert Manager 초기화 실패")
        }

        return withContext(Dispatchers.IO) {
            val hash = icrp.import1()

            if (isSuccess(hash)) {
                // This cast assumes that a successful reply carries the random number as a String.
                val rand = hash[ICRP_RES_RANDOM_NO_KEY] as String
                Triple(true, rand, "인증번호 생성 완료")
            } else {
                val errMsg = getErrorMessage(hash)
                Triple(false, null, errMsg)
            }
        }
    }

    /**
     * The certificate and key bytes are handed back to the caller and not stored; they match the
     * two arguments of saveCert.
     */
    suspend fun importCert(icrp: KSICRProtocol): Triple<Boolean, Pair<ByteArray?, ByteArray?>?, String> {
        if (!isInitialized) {
            return Triple(false, null, "Cert Manager 초기화 실패")
        }

        return withContext(Dispatchers.IO) {
            val hash = icrp.import2()

            if (isSuccess(hash)) {
                val cert = hash[ICRP_RES_CERT_KEY] as ByteArray
                val key = hash[ICRP_RES_KEY_KEY] as ByteArray

                Triple(true, cert to key, "인증서를 가져왔습니다")
            } else {
                val errMsg = getErrorMessage(hash)
                Triple(false, null, errMsg)
            }
        }
    }

    suspend fun exportCert(icrp: KSICRProtocol, userNum: String): Pair<Boolean, String> {
        // The length must be exactly 12, so an 11-character number fails before any protocol call.
        if (userNum.length != 12) {
            return false to "인증번호는 총 12글자 입니다"
        }
        if (selectedCert == null) {
            return false to "인증서가 선택되지 않았습니다"
        }

        return withContext(Dispatchers.IO) {
            val hash = icrp.export1(selectedCert!!.certByteArray, selectedCert!!.keyByteArray, userNum)

            if (isSuccess(hash)) {
                true to "인증서를 내보냈습니다"
            } else {
                val errMsg = getErrorMessage(hash)
                false to errMsg
            }
        }
    }

//////////////////// 서명 ////////////////////

    fun checkPwd(certPwd: String): Pair<Boolean, String> {
        if (!isInitialized) {
            return false to "Cert Manager 초기화 실패"
        }

        // A null selectedCert skips the block and yields the not-selected message. Any Throwable
        // from the library becomes a failure message.
        return selectedCert?.let { cert ->
            try {
                // Kotlin's toByteArray encodes the password as UTF-8.
                val pwdBytes = certPwd.toByteArray()
                val pwdData = SecureData(pwdBytes)

                if (KSCertificateManager.checkPwd(cert, pwdData)) {
                    true to "인증서 확인 완료"
                } else {
                    false to "인증서 비밀번호가 맞지 않습니다"
                }
            } catch (t: Throwable) {
                false to (t.localizedMessage ?: "알 수 없는 오류 발생")
            }
        } ?: (false to "인증서가 선택되지 않았습니다")
    }

    /**
     * Unlike the other methods, the message comes second here and the signature third.
     */
    suspend fun sign(signSrc: String, opCode: String): Triple<Boolean, String, String?> {
        if (selectedCert == null) return Triple(false, "인증서가 선택되지 않았습니다", null)
        if (selectedPwd.isNullOrEmpty()) return Triple(false, "인증서 비밀번호가 입력되지 않았습니다", null)

        // Only opCode "1" returns the bare Base64 signature. Every other value, including an empty
        // one, takes the path with the subject DN and the random value.
        if (opCode == "1") {
            return withContext(Dispatchers.IO) {
                try {
                    val cert = selectedCert!!
                    val signMethod = KSSign.zenvotroSign(cert, signSrc.toByteArray(), SecureData(selectedPwd!!.toByteArray()))
                    var signed = String(KSBase64.encode(signMethod))
                    Triple(true, "서명 완료", signed)
                } catch (t: Throwable) {
                    Triple(false, t.localizedMessage ?: "알 수 없는 오류 발생", null)
                }
            }
        }

        return withContext(Dispatchers.IO) {
            try {
                val cert = selectedCert!!
                val signMethod = KSSign.zenvotroSign(cert, signSrc.toByteArray(), SecureData(selectedPwd!!.toByteArray()))
                var signed = String(KSBase64.encode(signMethod))

                // The random value comes from the same certificate and password and is
                // Base64-encoded like the signature.
                val random = KSCertificateManager.getRandom(cert, SecureData(selectedPwd!!.toByteArray()))
                val randomStr = String(KSBase64.encode(random))

                // The backslashes make the dollar signs literal. For a DN D, signature S and
                // random R the result is "$dn=D$data=S$r=R".
                signed = "\$dn=" + cert.subjectDn + "\$data=" + signed + "\$r=" + randomStr
                Triple(true, "서명 완료", signed)
            } catch (t: Throwable) {
                Triple(false, t.localizedMessage ?: "알 수 없는 오류 발생", null)
            }
        }
    }

    /**
     * After this, checkPwd, deleteCert, exportCert and sign fail with the not-selected message
     * until a new selection is made.
     */
    fun resetSelected() {
        selectedCert = null
        selectedPwd = null
    }

//////////////////// Util Helper ////////////////////
    private fun isSuccess(result: Hashtable<String, Any>): Boolean {
        // The code entry must be a String. The check uses contains, so the prefix can match
        // anywhere in the code and not only at its start.
        val code = result[ICRP_RES_CODE_KEY] as String
        return code.contains(ICRP_RES_SUCCESS_PREFIX)
    }

    private fun getErrorMessage(result: Hashtable<String, Any>): String {
        // Falls back from the message to the code and then to a generic text. Whichever value is
        // chosen is cast to String.
        return (result[ICRP_RES_MSG_KEY] ?: result[ICRP_RES_CODE_KEY] ?: "알 수 없는 오류 발생") as String
    }

    companion object : SingletonHolder<CertificateManager, Context>(::CertificateManager) {
        /**
         * These public constants are not read anywhere inside this class.
         */
        const val ICRP_SERVER_ADDR: String = "certrelay.dalronia.com"
        const val ICRP_SERVER_PORT: Int = 10500

        /**
         * These are the keys read from the protocol's reply Hashtables.
         */
        private const val ICRP_RES_CODE_KEY = "CODE"
        private const val ICRP_RES_MSG_KEY = "MESSAGE"
        private const val ICRP_RES_RANDOM_NO_KEY = "RANDOMNUMBER"
        private const val ICRP_RES_CERT_KEY = "CERT"
        private const val ICRP_RES_KEY_KEY = "KEY"

        private const val ICRP_RES_SUCCESS_PREFIX = "SC"
    }
}
