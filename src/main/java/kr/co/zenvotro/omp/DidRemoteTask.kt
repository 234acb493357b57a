/*
 * Signs with the certificate manager on behalf of the page and hands the signature back. It parses
 * arg as JSON, waits for initializeMyPass, then calls SKCertManager.sign and branches on the
 * result code. On success the certificate is decoded and its fields logged, and the signature goes
 * to resultCertifyDID together with the CLNT_CNF_NO value read from arg. Code 1108 is only logged,
 * 1105 shows the certificate import dialog, and any other code shows a short toast.
 */
package kr.co.zenvotro.omp

import android.util.Log
import android.widget.Toast
import com.sendbird.syncmanager.utils.ComUtil
import com.dalronia.openpass.interfacelib.SKCallback
import com.dalronia.openpass.interfacelib.SKCertManager
import com.dalronia.openpass.sksystemcrypto.SKSystemCertInfo
import com.dalronia.openpass.sksystemcrypto.SKUtil
import kr.co.zenvotro.omp.view.ViewUtils
import org.json.JSONObject

/**
 * DID (Decentralized ID)를 사용하기 위한 원격 작업을 수행하는 클래스입니다.
 *
 * @property arg 원격 작업에 사용되는 인자
 * @property webFragment 작업 결과를 처리하기 위한 WebFragment 객체
 */
class DidRemoteTask(
    private val arg: String,
    private val webFragment: WebFragment
) : Runnable {
    override fun run() {
        // The JSON is parsed before initializeMyPass, so a malformed arg throws here from run and
        // no signing starts; a missing CLNT_CNF_NO key throws later, inside the success branch.
        val certData = JSONObject(arg)

        // Signing starts only after initializeMyPass invokes this block.
        webFragment.initializeMyPass {
            Log.d(WebFragment::class.java.simpleName, "SKCertManager.sign invoke")
            // The outcome arrives in the SignCallback. Of its parameters only the result code,
            // error text, signature data and base64 certificate are read; the first int and the
            // trailing boolean are ignored.
            SKCertManager.sign(
                109,
                null,
                "ServerRandom".toByteArray(),
                10,
                false,
                ComUtil.getPolicyMode(),
                null,
                SKCallback.SignCallback { _: Int, result: Int, errorString: String?, binSignData: String?, b64Certificate: String?, _: Boolean ->
                Log.d(RegistActivity::class.java.simpleName, "SKCertManager.sign result : $result")

                when (result) {
                    0 -> {
                        // The base64 certificate is converted to binary and parsed. The parsed
                        // certInfo is used only for the debug logs below, and none of its fields
                        // reach resultCertifyDID.
                        val certInfo = SKSystemCertInfo(SKUtil.b642bin(b64Certificate))

                        Log.d(RegistActivity::class.java.simpleName, "certInfo.subjectDN : ${certInfo.subjectDN}")
                        Log.d(RegistActivity::class.java.simpleName, "certInfo.issuerDN : ${certInfo.issuerDN}")
                        Log.d(RegistActivity::class.java.simpleName, "certInfo.b64PublicKeyInfo : ${certInfo.b64PublicKeyInfo}")
                        Log.d(RegistActivity::class.java.simpleName, "certInfo.serialNumber : ${certInfo.serialNumber}")
                        Log.d(RegistActivity::class.java.simpleName, "certInfo.certPolicyIdString : ${certInfo.certPolicyIdString}")
                        Log.d(RegistActivity::class.java.simpleName, "certInfo.issuerName : ${certInfo.issuerName}")
                        Log.d(RegistActivity::class.java.simpleName, "certInfo.signAlgorithmOidString : ${certInfo.signAlgorithmOidString}")
                        Log.d(RegistActivity::class.java.simpleName, "certInfo.signAlgorithmName : ${certInfo.signAlgorithmName}")
                        Log.d(RegistActivity::class.java.simpleName, "certInfo.subjectCommonName : ${certInfo.subjectCommonName}")
                        Log.d(RegistActivity::class.java.simpleName, "certInfo.version : ${certInfo.version}")
                        Log.d(RegistActivity::class.java.simpleName, "certInfo.subjectDN : ${certInfo.subjectDN}")

                        // binSignData must be non-null when result is 0, or this throws inside the
                        // callback. resultCertifyDID hands the outcome to the page.
                        webFragment.resultCertifyDID("4", binSignData!!, certData.getString("CLNT_CNF_NO"), DidRemoteCallback)
                    }

                    // Nothing is shown to the user and webFragment is not called here, so the page
                    // gets no result for this code.
                    1108 -> {
                        Log.e(RegistActivity::class.java.simpleName, "RESULT_CODE_ERROR_SESSION_EXPIRED")
                    }

                    // Dismissing goes to DidRemoteDismiss, while confirming opens the
                    // MyPass page.
                    1105 -> {
                        // 인증서 가져오기 안내 다이얼로그를 표시합니다.
                        ViewUtils.alertCertImportDialog(webFragment.lifecycleActivity!!,
                            DidRemoteDismiss,
                            {
                                // MyPass 페이지 호출
                                SKCertManager.callMyPassPage(111, ComUtil.getPolicyMode(), null, SKCallback.MessageCallback { _, _, _ -> })
                            }
                        )
                    }

                    else -> {
                        // Example: result 2001 with errorString "x" shows the text
                        // "[SKCertManager.sign()] ERR(2001", a line break, then "x)". The !!
                        // throws if the fragment has no activity when the callback runs.
                        Toast.makeText(
                            webFragment.lifecycleActivity!!.applicationContext, "[SKCertManager.sign()] ERR(" + result + "\n" + errorString + ")", Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            })
        }
    }
}
