/*
 * Tests the account screens after a real login through the login screen: logout, the More tab, the
 * alarm inbox, settings, and member info change signed with a certificate. user() registers a user
 * whose password is built from the email and returns the main screen. UI actions send requests
 * asynchronously, so the tests poll with waitUntil until both the server's state and the screen
 * agree. tearDown resets the global logged-in flag after each test.
 */
package kr.co.zenvotro.omp.v2.main

import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kr.co.zenvotro.omp.Preference
import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.TestServer
import kr.co.zenvotro.omp.alertMessage
import kr.co.zenvotro.omp.confirmAlert
import kr.co.zenvotro.omp.loginThroughScreen
import kr.co.zenvotro.omp.nextScreen
import kr.co.zenvotro.omp.util.KosSharedPreferences
import kr.co.zenvotro.omp.v2.alarm.AlarmActivity
import kr.co.zenvotro.omp.v2.certificate.CertificateManager
import kr.co.zenvotro.omp.v2.login.LoginV2Activity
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
import org.robolectric.shadows.ShadowLooper
import stubs.keystore.AndroidKeyStoreProvider
import stubs.relay.TestCertificates

@RunWith(RobolectricTestRunner::class)
class AccountScreensTest {
    private val server = TestServer.use()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AndroidKeyStoreProvider.install()
    }

    @After
    fun tearDown() {
        AppState.isLoggedIn = false
    }

    private fun user(email: String, name: String = "최지우"): MainV2Activity {
        server.addUser(email, "pw-$email", name)
        // The password matches the one registered just above, so the login always succeeds.
        return loginThroughScreen(email, "pw-$email") as MainV2Activity
    }

    private fun MainV2Activity.more(): MoreTabFragment {
        findViewById<View>(R.id.layout_tabitem_more).performClick()
        // Idling the main looper commits the fragment transaction before the fragment is looked
        // up.
        ShadowLooper.idleMainLooper()
        return supportFragmentManager.findFragmentById(R.id.web_fragment) as MoreTabFragment
    }

    @Test
    fun logoutEndsTheSessionAndRestartsMainLoggedOut() {
        val main = user("c4@example.com")
        main.findViewById<TextView>(R.id.tv_login_logout).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm).performClick()
        assertEquals(app.getString(R.string.main_logout_message), alertMessage())
        confirmAlert()

        assertEquals(MainV2Activity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertFalse(AppState.isLoggedIn)
        // Logout must end every server session for the user and empty the stored email.
        assertEquals(0, server.liveSessions("c4@example.com"))
        assertEquals("", KosSharedPreferences(app).getString("key.pref.login.email"))
    }

    @Test
    fun moreTabShowsTheUserFromTheServer() {
        val more = user("c5@example.com", "정우성").more()
        val view = more.requireView()
        // The name arrives from the server asynchronously, so the test polls until it shows before
        // checking the other fields.
        waitUntil { view.findViewById<TextView>(R.id.tv_user_name).text == "정우성" }
        assertEquals("c5@example.com", view.findViewById<TextView>(R.id.tv_user_email).text)
        assertEquals(app.getString(R.string.more_tag_certificated_user), view.findViewById<TextView>(R.id.tv_user_certified_state).text)
        assertEquals(View.GONE, view.findViewById<View>(R.id.layout_mid_menu_logout_overlay).visibility)

        // The menu item is found by its tag, which joins the prefix with the class name of the
        // screen it starts.
        view.findViewWithTag<View>("main.prefix.create.activity:kr.co.zenvotro.omp.v2.main.SettingsV2Activity").performClick()
        assertEquals(SettingsV2Activity::class.java.name, shadowOf(more.requireActivity()).nextStartedActivity.component!!.className)
    }

    @Test
    fun alarmsGroupByMonthAndTheActionsChangeTheServer() {
        user("c6@example.com")
        server.addAlarm("c6@example.com", "01", "체결", "첫 알림", "2026-11-03 10:00:00", "")
        val read = server.addAlarm("c6@example.com", "01", "체결", "읽은 알림", "2026-11-20 10:00:00", "")
        server.addAlarm("c6@example.com", "02", "공지", "새 알림", "2026-12-01 09:00:00", "")
        // Leaves three alarms over two months, one of them marked read.
        server.setAlarmRead(read, true)

        val alarms = Robolectric.buildActivity(AlarmActivity::class.java).setup().get()
        val list = alarms.findViewById<RecyclerView>(R.id.alarm_list_view)
        // header, 2026년 12월, one alarm, 2026년 11월, two alarms
        waitUntil { list.adapter!!.itemCount == 6 }
        // A layout pass is needed before the view holder at position 0 exists.
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        val header = list.findViewHolderForAdapterPosition(0)!!.itemView

        header.findViewById<View>(R.id.tv_delete_already_read).performClick()
        // Deleting the read alarm leaves two on the server and five items: header, December, one
        // alarm, November, one alarm.
        waitUntil { server.alarmCount("c6@example.com") == 2 && list.adapter!!.itemCount == 5 }

        val shown = list.adapter
        header.findViewById<View>(R.id.tv_set_all_read).performClick()
        // Setting all as read replaces the adapter, so identity against the earlier adapter shows
        // the list reloaded.
        waitUntil { server.unreadAlarmCount("c6@example.com") == 0 && list.adapter !== shown }

        // Deleting the last alarms leaves an empty inbox: the header alone.
        header.findViewById<View>(R.id.tv_delete_already_read).performClick()
        // The same header view is still used, so it stays valid across the reloads above.
        waitUntil { server.alarmCount("c6@example.com") == 0 && list.adapter!!.itemCount == 1 }
    }

    @Test
    fun settingsCheckVersionAndChangeConsentOnTheServer() {
        user("c7@example.com")
        server.setAppVersion("AOS", "10.0.0") // newer than the app's 2.1.1 part by part
        val settings = Robolectric.buildActivity(SettingsV2Activity::class.java).setup().get()
        waitUntil { settings.findViewById<View>(R.id.tv_update_latest_version).visibility == View.VISIBLE }
        // the screen's first load of the consents is in before the switch is tapped
        waitUntil { Preference.getAdYn(app) == "N" }

        settings.findViewById<CompoundButton>(R.id.adYn).performClick()
        // Tapping the switch sends the consent; the server's ad agreement turns true.
        waitUntil { server.pushSettings("c7@example.com")["adAgreement"] == true }
        // The switch is confirmed once the app has taken the server's answer.
        waitUntil { Preference.getAdYn(app) == "Y" && settings.findViewById<CompoundButton>(R.id.adYn).isChecked }

        settings.findViewById<View>(R.id.layout_simple_login).performClick()
        val simple = settings.nextScreen()
        simple.findViewById<CompoundButton>(R.id.autoLoginYn).performClick()
        // Tapping the switch on the simple-login screen stores auto-login as true.
        assertTrue(KosSharedPreferences(app).getBoolean("key.pref.login.autologin"))

        settings.findViewById<View>(R.id.layout_unregister_service).performClick()
        val page = settings.nextScreen() as WebV2Activity
        assertTrue(shadowOf(page.findWebFragment().webView).lastLoadedUrl!!.startsWith(server.baseUrl() + "/mobile/mypage/svnAbndGuide"))
    }

    @Test
    fun memberInfoChangeSignsWithTheCertificateAndOpensThePage() {
        server.addUser("c8@example.com", "pw-c8", "한가인")
        val cert = TestCertificates.create("c8", "cert-pw1!")
        CertificateManager.getInstance(app).saveCert(cert.certDer, cert.encryptedKey)
        // The server links the certificate to the user so that the signature sent for info change
        // can be checked.
        server.registerCertificate("c8@example.com", cert.certificate)

        val login = Robolectric.buildActivity(LoginV2Activity::class.java).setup().get()
        login.findViewById<View>(R.id.tvInfoModify).performClick()
        val pick = shadowOf(login).nextStartedActivityForResult
        // The same start is also logged as a plain start, and draining it lets nextScreen below
        // return the page rather than the list screen.
        shadowOf(login).nextStartedActivity
        // The certificate list screen leaves the picked certificate and its password with the manager.
        CertificateManager.getInstance(app).apply {
            selectedCert = getCertList().first { it.subjectName == "c8" }
            selectedPwd = cert.password
        }
        // An OK result from the list makes the login screen sign with the manager's certificate
        // and open the member info page.
        shadowOf(login).receiveResult(pick.intent, android.app.Activity.RESULT_OK, null)

        val page = login.nextScreen() as WebV2Activity
        assertTrue(shadowOf(page.findWebFragment().webView).lastLoadedUrl!!.startsWith(server.baseUrl() + "/mobile/mypage/joinInfoMng"))
    }
}
