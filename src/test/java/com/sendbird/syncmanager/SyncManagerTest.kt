/*
 * Drives the chat sync layer against ChatServer under Robolectric, flushing the main looper after
 * each step so callbacks run before the assertions. One test walks login, connection handlers and
 * logout. One checks how stored message chunks merge and are found, and one follows failed
 * messages through a channel's queue until they are trimmed, resent or expired. ChatServer is
 * reset before each test and the sync manager singleton is paused after it, since both are shared
 * across tests.
 */
package com.sendbird.syncmanager

import com.sendbird.android.BaseMessage
import com.sendbird.android.ChatServer
import com.sendbird.android.ChatTokens
import com.sendbird.android.GroupChannel
import com.sendbird.android.SendBird
import com.sendbird.android.User
import com.sendbird.android.UserMessage
import java.util.concurrent.TimeUnit
import kr.co.zenvotro.omp.BaseApplication
import kr.co.zenvotro.omp.data.local.LocalLoginData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SyncManagerTest {
    @Before
    fun setUp() = ChatServer.reset()

    @After
    fun tearDown() {
        // Restores the server to online so a test that ended offline does not affect the next one.
        ChatServer.setOnline(true)
        SendBirdSyncManager.getInstance().pauseSync()
    }

    /**
     * Three passes let callbacks posted by callbacks, two levels deep, finish as well.
     */
    private fun idle() = repeat(3) { ShadowLooper.idleMainLooper() }

    private fun online(on: Boolean) = ChatServer.setOnline(on).also { idle() }

    private fun connect(id: String) {
        var user: User? = null
        ConnectionManager.login(id, ChatTokens.issue(id)) { u, _ -> user = u }
        idle()
        // The login callback must have delivered a user with the requested id.
        assertEquals(id, user?.userId)
    }

    @Test
    fun connectionManagerLogsInAndOutAndWatchesTheConnection() {
        BaseApplication.getInstance().localLoginData = LocalLoginData().apply { userId = "cm-user" }
        val events = mutableListOf<String>()
        // A null handler with a forged token must not throw; only the second call records its
        // error, 400302.
        ConnectionManager.login("cm-user", "forged", null)
        ConnectionManager.login("cm-user", "forged") { _, e -> events += "forged ${e?.code}" }
        idle()
        connect("cm-user")
        ConnectionManager.addConnectionManagementHandler("list") { events += "connected $it" }
        // Across adding the handler and this offline-online toggle it records connected false and
        // then connected true.
        online(false); online(true)

        ChatServer.setOnline(false)
        // Advancing the clock past RECONNECT_WINDOW_MS while offline ends reconnecting and leaves
        // the connection CLOSED.
        ShadowLooper.idleMainLooper(SendBird.RECONNECT_WINDOW_MS + 1, TimeUnit.MILLISECONDS)
        assertEquals(SendBird.ConnectionState.CLOSED, SendBird.getConnectionState())
        ChatServer.setOnline(true)
        // Adding under the same key replaces the earlier handler, as no further connected entries
        // appear, and while closed it reopens the connection and reports false.
        ConnectionManager.addConnectionManagementHandler("list") { events += "reopened $it" }
        idle()
        assertEquals(SendBird.ConnectionState.OPEN, SendBird.getConnectionState())

        ConnectionManager.removeConnectionManagementHandler("list")
        // With the handler removed this toggle records nothing.
        online(false); online(true)
        ConnectionManager.logout { events += "logged out" }
        idle()
        // Login without a token fails with 400301.
        ConnectionManager.login("cm-user") { _, e -> events += "no token ${e?.code}" }
        idle()
        assertEquals(listOf("forged 400302", "connected false", "connected true", "reopened false", "logged out", "no token 400301"), events)
    }

    @Test
    fun chunksMergeWhenTheyOverlapOrTouch() {
        connect("chunk-user")
        val all = MessageFilter(null)
        val container = MessageChunkContainer()
        // Chunks of another channel or with a different filter sit beside the ch chunks that use
        // the all-messages filter.
        listOf(MessageChunk("ch", 10, 20, all), MessageChunk("ch", 25, 40, all), MessageChunk("ch", 50, 60, all),
            MessageChunk("other", 15, 30, all), MessageChunk("ch", 12, 22, MessageFilter(listOf("u1")))).forEach { container.upsertChunk(it, null) }

        val grown = MessageChunk("ch", 15, 25, all)
        // [15 - 25] overlaps [10 - 20] and touches [25 - 40], so it grows to [10 - 40]; [50 - 60],
        // the other channel and the u1 chunk stay apart.
        container.mergeIntersectedChunks(grown, null)
        assertEquals("[10 - 40]", grown.rangeAsString)
        val stored = mutableListOf<String>()
        // A new container reads back the stored chunks: the two merged ch chunks are gone and the
        // grown one is stored in their place.
        MessageChunkContainer().getChunks { chunks, _ -> chunks.forEach { stored += it.channelUrl + it.rangeAsString } }
        assertEquals(setOf("ch[10 - 40]", "ch[50 - 60]", "other[15 - 30]", "ch[12 - 22]"), stored.toSet())

        // A lookup at 30 with a u2 filter returns the very grown chunk object.
        assertSame(grown, container.getChunkByTimestamp("ch", MessageFilter(listOf("u2")), 30, true))
        // At 47 the chunk [50 - 60] is 3 away while [10 - 40] is 7 away, so it is the nearest.
        assertEquals("[50 - 60]", container.getNearestChunk("ch", all, 47).rangeAsString)
    }

    @Test
    fun failedMessagesAreKeptTrimmedAndResentWhenTheConnectionComesBack() {
        connect("fm-user")
        val sync = SendBirdSyncManager.getInstance()
        sync.resumeSync()
        ConnectionManager.addConnectionManagementHandler("sync", null)
        val url = ChatServer.createChannel("room", listOf("fm-user", "peer"), "")
        lateinit var channel: GroupChannel
        GroupChannel.getChannel(url) { c, _ -> channel = c }
        idle()
        val dispatcher = FailedMessageDispatcher.getInstance()
        dispatcher.createQueue(channel)
        val deleted = mutableListOf<String>()
        val listener = object : MessageManager.FailedMessageListener {
            override fun onInserted(channelUrl: String, messages: List<BaseMessage>) {}
            override fun onUpdated(channelUrl: String, messages: List<BaseMessage>, reason: FailedMessageEventActionReason) {}
            override fun onDeleted(channelUrl: String, requestIds: List<String>, reason: FailedMessageEventActionReason) {
                deleted += "$reason ${requestIds.size}"
            }
        }
        MessageManager.getInstance().addFailedMessageListener(listener)
        // Sends while the server is offline, so the message comes back failed.
        fun fail(text: String): BaseMessage = channel.sendUserMessage(text, null).also { idle() }

        online(false)
        val failed = listOf("하나", "둘", "셋").map { fail(it) }
        // The limit of 2 applies only to the next two upserts and goes back to 20 before the
        // assertions, since options live on the shared singleton.
        sync.options.maxFailedMessageCountPerChannel = 2
        var result = ""
        // Three inserts exceed the limit of 2, so the oldest is removed with
        // REMOVE_EXCEEDED_MAX_COUNT; upserting the last again counts as one update.
        dispatcher.upsertMessages(url, failed) { inserted, updated, _ -> result = "${inserted.size}/${updated.size}" }
        dispatcher.upsertMessages(url, failed.takeLast(1)) { inserted, updated, _ -> result += " ${inserted.size}/${updated.size}" }
        sync.options.maxFailedMessageCountPerChannel = 20
        assertEquals("3/0 0/1", result)
        assertEquals(listOf("둘", "셋"), dispatcher.getMessages(url).map { (it as UserMessage).message })
        // A filter naming only peer returns none of the kept messages.
        dispatcher.loadFailedMessages(url, MessageFilter(listOf("peer"))) { messages, _ -> result = "${messages.size}" }
        assertEquals("0", result)

        // Coming back online resends the queue, and each resent message leaves it in its own NONE
        // deletion.
        online(true)
        assertEquals(0, dispatcher.getMessages(url).size)
        var sent = listOf<String>()
        channel.createPreviousMessageListQuery().load(10, false) { messages, _ -> sent = messages.map { (it as UserMessage).message } }
        idle()
        // The server received the two kept messages in send order.
        assertEquals(listOf("둘", "셋"), sent)

        online(false)
        dispatcher.upsertMessages(url, listOf(fail("넷")), null)
        // The short sleep puts the fourth message's time strictly in the past, so a retention of 0
        // days expires it.
        Thread.sleep(5)
        sync.options.failedMessageRetentionDays = 0
        dispatcher.removeExpiredMessages(null)
        sync.options.failedMessageRetentionDays = 7
        MessageManager.getInstance().removeFailedMessageListener(listener)
        assertEquals(0, dispatcher.getMessages(url).size)
        assertEquals(listOf("REMOVE_EXCEEDED_MAX_COUNT 1", "NONE 1", "NONE 1", "REMOVE_RETENTION_EXPIRED 1"), deleted)
    }
}
