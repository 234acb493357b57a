package kr.co.zenvotro.omp

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * Receives the push messages: each one tells the open screens (local broadcast "pushMessageReceived")
 * to refresh their alarm count. A new token is kept as login keeps it.
 */
class PushMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("pushMessageReceived"))
    }

    override fun onNewToken(token: String) {
        Preference.setPushToken(this, token)
    }
}
