/*
 * Drives the main screen through Robolectric against a test backend and checks which page its web
 * view loads for home and each tab, when the one-time notice dialog and the logged-out guide
 * overlay appear, how drawer menus and title-bar buttons start other screens, and how the alarm
 * badge follows the server after a push or a local broadcast. AppState.isLoggedIn is global and
 * shared by every test, so it is cleared before and after each one, and TestServer.use() runs
 * before any activity is built. Robolectric only records started activities, so the tests read the
 * recorded intent and, where the next screen matters, build that activity from it themselves.
 */
package kr.co.zenvotro.omp.v2.main

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import kr.co.zenvotro.omp.BaseApplication
import kr.co.zenvotro.omp.Preference
import kr.co.zenvotro.omp.PushMessagingService
import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.TestServer
import kr.co.zenvotro.omp.waitUntil
import kr.co.zenvotro.omp.data.local.LocalLoginData
import kr.co.zenvotro.omp.v2.alarm.AlarmActivity
import kr.co.zenvotro.omp.v2.certificate.CertMainActivity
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
class MainV2ActivityTest {
    /**
     * A getter, not a stored value, so the base URL comes from whichever backend TestServer.use()
     * prepared for the current test.
     */
    private val server get() = TestServer.backend.baseUrl()

    @Before
    fun setUp() {
        TestServer.use()
        // Login state is read when an activity is created, so it must be false before start() for
        // the logged-out cases.
        AppState.isLoggedIn = false
    }

    @After
    fun tearDown() {
        AppState.isLoggedIn = false
    }

    /**
     * setup() runs create, start and resume and makes the activity visible, so click handlers and
     * the first page load are in place; each call gives a new instance.
     */
    private fun start() = Robolectric.buildActivity(MainV2Activity::class.java).setup().get()

    /**
     * The view with id web_fragment is either the WebView itself or a container whose first child
     * is the WebView; any other layout fails one of the casts.
     */
    private fun MainV2Activity.webView() = findViewById<View>(R.id.web_fragment).let { it as? WebView ?: (it as android.view.ViewGroup).getChildAt(0) as WebView }

    /**
     * Robolectric's shadow keeps the last URL passed to loadUrl, so this is the most recent
     * navigation the screen asked for.
     */
    private fun MainV2Activity.loadedUrl() = shadowOf(webView()).lastLoadedUrl

    private fun logIn() {
        // Sets the app's local login data and the flag directly, with no call to the test backend,
        // which is all the drawer's logged-in menus need here.
        BaseApplication.getInstance().localLoginData = LocalLoginData().apply { userId = "U1"; userName = "홍길동" }
        AppState.isLoggedIn = true
    }

    @Test
    fun homeLoadsAndTheNoticeShowsOnce() {
        val main = start()
        assertEquals("$server/mobile/main/mobileMain", main.loadedUrl())
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        // ShadowDialog.reset() forgets the dismissed dialog, so a null after the second start
        // means that activity showed no notice, not that the old one was found again.
        ShadowDialog.getLatestDialog().dismiss()
        ShadowDialog.reset()
        start()
        assertEquals(null, ShadowDialog.getLatestDialog())
    }

    @Test
    fun tabsLoadTheirPagesAndGuideWhenLoggedOut() {
        val main = start()
        // Logged out, the search tab still loads its page, but the guide overlay covers it with
        // the search-specific message.
        main.findViewById<View>(R.id.layout_tabitem_search).performClick()
        assertEquals("$server/mobile/invst/stockSearch", main.loadedUrl())
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.login_guide_overlay).visibility)
        assertEquals(main.getString(R.string.txt_login_guide_search), main.findViewById<TextView>(R.id.tv_guide_msg).text)

        main.findViewById<View>(R.id.layout_tabitem_more).performClick()
        // The more tab replaces the fragment in web_fragment through a transaction posted to the
        // main looper, so the looper is idled before the fragment is looked up.
        ShadowLooper.idleMainLooper()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.web_fragment) is MoreTabFragment)
        assertEquals(View.GONE, main.findViewById<View>(R.id.login_guide_overlay).visibility)

        // After the more tab, the deal tab puts a web page back in web_fragment, and its URL is
        // read from the web view found there again.
        main.findViewById<View>(R.id.layout_tabitem_deal).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("$server/mobile/invst/dealList", main.loadedUrl())
    }

    @Test
    fun drawerMenusAct() {
        val main = start()
        main.findViewById<View>(R.id.layout_menu).performClick()
        val drawer = main.findViewById<DrawerLayout>(R.id.baseDrawerLayout)
        // The drawer opens with an animation; each of the 100 rounds advances the main looper by
        // 16 ms and lets the drawer settle one step, 1.6 s in all, after which it must report
        // open.
        repeat(100) { ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS); drawer.computeScroll() }
        assertTrue(drawer.isDrawerOpen(android.view.Gravity.START))
        // Logged out, the drawer's menu block is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.layout_drawer_menus).visibility)

        logIn()
        // A new activity is started because the login state set just before is read when the
        // screen is created.
        val loggedIn = start()
        assertEquals(View.VISIBLE, loggedIn.findViewById<View>(R.id.layout_drawer_menus).visibility)
        loggedIn.findViewById<View>(R.id.layout_cert_center).performClick()
        assertEquals(View.VISIBLE, loggedIn.findViewById<View>(R.id.layout_sub_menus_cert_center).visibility)

        // Sub-menu items carry their action as a tag string, here a create-activity prefix
        // followed by a class name; the test expects CertMainActivity to be the activity started
        // from it.
        loggedIn.findViewById<View>(R.id.layout_sub_menus_cert_center).findViewWithTag<View>(
            "main.prefix.create.activity:kr.co.zenvotro.omp.v2.certificate.CertImportActivity").performClick()
        assertEquals(CertMainActivity::class.java.name, shadowOf(loggedIn).nextStartedActivity.component!!.className)

        val faq = loggedIn.getString(R.string.hamburg_menu_customer_service_faq)
        // The FAQ item's tag is its own label text, which may contain a line break.
        loggedIn.findViewById<View>(R.id.layout_sub_menus_customer_service).findViewWithTag<View>(faq).performClick()
        val web = shadowOf(loggedIn).nextStartedActivity
        assertEquals(WebV2Activity::class.java.name, web.component!!.className)

        // The recorded intent is turned into a real WebV2Activity to check its title, where line
        // breaks become spaces, and the page its fragment loaded.
        val page = Robolectric.buildActivity(WebV2Activity::class.java, web).setup().get()
        assertEquals(faq.replace("\n", " "), page.findViewById<TextView>(R.id.tv_title).text)
        val webView = page.findWebFragment().webView
        assertEquals("$server/mobile/common/mClmtCntrFaqLst", shadowOf(webView).lastLoadedUrl)

        loggedIn.findViewById<View>(R.id.layout_trade_otc).performClick()
        // A to-tab tag switches the main screen to the order tab; once the looper runs, the
        // logged-in user gets the trade list page with no guide overlay.
        loggedIn.findViewById<View>(R.id.layout_sub_menus_trade_otc).findViewWithTag<View>("main.prefix.to.tab:main.tab.order").performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(loggedIn.loadedUrl()!!.startsWith("$server/mobile/invst/tradeList/stock"))
        assertEquals(View.GONE, loggedIn.findViewById<View>(R.id.login_guide_overlay).visibility)
    }

    @Test
    fun titleBarButtonsNeedLoginAndBadgeFollowsPush() {
        val loggedOut = start()
        // Logged out, the alarm button starts nothing.
        loggedOut.findViewById<View>(R.id.layout_alarm).performClick()
        assertEquals(null, shadowOf(loggedOut).nextStartedActivity)

        TestServer.logIn("b4@example.com")
        // One alarm on the server for this user should appear as a badge of 1 once the screen has
        // fetched it.
        TestServer.backend.addAlarm("b4@example.com", "01", "체결", "알림", "2026-12-01 09:00:00", "")
        val main = start()
        waitUntil { main.findViewById<TextView>(R.id.tv_alarm_count).text == "1" }
        main.findViewById<View>(R.id.layout_alarm).performClick()
        assertEquals(AlarmActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        main.findViewById<View>(R.id.layout_chat).performClick()
        // The chat list is started for a result, so it is read from the for-result queue rather
        // than with nextStartedActivity.
        assertEquals(ChatListV2Activity::class.java.name, shadowOf(main).nextStartedActivityForResult.intent.component!!.className)

        TestServer.backend.addAlarm("b4@example.com", "01", "체결", "알림", "2026-12-02 09:00:00", "")
        // The push service gets the message as Firebase hands it over, and the badge follows the server.
        val push = Robolectric.buildService(PushMessagingService::class.java).create().get()
        // This action with a message id is how FirebaseMessagingService receives a message, so
        // handleIntent reaches the service's message handling; with a second alarm now on the
        // server the badge is expected to reach 2 and stay visible.
        push.handleIntent(Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("google.message_id", "m-1").putExtra("title", "체결"))
        waitUntil { main.findViewById<TextView>(R.id.tv_alarm_count).text == "2" }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.tv_alarm_count).visibility)
        // The new-token action hands the token to the service, which is expected to store it where
        // Preference.getPushToken reads it.
        push.handleIntent(Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "new-token"))
        assertEquals("new-token", Preference.getPushToken(main))
    }

    @Test
    fun recreatedScreensKeepWorking() {
        TestServer.logIn("b5@example.com")
        // recreate() destroys the activity and builds it again from its saved state, so tab, chat
        // and badge handling must survive the round trip.
        val main = Robolectric.buildActivity(MainV2Activity::class.java).setup().recreate().get()
        main.findViewById<View>(R.id.layout_tabitem_search).performClick()
        assertTrue(main.loadedUrl()!!.startsWith("$server/mobile/invst/stockSearch"))
        main.findViewById<View>(R.id.layout_chat).performClick()
        assertEquals(ChatListV2Activity::class.java.name, shadowOf(main).nextStartedActivityForResult.intent.component!!.className)
        waitUntil { main.findViewById<View>(R.id.tv_alarm_count).visibility == View.GONE }
        TestServer.backend.addAlarm("b5@example.com", "01", "체결", "알림", "2026-12-01 09:00:00", "")
        // A local broadcast with this action, sent with no push at all, is enough to make the main
        // screen refetch its badge count from the server.
        LocalBroadcastManager.getInstance(main).sendBroadcast(Intent("pushMessageReceived"))
        waitUntil { main.findViewById<TextView>(R.id.tv_alarm_count).text == "1" }

        // The title's line-break rule is checked again after recreation, and the back button must
        // finish the page.
        val intent = WebV2Activity.newIntent(main, "공지\n사항", "$server/mobile/common/mClmtCntrFaqLst", false)
        val page = Robolectric.buildActivity(WebV2Activity::class.java, intent).setup().recreate().get()
        assertEquals("공지 사항", page.findViewById<TextView>(R.id.tv_title).text.toString())
        page.findViewById<View>(R.id.layout_back).performClick()
        assertTrue(page.isFinishing)
    }
}
