/*
 * Uses the same signing flow as OpenPassRemoteLTask, but passes 109 as the first sign argument and
 * "4" as the resultCertify type. The argument JSON is kept as certData, and on success its
 * CLNT_CNF_NO value becomes resultCertify's third argument. The returned DN, public key, name and
 * expiry date go to the fragment's evaluateJavascript as a JSON string under "getOpenPassData".
 * Code 1105 shows an import dialog, 1108 is logged at debug level, and other codes show a toast.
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
 * arg must be a JSON object string with a CLNT_CNF_NO entry, and fragment must still have a
 * lifecycleActivity when a dialog or toast branch runs.
 */
class OpenPassRemoteTask(private val arg:String, private val fragment: WebFragment):Runnable{

    override fun run() {
        // A malformed arg throws here, before any signing starts. A missing CLNT_CNF_NO key,
        // though, is only found by getString after a successful sign, where it throws inside the
        // callback.
        val certData = JSONObject(arg)
        // Signing starts only when initializeMyPass invokes this lambda.
        fragment.initializeMyPass{
            Log.d(WebFragment::class.simpleName, "SKCertManager.sign invoke")
            SKCertManager.sign(
                109,
                null,
                "ServerRandom".toByteArray(Charsets.UTF_8),
                10,
                false,
                ComUtil.getPolicyMode(),
                null,
                SKCallback.SignCallback { signType, resultCode, resultMessage, b64SignedData, b64CertificationPath, _ ->
                run {
                    Log.d(LoginActivity::class.simpleName, "SKCertManager.sign result : $resultCode")
                    if (resultCode == 0) {
                        // The base64 certification path is decoded to bytes to build the cert
                        // info, whose fields are used only for the debug logs below.
                        val certInfo = SKSystemCertInfo(SKUtil.b642bin(b64CertificationPath))
                        Log.d(LoginActivity::class.simpleName, "certInfo.subjectDN : ${certInfo.subjectDN}")
                        Log.d(LoginActivity::class.simpleName, "certInfo.issuerDN : ${certInfo.issuerDN}")
                        Log.d(
                            LoginActivity::class.simpleName,
                            "certInfo.b64PublicKeyInfo : ${certInfo.b64PublicKeyInfo}"
                        )
                        Log.d(LoginActivity::class.simpleName, "certInfo.serialNumber : ${certInfo.serialNumber}")
                        Log.d(
                            LoginActivity::class.simpleName,
                            "certInfo.certPolicyIdString : ${certInfo.certPolicyIdString}"
                        )
                        Log.d(LoginActivity::class.simpleName, "certInfo.issuerName : ${certInfo.issuerName}")
                        Log.d(
                            LoginActivity::class.simpleName, "certInfo.signAlgorithmOidString : ${certInfo.signAlgorithmOidString}"
                        )
                        Log.d(
                            LoginActivity::class.simpleName, "certInfo.signAlgorithmName : ${certInfo.signAlgorithmName}"
                        )
                        Log.d(
                            LoginActivity::class.simpleName, "certInfo.subjectCommonName : ${certInfo.subjectCommonName}"
                        )
                        Log.d(LoginActivity::class.simpleName, "certInfo.version : ${certInfo.version}")
                        Log.d(LoginActivity::class.simpleName, "certInfo.subjectDN : ${certInfo.subjectDN}")

                        // certData is read only in this success branch. rCode and signature from
                        // the reply are unused, and the other four values are serialized for the
                        // page.
                        fragment.resultCertify("4", b64SignedData, certData.getString("CLNT_CNF_NO")) { rCode: String?, dn: String, signature: String, publicKey: String, name: String, xpirDate: String ->
                            val msg = JSONObject()
                                .put("DN", dn)
                                .put("PUBLIC_KEY", publicKey)
                                .put("NAME", name)
                                .put("XPIR_DATE", xpirDate)
                                .toString()

                            fragment.evaluateJavascript("getOpenPassData", msg)
                        }
                    } else if (resultCode == 1105) {
                        // The first dialog action is empty. The second opens the pass page with
                        // request 111 and ignores that call's result.
                        ViewUtils.alertCertImportDialog(
                            fragment.lifecycleActivity!!, {
                            },
                            {
                                SKCertManager.callMyPassPage(111, ComUtil.getPolicyMode(), null, SKCallback.MessageCallback { _, _, _ -> })
                            })

                    } else if (resultCode == 1108) {
                        // No toast or dialog is shown for this code. It only leaves a debug log
                        // entry.
                        Log.d(LoginActivity::class.simpleName, "RESULT_CODE_ERROR_SESSION_EXPIRED")
                    } else {
                        // All codes other than 0, 1105 and 1108 land here and show the code and
                        // message on two lines in a short toast.
                        Toast.makeText(
                            fragment.lifecycleActivity!!.applicationContext,
                            "[SKCertManager.sign()] ERR($resultCode\n$resultMessage)",
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                }
            })
        }
    }
}
