/*
 * Parses the JSON argument string and asks the fragment to exit a channel using its ORDER_NO and
 * CHANNEL_URL, passing ChannelsLeaveChatList as the follow-up callback. JSONObject throws
 * JSONException if arg is malformed.
 */
package kr.co.zenvotro.omp

import org.json.JSONObject

import kr.co.zenvotro.omp.extension.toGetJsonString

class ChannelsLeaveRunnable(
    private val arg: String,
    private val fragment: WebFragment,
) : Runnable {
    override fun run() {
        val json = JSONObject(arg)
        fragment.exitChannel(
            json.toGetJsonString("ORDER_NO"),
            json.toGetJsonString("CHANNEL_URL"),
            ChannelsLeaveChatList(fragment)
        )
    }
}
