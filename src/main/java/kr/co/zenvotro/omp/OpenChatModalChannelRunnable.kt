/*
 * Opens one chat channel from web-layer JSON. It reads CHANNEL_URL, CHANNEL_TITLE, ORDER_NO,
 * LOGIN_ID and IS_TONGIL through toGetJsonString and passes them by position to
 * ActivityUtil.startChatListActivity, with true as the sixth argument.
 */
package kr.co.zenvotro.omp

import org.json.JSONObject
import kr.co.zenvotro.omp.extension.toGetJsonString
import kr.co.zenvotro.omp.util.ActivityUtil

/**
 * 전달된 채널 정보(JSON)로 개별 채팅 채널 화면으로 이동하는 class
 */
class OpenChatModalChannelRunnable(
    private val arg: String,
    private val webFragment: WebFragment
) : Runnable {

    override fun run() {
        val json = JSONObject(arg)
        ActivityUtil.startChatListActivity(webFragment.requireActivity(), json.toGetJsonString("CHANNEL_URL"), json.toGetJsonString("CHANNEL_TITLE"), json.toGetJsonString("ORDER_NO"), json.toGetJsonString("LOGIN_ID"), true, json.toGetJsonString("IS_TONGIL"))
    }
}
