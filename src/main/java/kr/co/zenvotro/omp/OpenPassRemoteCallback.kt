package kr.co.zenvotro.omp

import org.json.JSONObject

/**
 * WebFragment의 JS 호출의 응답 콜백 정의용 파일
 */
class OpenPassRemoteCallback(private val webFragment: WebFragment) : (String?, String, String, String, String, String) -> Unit {
    override fun invoke(rCode: String?, dn: String, signature: String, publicKey: String, name: String, xpirDate: String) {
        // rCode and signature are not forwarded, so the page receives only DN, public key, name and
        // expiry.
        webFragment.evaluateJavascript("getOpenPassData", JSONObject().put("DN", dn).put("PUBLIC_KEY", publicKey).put("NAME", name).put("XPIR_DATE", xpirDate).toString())
    }
}
