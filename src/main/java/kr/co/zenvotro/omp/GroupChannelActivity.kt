/*
 * Loads the channel named by the "groupChannelUrl" extra through the Sendbird SDK, marks it read,
 * and appends up to 100 earlier messages as plain text rows. A sent message is appended the same
 * way. The loaded channel is kept in one field. A load error shows an alert whose dismissal closes
 * the screen.
 */
package kr.co.zenvotro.omp

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.sendbird.android.BaseMessage
import com.sendbird.android.GroupChannel
import com.sendbird.android.UserMessage
import kr.co.zenvotro.omp.v2.util.showAlert

/**
 * (채팅방) A group channel's messages, and sending one. Returns RESULT_OK once a message was sent,
 * so the channel list reloads its last messages.
 */
class GroupChannelActivity : AppCompatActivity() {
    private var channel: GroupChannel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_channel)

        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("groupChannelTitle")
        findViewById<View>(R.id.layout_back).setOnClickListener { finish() }
        findViewById<View>(R.id.btn_send).setOnClickListener { sendMessage() }

        GroupChannel.getChannel(intent.getStringExtra("groupChannelUrl") ?: "") { groupChannel, e ->
            if (e != null) {
                showAlert(this, e.message ?: "") { finish() }
                return@getChannel
            }
            channel = groupChannel
            groupChannel.markAsRead()
            groupChannel.createPreviousMessageListQuery().load(100, false) { messages, error ->
                messages?.forEach { addMessage(it) } ?: error?.printStackTrace()
            }
        }
    }

    private fun sendMessage() {
        val input = findViewById<EditText>(R.id.et_message)
        val text = input.text.toString()
        if (text.isBlank()) {
            return
        }
        // channel stays null until getChannel succeeds, so a send before then is skipped silently
        // and the typed text stays in the input.
        channel?.sendUserMessage(text) { message, e ->
            if (e != null) {
                showAlert(this, e.message ?: "")
                return@sendUserMessage
            }
            input.setText("")
            addMessage(message)
            // RESULT_OK is set after any successful send and is never reset, so one send is enough
            // for the caller to see OK.
            setResult(Activity.RESULT_OK)
        }
    }

    private fun addMessage(message: BaseMessage) {
        findViewById<LinearLayout>(R.id.layout_messages).addView(TextView(this).apply {
            // A message that is not a UserMessage shows only the sender's nickname followed by an
            // empty text, as "nick: ".
            text = "${message.sender.nickname}: ${(message as? UserMessage)?.message ?: ""}"
        })
    }
}
