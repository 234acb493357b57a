package kr.co.zenvotro.omp

import org.json.JSONObject

/**
 * DID (Decentralized ID)를 사용하기 위한 원격 작업을 수행하는 클래스입니다.
 *
 * @property webFragment 작업 결과를 처리하기 위한 WebFragment 객체
 */
class DidRemoteLTask(private val webFragment: WebFragment) : Runnable {
    override fun run() {
        // No DID info lookup follows this step. PUBLIC_KEY and NAME are sent empty, and XPIR_DATE
        // is left out.
        webFragment.getSkdid("L") { didNonce, didSvcPublic, date, seq, type ->
            webFragment.getIntentData(didNonce, didSvcPublic, type) { pairwise, publicKey ->
                webFragment.evaluateJavascript("getOpenPassData", JSONObject().put("DN", pairwise).put("PUBLIC_KEY", "").put("NAME", "").toString())
            }
        }
    }
}
