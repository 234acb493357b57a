/*
 * Reads ORDER_NO and CHANNEL_URL from the JSON argument and requests the seller paper through the
 * fragment. It supplies ConfirmReqMaedoAlert so that any message the request reports back is shown
 * in a dialog.
 */
package kr.co.zenvotro.omp

import org.json.JSONObject

import kr.co.zenvotro.omp.extension.toGetJsonString

class ConfirmReqMaedoRunnable(
    private val arg: String,
    private val fragment: WebFragment,
) : Runnable {
    override fun run() {
        val json = JSONObject(arg)
        fragment.requestPaperOfSeller(
            json.toGetJsonString("ORDER_NO"),
            json.toGetJsonString("CHANNEL_URL"),
            ConfirmReqMaedoAlert(fragment)
        )
    }
}
