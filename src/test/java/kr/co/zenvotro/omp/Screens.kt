package kr.co.zenvotro.omp

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/**
 * Waits (bounded) for the app's background calls to deliver on the main looper.
 */
fun waitUntil(condition: () -> Boolean) {
    repeat(400) {
        ShadowLooper.idleMainLooper()
        if (condition()) return
        Thread.sleep(25)
    }
    throw AssertionError("timed out")
}

/** The next activity the screen started, waited for and brought up. */
fun Activity.nextScreen(): Activity {
    waitUntil { shadowOf(this).peekNextStartedActivity() != null }
    val intent: Intent = shadowOf(this).nextStartedActivity
    return Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()
}

/** The message of the app's alert on screen (v2 dialogs), waited for. */
fun alertMessage(): String {
    waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
    return ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_message).text.toString()
}

/** Taps the alert's confirm button. */
fun confirmAlert() {
    ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.btn_confirm).performClick()
    ShadowLooper.idleMainLooper()
}

/** Logs in through the login screen, as a user does, and returns the main screen it opens. */
fun loginThroughScreen(email: String, password: String): Activity {
    val screen = Robolectric.buildActivity(kr.co.zenvotro.omp.v2.login.LoginV2Activity::class.java).setup().get()
    screen.findViewById<android.widget.EditText>(R.id.etEmail).setText(email)
    screen.findViewById<android.widget.EditText>(R.id.etPassword).setText(password)
    screen.findViewById<TextView>(R.id.tvLogin).performClick()
    return screen.nextScreen()
}

/**
 * Enters a four-digit PIN on the secure keypad that a tap on field opens. The pad is shuffled, so
 * these are any four digit keys: rows 1-3 below the entry line, and the middle of the bottom row.
 */
fun enterPin(field: android.view.View) {
    field.performClick()
    ShadowLooper.idleMainLooper()
    val pad = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as android.view.ViewGroup
    waitUntil { pad.childCount == 5 }
    listOf(1 to 0, 1 to 1, 2 to 2, 4 to 1).forEach { (row, key) ->
        (pad.getChildAt(row) as android.view.ViewGroup).getChildAt(key)
            .dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0f, 0f, 0))
    }
    ShadowLooper.idleMainLooper()
}

/** FileProvider keeps the roots of an earlier test's app folder in a static cache: forget them. */
fun forgetFileProviderRoots() {
    (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
}
