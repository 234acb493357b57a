/*
 * Checks where the splash screen sends the user. On a first run it starts the guide for a result,
 * goes on to the main screen once the guide returns OK, and later starts skip the guide. With the
 * guide flag and auto login both stored in preferences, splash goes to the login screen instead.
 */
package kr.co.zenvotro.omp.ui.splash

import android.app.Activity
import android.widget.TextView
import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.TestServer
import kr.co.zenvotro.omp.v2.login.LoginV2Activity
import kr.co.zenvotro.omp.v2.main.MainV2Activity
import kr.co.zenvotro.omp.util.KosSharedPreferences
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    @Before
    fun setUp() {
        // Each test sets up the test server before any screen reads its address.
        TestServer.use()
    }

    @Test
    fun firstRunShowsGuideThenMainScreen() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val guideIntent = shadowOf(splash).nextStartedActivityForResult
        assertEquals(AuthGuideActivity::class.java.name, guideIntent.intent.component!!.className)

        val guide = Robolectric.buildActivity(AuthGuideActivity::class.java, guideIntent.intent).setup().get()
        guide.findViewById<TextView>(R.id.tvConfirm).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(guide).resultCode)

        // The guide's OK is handed back to splash by hand, and splash then starts the main screen.
        shadowOf(splash).receiveResult(guideIntent.intent, Activity.RESULT_OK, null)
        assertEquals(MainV2Activity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)

        // The guide is shown once: the next start goes straight on.
        val again = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(MainV2Activity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    @Test
    fun autoLoginStartsAtLogin() {
        // Splash reads preferences written before it is built, and these two keys skip the guide
        // and turn on auto login.
        KosSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).apply {
            setBoolean("auth.guide.seen", true)
            setBoolean("key.pref.login.autologin", true)
        }
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(LoginV2Activity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }
}
