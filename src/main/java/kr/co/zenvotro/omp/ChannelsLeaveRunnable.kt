package kr.co.zenvotro.omp

import org.json.JSONObject

import kr.co.zenvotro.omp.extension.toGetJsonString

class ChannelsLeaveRunnable(
    private val arg: String,
    private val fragment: WebFragment,
) : Runnable {
    override fun run() {
        // arg must parse as a JSON object. ChannelsLeaveChatList is handed to exitChannel as the
        // follow-up action.
        val job = JSONObject(arg)
        fragment.exitChannel(
            job.toGetJsonString("ORDER_NO"),
            job.toGetJsonString("CHANNEL_URL"),
            ChannelsLeaveChatList(fragment)
        )
    }
}
