/*
 * Tests the chat list and chat room against a chat server stub that is reset before each test,
 * with the user logged in through the test server. Channels are created with member lists and a
 * data string whose first field the list passes on as the order number. Only channels that include
 * the logged-in user are listed, and rows are read from the list's attached children. Each test
 * polls with waitUntil because the list fills asynchronously.
 */
package kr.co.zenvotro.omp.v2.main

import kr.co.zenvotro.omp.waitUntil
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sendbird.android.ChatServer
import com.sendbird.android.SendBird
import kr.co.zenvotro.omp.GroupChannelActivity
import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.TestServer
import kr.co.zenvotro.omp.v2.url.ScreenUrl
import org.apache.commons.lang3.time.DateFormatUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ChatListV2ActivityTest {
    @Before
    fun setUp() = ChatServer.reset()

    @After
    fun tearDown() {
        AppState.isLoggedIn = false
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Only rows attached as children are seen, so a list still loading yields an empty result.
     */
    private fun Activity.rows() = findViewById<RecyclerView>(R.id.listChat).let { list -> (0 until list.childCount).map { list.getChildAt(it) } }

    private fun Activity.names() = rows().map { it.text(R.id.nicname) }

    private fun chatList() = Robolectric.buildActivity(ChatListV2Activity::class.java).setup()

    @Test
    fun listShowsMyChannelsAndSearchNarrowsThem() {
        val me = TestServer.logIn("chat1@example.com").userId
        ChatServer.putUser("seller1", "김매도", "")
        ChatServer.createChannel("카카오 매도", listOf(me, "seller1"), "A2|Y|N")
        ChatServer.sendMessage(ChatServer.createChannel("삼성전자 매수", listOf(me, "seller1"), "A1|N|Y"), "seller1", "안녕하세요")
        // This channel lacks the logged-in user and must not be listed.
        ChatServer.createChannel("남의 채팅", listOf("seller1", "buyer9"), "A3|Y|N")

        val chat = chatList().get()
        // The channel with a message comes before the one without, and the SDK's current user is
        // the logged-in user.
        waitUntil { chat.names() == listOf("삼성전자 매수", "카카오 매도") }
        assertEquals(me, SendBird.getCurrentUser().userId)
        // The first row shows the other member's nickname and an unread count of 1 for the message
        // sent to it.
        assertEquals(listOf("김매도", "1"), chat.rows()[0].let { listOf(it.text(R.id.userid), it.text(R.id.sConnectCnt)) })

        chat.findViewById<View>(R.id.btnSearch).performClick()
        val input = chat.findViewById<EditText>(R.id.inputSearch)
        input.setText("카카오")
        chat.findViewById<View>(R.id.goSearch).performClick()
        waitUntil { chat.names() == listOf("카카오 매도") }
        input.setText("삼성")
        // The search runs both from the button and from the keyboard's search action, and going
        // back restores the full list.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil { chat.names() == listOf("삼성전자 매수") }
        chat.findViewById<View>(R.id.backSearch).performClick()
        waitUntil { chat.names() == listOf("삼성전자 매수", "카카오 매도") }
    }

    @Test
    fun aTappedChannelShowsItsMessagesAndASentOneReachesTheList() {
        val me = TestServer.logIn("chat2@example.com").userId
        // The logged-in user gets a nickname so their sent message shows as name: text.
        ChatServer.putUser(me, "홍길동", "")
        ChatServer.putUser("buyer2", "이매수", "")
        val naver = ChatServer.createChannel("네이버 매수", listOf(me, "buyer2"), "B1|Y|N")
        ChatServer.sendMessage(naver, "buyer2", "가격 조정 가능할까요?")
        ChatServer.sendMessage(ChatServer.createChannel("LG 매도", listOf(me, "buyer2"), "B2|Y|N"), "buyer2", "네")

        val controller = chatList()
        val chat = controller.get()
        waitUntil { chat.names() == listOf("LG 매도", "네이버 매수") }
        // Row 1 is the channel with the older message, the one named first above.
        chat.rows()[1].performClick()
        val started = shadowOf(chat).nextStartedActivityForResult
        assertEquals(GroupChannelActivity::class.java.name, started.intent.component!!.className)
        // The order number passed to the room is the first field of that channel's data.
        assertEquals("B1", started.intent.getStringExtra("orderNo"))
        // The list is paused and stopped while the room is open, as it would be behind it.
        controller.pause().stop()

        val room = Robolectric.buildActivity(GroupChannelActivity::class.java, started.intent).setup().get()
        val messages = room.findViewById<LinearLayout>(R.id.layout_messages)
        fun shown() = (0 until messages.childCount).map { (messages.getChildAt(it) as TextView).text.toString() }
        waitUntil { shown() == listOf("이매수: 가격 조정 가능할까요?") }
        assertEquals("네이버 매수", room.window.decorView.text(R.id.tv_title))
        room.findViewById<EditText>(R.id.et_message).setText("가능합니다")
        val sentAt = System.currentTimeMillis()
        room.findViewById<View>(R.id.btn_send).performClick()
        // The sent message is appended at the end of the room's messages.
        waitUntil { shown().last() == "홍길동: 가능합니다" }
        assertEquals(Activity.RESULT_OK, shadowOf(room).resultCode)

        shadowOf(chat).receiveResult(started.intent, Activity.RESULT_OK, null)
        // Restarting the list reloads it, and the channel just written to moves to the top.
        controller.restart().resume()
        waitUntil { chat.names() == listOf("네이버 매수", "LG 매도") }
        val row = chat.rows()[0]
        // The minute of the send or the next one is accepted, since the clock can roll over into a
        // new minute before the time is formatted.
        assertTrue(row.text(R.id.lastDate) in listOf(sentAt, sentAt + 60_000).map { DateFormatUtils.format(it, "yyyy-MM-dd HH:mm") })
        // The unread counter is hidden after the user's own message.
        assertEquals(View.INVISIBLE, row.findViewById<View>(R.id.sConnectCnt).visibility)
    }

    @Test
    fun gotoStockSearchSendsMainToTheOrderTab() {
        TestServer.logIn("chat3@example.com")
        val chat = chatList().get()
        // With no channels the empty zone shows, along with the link to stock search.
        waitUntil { chat.findViewById<View>(R.id.emptyZone).visibility == View.VISIBLE }
        chat.findViewById<View>(R.id.tv_goto_stock_search).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(chat).resultCode)
        assertTrue(chat.isFinishing)

        val main = Robolectric.buildActivity(MainV2Activity::class.java).setup().get()
        main.findViewById<View>(R.id.layout_chat).performClick()
        val started = shadowOf(main).nextStartedActivityForResult
        // An OK result from the chat list makes main load the order tab in its web view.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null)
        ShadowLooper.idleMainLooper()
        // web_fragment may be the WebView itself or a container whose first child is the WebView.
        val web = main.findViewById<View>(R.id.web_fragment).let { it as? WebView ?: (it as ViewGroup).getChildAt(0) as WebView }
        assertTrue(shadowOf(web).lastLoadedUrl!!.startsWith(ScreenUrl.MainOrder.url))
    }

    @Test
    fun anUncertifiedUserIsSentToModifyHisInfo() {
        TestServer.logIn("chat4@example.com")
        // An uncertified user gets a dialog instead of the list.
        TestServer.backend.setCertified("chat4@example.com", false)
        val chat = chatList().get()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.findViewById<TextView>(R.id.tv_message).text.contains("회원정보를 수정"))
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        val web = shadowOf(chat).nextStartedActivity
        assertEquals(WebV2Activity::class.java.name, web.component!!.className)
        assertEquals(ScreenUrl.UserRegisteredInfo.url, web.getStringExtra("key.intent.url"))
        // The chat connection is closed once the user is sent off to modify their info.
        assertEquals(SendBird.ConnectionState.CLOSED, SendBird.getConnectionState())
    }
}
