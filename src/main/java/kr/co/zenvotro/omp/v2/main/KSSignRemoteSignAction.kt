/*
 * Signs with the fragment's certificate view model, then has the backend check that signature
 * through resultCertify. The certificate's DN, public key, name, expiry and signature then go as
 * one JSON object to the page's getOpenPassData function. If signing fails, its message shows as
 * an alert.
 */
package kr.co.zenvotro.omp.v2.main

import kr.co.zenvotro.omp.v2.util.showAlert
import org.json.JSONObject

class KSSignRemoteSignAction(private val webFragment: WebV2Fragment, private val opCode: String, private val cntlCnfNo: String) : () -> Unit {
    override fun invoke() {
        webFragment.certSignViewModel.sign("ServerRandom", opCode) { success, message, jwt ->
            if (success) {
                webFragment.resultCertify(opCode, jwt!!, cntlCnfNo) { resultCode, dn, signature, publicKey, name, xpirDate ->
                    webFragment.evaluateJavascript("getOpenPassData", JSONObject().put("DN", dn).put("PUBLIC_KEY", publicKey).put("NAME", name).put("XPIR_DATE", xpirDate).put("SIGN_DATA", signature).toString())
                }
            } else {
                showAlert(webFragment.requireActivity(), message)
            }
        }
    }


}
