/*
 * Parses the JSON argument for ORDER_NO and CHANNEL_URL and hands them to the fragment's buyer
 * paper request. The request also receives ConfirmReqMaeSUDismiss, a callback that does nothing.
 */
package kr.co.zenvotro.omp

import org.json.JSONObject

import kr.co.zenvotro.omp.extension.toGetJsonString

class ConfirmReqMaeSURunnable(
    private val arg: String,
    private val fragment: WebFragment,
) : Runnable {
    override fun run() {
        val json = JSONObject(arg)
        fragment.requestPaperOfBuyer(
            json.toGetJsonString("ORDER_NO"),
            json.toGetJsonString("CHANNEL_URL"),
            ConfirmReqMaeSUDismiss
        )
    }
}
