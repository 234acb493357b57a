/*
 * Tests the login screen against the in-process test server, with a keystore provider installed
 * before each test. login() fills the email and password fields, taps auto-login only when asked,
 * taps login and returns the screen, and nextScreen() gives whatever that screen started. The
 * tests check the user data kept in the app, the encrypted stored email and push registration.
 * They also cover the alerts for empty fields and server errors, auto-login on the next start,
 * sending the user back to login when the session expires, and the web pages the login screen
 * opens.
 */
package kr.co.zenvotro.omp.v2.login

import android.widget.EditText
import android.widget.TextView
import kr.co.zenvotro.omp.BaseApplication
import kr.co.zenvotro.omp.Preference
import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.TestServer
import kr.co.zenvotro.omp.alertMessage
import kr.co.zenvotro.omp.confirmAlert
import kr.co.zenvotro.omp.keystore.EncryptionUtils
import kr.co.zenvotro.omp.nextScreen
import kr.co.zenvotro.omp.util.KosSharedPreferences
import kr.co.zenvotro.omp.v2.main.AppState
import kr.co.zenvotro.omp.v2.main.MainV2Activity
import kr.co.zenvotro.omp.v2.main.WebV2Activity
import kr.co.zenvotro.omp.v2.main.WebV2Fragment
import kr.co.zenvotro.omp.v2.util.showUnknownErrorAlert
import kr.co.zenvotro.omp.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.keystore.AndroidKeyStoreProvider

@RunWith(RobolectricTestRunner::class)
class LoginV2ActivityTest {
    private val server = TestServer.use()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Installed before any screen opens, because login stores the email encrypted under a
        // keystore alias, which the first test decrypts.
        AndroidKeyStoreProvider.install()
    }

    @After
    fun tearDown() {
        // The logged-in flag is global, so it is reset to keep one test's session from carrying
        // into the next.
        AppState.isLoggedIn = false
    }

    private fun login(email: String, password: String, autoLogin: Boolean = false): LoginV2Activity {
        val screen = Robolectric.buildActivity(LoginV2Activity::class.java).setup().get()
        screen.findViewById<EditText>(R.id.etEmail).setText(email)
        screen.findViewById<EditText>(R.id.etPassword).setText(password)
        // Tapped only when asked, so the other logins leave auto-login as the screen starts it.
        if (autoLogin) screen.findViewById<TextView>(R.id.tvAutoLogin).performClick()
        screen.findViewById<TextView>(R.id.tvLogin).performClick()
        return screen
    }

    @Test
    fun loginKeepsTheUserAndOpensMainLoggedIn() {
        server.addUser("c1@example.com", "pw-c1!", "김철수")
        val main = login("c1@example.com", "pw-c1!").nextScreen()

        assertTrue(main is MainV2Activity)
        assertTrue(AppState.isLoggedIn)
        assertEquals("김철수", BaseApplication.getInstance().localLoginData.userName)
        assertEquals(server.clntNo("c1@example.com"), BaseApplication.getInstance().localLoginData.userId)
        // Decrypting the stored email with the same alias must give back the plain address.
        assertEquals("c1@example.com", EncryptionUtils.decrypt(app, KosSharedPreferences(app).getString("key.pref.login.email"), "zenvoTroLoginAlias"))
        // The device's push token must reach the server's push settings for this user.
        assertEquals(Preference.getPushToken(app), server.pushSettings("c1@example.com")["deviceToken"])
        assertEquals("김철수", main.findViewById<TextView>(R.id.tv_user_name).text)
    }

    @Test
    fun emptyFieldsAndServerErrorsGiveTheirMessages() {
        // Each alert is confirmed before the next login so that alertMessage() reads the newest
        // one.
        login("", "x")
        assertEquals(app.getString(R.string.login_empty_email), alertMessage())
        confirmAlert()
        login("c2@example.com", "")
        assertEquals(app.getString(R.string.login_empty_password), alertMessage())
        confirmAlert()

        server.addUser("c2@example.com", "right!", "이영희")
        login("c2@example.com", "wrong")
        // The wrong-password alert carries a counter of failed attempts, starting at 1.
        assertTrue(alertMessage().contains("(1/"))
        assertFalse(AppState.isLoggedIn)
        confirmAlert()

        // An unknown id offers the sign-up page.
        val unknown = login("nobody@example.com", "x")
        // Only dismissed; the check that follows is the sign-up page started after confirming.
        alertMessage()
        confirmAlert()
        assertEquals(WebV2Activity::class.java.name, shadowOf(unknown).nextStartedActivity.component!!.className)

        // An error without a message gets the default text.
        showUnknownErrorAlert(unknown, null)
        assertEquals(app.getString(R.string.unknown_error_message), alertMessage())
    }

    @Test
    fun autoLoginAndReloginAfterSessionExpiry() {
        server.addUser("c3@example.com", "pw-c3!", "박민수")
        login("c3@example.com", "pw-c3!", autoLogin = true).nextScreen()
        // Clearing the flag makes the next start behave like a fresh launch.
        AppState.isLoggedIn = false

        // The next start signs in by itself, with the stored key instead of the password.
        val main = Robolectric.buildActivity(LoginV2Activity::class.java).setup().get().nextScreen()
        assertTrue(main is MainV2Activity)
        assertTrue(AppState.isLoggedIn)

        // An expired session (9988) sends the user back to the login screen with a message.
        server.expireSessions("c3@example.com")
        val expired = Robolectric.buildActivity(MainV2Activity::class.java).setup().get()
        // The redirect comes from an asynchronous server reply, so the test polls for a started
        // screen.
        waitUntil { shadowOf(expired).peekNextStartedActivity() != null }
        assertEquals(LoginV2Activity::class.java.name, shadowOf(expired).nextStartedActivity.component!!.className)
        assertEquals(app.getString(R.string.session_expired_relogin), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun pagesCarryTheUserLoggedInNow() {
        server.addUser("b3a@example.com", "pw-b3a!", "김하나")
        server.addUser("b3b@example.com", "pw-b3b!", "이두리")
        val first = login("b3a@example.com", "pw-b3a!").nextScreen()
        // Logs the first user out through the confirm dialog and the alert that follows.
        first.findViewById<TextView>(R.id.tv_login_logout).performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.btn_confirm).performClick()
        alertMessage()
        confirmAlert()
        shadowOf(first).nextStartedActivity // main, restarted logged out

        val second = login("b3b@example.com", "pw-b3b!").nextScreen() as MainV2Activity
        val page = (second.supportFragmentManager.findFragmentById(R.id.web_fragment) as WebV2Fragment).webView
        val url = android.net.Uri.parse(shadowOf(page).lastLoadedUrl)
        // The page must carry the second user's client number, not the first user's, after the
        // logout and new login.
        assertEquals(server.clntNo("b3b@example.com"), url.getQueryParameter("LOGIN_ID"))
    }

    @Test
    fun findPasswordAndSignUpOpenTheirPages() {
        val screen = Robolectric.buildActivity(LoginV2Activity::class.java).setup().get()
        screen.findViewById<TextView>(R.id.tvPasswordFind).performClick()
        val find = screen.nextScreen() as WebV2Activity
        // Each link opens a web screen whose URL starts with the server base plus its own path.
        assertTrue(shadowOf(find.findWebFragment().webView).lastLoadedUrl!!.startsWith(server.baseUrl() + "/api/mobile/ompPwdFind"))

        val again = Robolectric.buildActivity(LoginV2Activity::class.java).setup().get()
        again.findViewById<TextView>(R.id.tvServiceSign).performClick()
        val signUp = again.nextScreen() as WebV2Activity
        assertTrue(shadowOf(signUp.findWebFragment().webView).lastLoadedUrl!!.startsWith(server.baseUrl() + "/mobile/join/regFormStep1"))
    }
}
