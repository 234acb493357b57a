package kr.co.zenvotro.omp

import org.json.JSONObject

/**
 * DID (Decentralized ID)를 사용하기 위한 원격 작업을 수행하는 클래스입니다.
 *
 * @property webFragment 작업 결과를 처리하기 위한 WebFragment 객체
 */
class DidRemoteJTask(private val webFragment: WebFragment) : Runnable {
    override fun run() {
        // Each step runs only inside the previous callback, so the page gets data only if all
        // three steps complete.
        webFragment.getSkdid("J") { didNonce, didSvcPublic, date, seq, type ->
            webFragment.getIntentData(didNonce, didSvcPublic, type) { pairwise, publicKey ->
                webFragment.getSkDidInfo(didNonce, "J", date, seq) { name, xpirDate ->
                    webFragment.evaluateJavascript("getOpenPassData", JSONObject().put("DN", pairwise).put("PUBLIC_KEY", publicKey).put("NAME", name).put("XPIR_DATE", xpirDate).toString())
                }
            }
        }
    }
}
