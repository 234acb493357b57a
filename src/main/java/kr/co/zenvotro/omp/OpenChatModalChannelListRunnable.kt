/*
 * Opens the chat list for the LOGIN_ID carried in a JSON string from the web layer; getString
 * throws if the key is missing.
 */
package kr.co.zenvotro.omp

import org.json.JSONObject
import kr.co.zenvotro.omp.util.ActivityUtil

/**
 * 전달된 LOGIN_ID로 채팅리스트 화면으로 이동하는 class
 */
class OpenChatModalChannelListRunnable(
    private val arg: String,
    private val webFragment: WebFragment
) : Runnable {

    override fun run() {
        val json = JSONObject(arg)
        ActivityUtil.startChatListActivity(
            webFragment.requireActivity(), loginId = json.getString("LOGIN_ID")
        )
    }
}
