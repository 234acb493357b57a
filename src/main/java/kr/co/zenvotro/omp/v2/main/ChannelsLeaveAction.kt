/*
 * Opens the chat list screen from the activity hosting the given fragment.
 */
package kr.co.zenvotro.omp.v2.main

import kr.co.zenvotro.omp.v2.util.startChatListActivity

class ChannelsLeaveAction(private val webFragment: WebV2Fragment) : () -> Unit {
    override fun invoke() {
        startChatListActivity(webFragment.requireActivity())
    }
}
