/*
 * Last step of the DID chain: it hands the page's getOpenPassData one JSON string with the
 * pairwise DID (as DN), the public key, the name and the expiry date.
 */
package kr.co.zenvotro.omp

import org.json.JSONObject

internal class ResultCertifyDidNameAction(
        private val fragment: WebFragment,
        private val pairwise: String,
        private val publicKey: String
) : (String, String) -> Unit {
        override fun invoke(name: String, xpirDate: String) {
            fragment.evaluateJavascript("getOpenPassData", JSONObject().put("DN", pairwise).put("PUBLIC_KEY", publicKey).put("NAME", name).put("XPIR_DATE", xpirDate).toString())
        }
    }
