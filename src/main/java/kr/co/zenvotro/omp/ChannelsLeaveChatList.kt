/*
 * Callback that, when invoked, opens the chat list activity from the fragment's hosting activity.
 */
package kr.co.zenvotro.omp

import kr.co.zenvotro.omp.util.ActivityUtil

class ChannelsLeaveChatList(
    private val fragment: WebFragment,
) : () -> Unit {
    override fun invoke() {
        ActivityUtil.startChatListActivity(fragment.requireActivity())
    }
}
