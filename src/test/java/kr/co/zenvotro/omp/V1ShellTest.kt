package kr.co.zenvotro.omp

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import kr.co.zenvotro.omp.custom.CustomTabView
import kr.co.zenvotro.omp.enums.CustomerTabType
import kr.co.zenvotro.omp.enums.InvestTabType
import kr.co.zenvotro.omp.enums.MyPageTabType
import kr.co.zenvotro.omp.ui.drawerlayout.quick.QuickMenuActivity
import kr.co.zenvotro.omp.ui.login.LoginNewActivity
import kr.co.zenvotro.omp.ui.main.WebMainActivity
import kr.co.zenvotro.omp.util.ActivityUtil
import kr.co.zenvotro.omp.util.KosSharedPreferences
import kr.co.zenvotro.omp.v2.main.AppState
import kr.co.zenvotro.omp.v2.main.WebV2Activity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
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
import org.robolectric.shadows.ShadowToast
import stubs.keystore.AndroidKeyStoreProvider
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class V1ShellTest {
    /**
     * Getting the shared server also points the server URL setting at it, so liveSessions and
     * clntNo ask the same backend the app talks to.
     */
    private val server = TestServer.use()
    /**
     * A getter, so every access returns the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AndroidKeyStoreProvider.install()
        TestServer.use()
        Preference.setRecentlyDrawerMenu(app, "")
    }

    @After
    fun tearDown() {
        // TestServer.logIn leaves these set for the whole process; resetting them lets the next
        // test begin logged out.
        AppState.isLoggedIn = false
        BaseApplication.getInstance().localLoginData = kr.co.zenvotro.omp.data.local.LocalLoginData()
    }

    /**
     * With no intent given, an explicit one for cls is used; the activity is taken through setup
     * before it is returned.
     */
    private fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent ?: Intent(app, cls)).setup().get()

    /** The page the screen's web fragment loaded last (its path, query left off). */
    private fun FragmentActivity.page(): String {
        ShadowLooper.idleMainLooper()
        // single() fails unless the screen holds exactly one WebFragment.
        val fragment = supportFragmentManager.fragments.filterIsInstance<WebFragment>().single()
        // Example: the base URL followed by "/mobile/corpinfo/news?x=1" gives
        // "/mobile/corpinfo/news"; the !! throws if nothing was loaded yet.
        return shadowOf(fragment.webView).lastLoadedUrl!!.removePrefix(server.baseUrl()).substringBefore('?')
    }

    /**
     * Depth first, returning the first TextView whose whole text equals the given text, or null
     * when none matches.
     */
    private fun View.findText(text: String): TextView? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).findText(text) }.firstOrNull()
        else -> null
    }

    private fun Activity.openDrawer() {
        // Opened at the end edge without animation, then the looper is idled so the drawer's list
        // is bound.
        findViewById<DrawerLayout>(R.id.baseDrawerLayout).openDrawer(android.view.Gravity.END, false)
        ShadowLooper.idleMainLooper()
    }

    /** Taps the drawer's sub menu row titled title. */
    private fun Activity.tapDrawerMenu(title: String) {
        openDrawer()
        val rv = findViewById<RecyclerView>(R.id.rvRightMenu)
        // A RecyclerView only holds views for rows on screen, so each position is scrolled to and
        // the looper advanced 20 ms before searching; firstNotNullOf throws if no row has the
        // title, and the click goes to the title's parent, the row itself.
        val row = (0 until rv.adapter!!.itemCount).firstNotNullOf {
            rv.scrollToPosition(it)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            rv.findText(title)
        }
        (row.parent as View).performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun Activity.nextIntent(): Intent {
        // Waits until the screen has started something, then takes that intent off the queue, so
        // the next call sees the one after it.
        waitUntil { shadowOf(this).peekNextStartedActivity() != null }
        return shadowOf(this).nextStartedActivity
    }

    @Test
    fun theV1LauncherEntryOpensTheV1Home() {
        val pm = app.packageManager
        // The package has two launcher entries, labelled app_name and app_name_v1.
        val entries = pm.queryIntentActivities(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName), 0)
        assertEquals(setOf(app.getString(R.string.app_name), app.getString(R.string.app_name_v1)), entries.map { it.loadLabel(pm).toString() }.toSet())
        val v1 = entries.single { it.loadLabel(pm) == app.getString(R.string.app_name_v1) }.activityInfo
        // The v1 entry is an alias whose target is WebMainActivity.
        assertEquals(WebMainActivity::class.java.name, v1.targetActivity)
        // Started through the alias name, as a launcher would start it, the home shows the main
        // page.
        val home = start(WebMainActivity::class.java, Intent(Intent.ACTION_MAIN).setClassName(app, v1.name))
        assertEquals("/mobile/main/mobileMain", home.page())
    }

    @Test
    fun eachV1ScreenOpensFromItsStarter() {
        // QuickMenuActivity only serves as the activity the starters are called from.
        val host = start(QuickMenuActivity::class.java)
        ActivityUtil.startHomeActivity(host)
        // nextScreen builds each started activity, so every screen is also created.
        assertTrue(host.nextScreen() is WebMainActivity)
        ActivityUtil.startCleanLoginActivity(host)
        assertTrue(host.nextScreen() is LoginNewActivity)
        ActivityUtil.startQuickMenuActivity(host)
        assertTrue(host.nextScreen() is QuickMenuActivity)
        // The tab index passed to each starter decides the page the new screen loads first.
        ActivityUtil.startInvestmentActivity(host, InvestTabType.NEWS.ordinal)
        assertEquals("/mobile/corpinfo/news", (host.nextScreen() as InvestmentActivity).page())
        ActivityUtil.startCustomerCenterActivity(host, CustomerTabType.FAQ.ordinal)
        assertEquals("/mobile/common/mClmtCntrFaqLst", (host.nextScreen() as CustomerCenterActivity).page())
        ActivityUtil.startMyPageActivity(host, MyPageTabType.SECURITIES_ACCOUNT_MANAGEMENT.ordinal)
        assertEquals("/mobile/mypage/secAccntMng", (host.nextScreen() as MyPageActivity).page())
    }

    @Test
    fun eachInvestmentAndCustomerCentreTabLoadsItsPage() {
        val investment = start(InvestmentActivity::class.java)
        // Without a tab, the first load is bizIntro.
        assertEquals("/mobile/corpinfo/bizIntro", investment.page())
        val tabs = investment.findViewById<TabLayout>(R.id.tabLayout)
        val investPages = listOf("expertDiagnosis", "corpPromotion", "discussionBoard", "news", "patent", "bizIntro")
        // Tabs are selected in the order 1 to 5 and then back to 0, and index i of investPages
        // names the page for the i-th selection: tab 4 gives news, tab 0 gives bizIntro.
        listOf(1, 2, 3, 4, 5, 0).forEachIndexed { i, tab ->
            tabs.getTabAt(tab)!!.select()
            assertEquals("/mobile/corpinfo/" + investPages[i], investment.page())
        }

        // Logged in so that user.userId is set for the LOGIN_ID check below.
        val user = TestServer.logIn("shell-tabs@example.com")
        // The SEQNO value of the webHashMap extra must appear in the first page the centre loads.
        val centre = start(CustomerCenterActivity::class.java, Intent(app, CustomerCenterActivity::class.java).putExtra("webHashMap", hashMapOf("SEQNO" to "7")))
        // The fragment found now is the one whose WebView is read after the tab changes below.
        val fragment = centre.supportFragmentManager.fragments.filterIsInstance<WebFragment>().single()
        assertTrue(shadowOf(fragment.webView).lastLoadedUrl!!.contains("SEQNO=7"))
        val centreTabs = centre.findViewById<CustomTabView>(R.id.customTabView).tabLayout
        val centrePages = listOf("/mobile/common/mServiceGuide", "/mobile/common/mClmtCntrFaqLst", "/mobile/mypage/qaLst", "/mobile/common/mClmtCntrLst")
        // Selections 1, 2, 3 and 0 map in order onto centrePages: tab 2 is the FAQ list and tab 0
        // is mClmtCntrLst.
        listOf(1, 2, 3, 0).forEachIndexed { i, tab ->
            centreTabs.getTabAt(tab)!!.select()
            assertEquals(centrePages[i], centre.page())
            // The 1:1 page gets the member's id; the detail values go no further than the next load.
            if (tab == 3) assertTrue(shadowOf(fragment.webView).lastLoadedUrl!!.contains("LOGIN_ID=" + user.userId))
        }
        // After the four tab loads, SEQNO is gone from the URL.
        assertFalse(shadowOf(fragment.webView).lastLoadedUrl!!.contains("SEQNO"))

        // Recreated (after a rotation or the process ended), each keeps its page and a tab picked then loads its own.
        val invested = Robolectric.buildActivity(InvestmentActivity::class.java).setup().recreate().get()
        // Tab 4 on the rebuilt investment screen still loads news.
        invested.findViewById<TabLayout>(R.id.tabLayout).getTabAt(4)!!.select()
        assertEquals("/mobile/corpinfo/news", invested.page())
        val recentre = Robolectric.buildActivity(CustomerCenterActivity::class.java).setup().recreate().get()
        recentre.findViewById<CustomTabView>(R.id.customTabView).tabLayout.getTabAt(2)!!.select()
        assertEquals("/mobile/common/mClmtCntrFaqLst", recentre.page())
    }

    @Test
    fun drawerMenusOpenTheirScreensOrMoveTheTabAndAreKeptAsRecent() {
        val home = start(WebMainActivity::class.java)
        // From the home, the drawer's news entry starts InvestmentActivity.
        home.tapDrawerMenu(app.getString(R.string.drawer_contents_news))
        // The started intent is built into a screen to check that it opens on news.
        val investment = start(InvestmentActivity::class.java, home.nextIntent())
        assertEquals("/mobile/corpinfo/news", investment.page())

        // The same screen moves to the tab instead of opening another one.
        investment.tapDrawerMenu(app.getString(R.string.drawer_contents_patent))
        // Patent is tab 5, selected on the screen that is already open.
        assertEquals(5, investment.findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition)
        assertEquals("/mobile/corpinfo/patent", investment.page())
        assertEquals(null, shadowOf(investment).peekNextStartedActivity())

        investment.tapDrawerMenu(app.getString(R.string.drawer_contents_order_list))
        // Order list opens a v2 web screen.
        assertEquals(WebV2Activity::class.java.name, investment.nextIntent().component!!.className)

        // Recent menus: newest first, shown in the drawer's header; one removed, then all.
        val again = start(WebMainActivity::class.java)
        // layoutMenu is tapped to bring up the drawer list read below.
        again.findViewById<View>(R.id.layoutMenu).performClick()
        ShadowLooper.idleMainLooper()
        // The recent menus sit in the header, the list's row at position 0.
        val header = again.findViewById<RecyclerView>(R.id.rvRightMenu).findViewHolderForAdapterPosition(0)!!.itemView
        val recent = header.findViewById<ViewGroup>(R.id.layoutRecentlyMenu)
        // The three menus tapped above, the order list first and news last.
        assertEquals(listOf("거래주문 조회", "특허", "뉴스"), (0 until recent.childCount).map { recent.getChildAt(it).findViewById<TextView>(R.id.tvRecentlyName).text.toString() })
        // Removing the middle entry also drops it from the stored preference.
        recent.getChildAt(1).findViewById<View>(R.id.ivRecentlyRemove).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(Preference.getRecentlyDrawerMenu(app).contains("특허"))
        // Tapping the newest entry opens its screen, the v2 web screen as before.
        recent.getChildAt(0).findViewById<View>(R.id.layoutRecently).performClick()
        assertEquals(WebV2Activity::class.java.name, again.nextIntent().component!!.className)
        // Remove all leaves the stored list as an empty string.
        header.findViewById<View>(R.id.tvRightHeaderAllRemove).performClick()
        assertEquals("", Preference.getRecentlyDrawerMenu(app))
    }

    @Test
    fun menuSearchFindsMenusByPartOfTheNameAndOpensOne() {
        val home = start(WebMainActivity::class.java)
        home.openDrawer()
        val search = home.findViewById<EditText>(R.id.etToolSearch)
        // Text matching no menu shows the empty-result view.
        search.setText("없는 메뉴")
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.tvSearchEmpty).visibility)

        // Search matches part of a name: "1:1" finds exactly one menu, shown with its parent
        // section.
        search.setText("1:1")
        ShadowLooper.idleMainLooper()
        val results = home.findViewById<RecyclerView>(R.id.rvSearchList)
        assertEquals(1, results.adapter!!.itemCount)
        assertEquals("고객센터 > 1:1문의", results.getChildAt(0).findViewById<TextView>(R.id.tvRelationSearch).text.toString())
        results.getChildAt(0).findViewById<View>(R.id.layoutRelationSearch).performClick()

        val intent = home.nextIntent()
        assertEquals(CustomerCenterActivity::class.java.name, intent.component!!.className)
        // The chosen menu opens the customer centre on its 1:1 tab, passed as the tab extra.
        assertEquals(CustomerTabType.ONE_AND_ONE.ordinal, intent.getIntExtra("tab", -1))
        // The search box is emptied, and the menu joins the recent list.
        assertEquals("", search.text.toString())
        assertTrue(Preference.getRecentlyDrawerMenu(app).contains("1:1문의"))
    }

    @Test
    fun logoutAsksThenEndsTheSessionAndOpensLogin() {
        // A member is logged in and a login email is stored, which logout is expected to clear.
        TestServer.logIn("shell-out@example.com")
        KosSharedPreferences(app).setString("key.pref.login.email", "kept until logout")
        // a rotation keeps the screen (its onDestroy would log the member out)
        val screen = Robolectric.buildActivity(WebMainActivity::class.java).setup()
        val home = screen.get()
        screen.configurationChange(Configuration(app.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        // The same instance means the change was handled without recreating the screen.
        assertSame(home, screen.get())
        home.openDrawer()
        home.findViewById<View>(R.id.tvToolLogout).performClick()
        // The first logout tap asks with drawer_logout_contents.
        assertEquals(app.getString(R.string.drawer_logout_contents), alertMessage())
        // btn_action doesn't log out: the server still counts one live session.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_action).performClick()
        assertEquals(1, server.liveSessions("shell-out@example.com"))

        home.findViewById<View>(R.id.tvToolLogout).performClick()
        // Confirming ends the server session, opens LoginNewActivity and clears the stored email.
        confirmAlert()
        assertEquals(LoginNewActivity::class.java.name, home.nextIntent().component!!.className)
        assertEquals(0, server.liveSessions("shell-out@example.com"))
        assertEquals("", KosSharedPreferences(app).getString("key.pref.login.email"))
    }

    @Test
    fun backOnTheHomeAsksBeforeShuttingDown() {
        val home = start(WebMainActivity::class.java)
        // Back on the home asks with drawer_shutdown_contents.
        home.onBackPressed()
        assertEquals(app.getString(R.string.drawer_shutdown_contents), alertMessage())
        // btn_action leaves the home running.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_action).performClick()
        assertFalse(home.isFinishing)
        home.onBackPressed()
        // A second back, confirmed this time, finishes the home.
        confirmAlert()
        assertTrue(home.isFinishing)

        // With a back button the home just closes.
        val second = start(WebMainActivity::class.java, Intent(app, WebMainActivity::class.java).putExtra("isBackBtn", true))
        second.onBackPressed()
        assertTrue(second.isFinishing)
    }

    @Test
    fun loginNewLogsInWithEmailAndPasswordAndOpensHome() {
        server.addUser("shell-in@example.com", "right-pw!", "박영수")
        val login = start(LoginNewActivity::class.java)
        login.findViewById<EditText>(R.id.etEmail).setText("shell-in@example.com")
        // With an email but no password, login stops at a toast with login_login_contents.
        login.findViewById<TextView>(R.id.tvLogin).performClick()
        assertEquals(app.getString(R.string.login_login_contents), ShadowToast.getTextOfLatestToast())

        login.findViewById<EditText>(R.id.etPassword).setText("wrong")
        login.findViewById<TextView>(R.id.tvLogin).performClick()
        // A wrong password brings up an alert whose message starts with that text.
        assertTrue(alertMessage().startsWith("비밀번호가 일치하지 않습니다."))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm).performClick()

        login.findViewById<EditText>(R.id.etPassword).setText("right-pw!")
        // The right password opens the home, stores the member's client number as userId and
        // leaves one live session on the server.
        login.findViewById<TextView>(R.id.tvLogin).performClick()
        val intent = login.nextIntent()
        assertEquals(WebMainActivity::class.java.name, intent.component!!.className)
        assertEquals(server.clntNo("shell-in@example.com"), BaseApplication.getInstance().localLoginData.userId)
        assertEquals(1, server.liveSessions("shell-in@example.com"))
    }

    @Test
    fun loginNewLogsInAgainByItselfWithAutoLoginAndOffersSignUpAndPasswordFind() {
        server.addUser("shell-auto@example.com", "auto-pw!", "최민호")
        val first = start(LoginNewActivity::class.java)
        // The sign-up link opens a web screen on regFormStep1.
        first.findViewById<TextView>(R.id.tvServiceSign).performClick()
        assertTrue(first.nextIntent().getStringExtra("key.intent.url")!!.endsWith("/mobile/join/regFormStep1"))
        first.findViewById<EditText>(R.id.etEmail).setText("shell-auto@example.com")
        first.findViewById<EditText>(R.id.etPassword).setText("auto-pw!")
        // Auto login is switched on before logging in.
        first.findViewById<TextView>(R.id.tvAutoLogin).performClick()
        first.findViewById<TextView>(R.id.tvLogin).performClick()
        assertEquals(WebMainActivity::class.java.name, first.nextIntent().component!!.className)

        // The local session is emptied; the new login screen fills in the email and logs in by
        // itself.
        BaseApplication.getInstance().localLoginData = kr.co.zenvotro.omp.data.local.LocalLoginData()
        val again = start(LoginNewActivity::class.java)
        assertEquals("shell-auto@example.com", again.findViewById<EditText>(R.id.etEmail).text.toString())
        assertEquals(WebMainActivity::class.java.name, again.nextIntent().component!!.className)
        assertEquals(server.clntNo("shell-auto@example.com"), BaseApplication.getInstance().localLoginData.userId)

        again.findViewById<TextView>(R.id.tvPasswordFind).performClick()
        // Password find opens a web screen on ompPwdFind.
        assertTrue(again.nextIntent().getStringExtra("key.intent.url")!!.endsWith("/api/mobile/ompPwdFind"))

        // The certificate info change reaches the MyPass SDK, which reports MyPass missing (1103).
        again.findViewById<TextView>(R.id.tvInfoModify).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(ShadowToast.getTextOfLatestToast().contains("(1103)"))
    }

    @Test
    fun homeLoadsItsPageWithTheAlarmBadgeFromTheServer() {
        val user = TestServer.logIn("shell-alarm@example.com")
        // Two alarms for the member, so the badge should read 2.
        server.addAlarm("shell-alarm@example.com", "01", "체결", "매도 체결", "2026-01-02 10:00:00", "/mobile/mypage/invstMyPageMyContLstMng")
        server.addAlarm("shell-alarm@example.com", "02", "협상", "협상 요청", "2026-01-03 10:00:00", "/mobile/mypage/invstMyPageMyNegoLstMng")
        val home = start(WebMainActivity::class.java)
        assertEquals("/mobile/main/mobileMain", home.page())
        val badge = home.findViewById<TextView>(R.id.tvAlarm)
        // The badge is filled from a background request, so the test waits until it shows.
        waitUntil { badge.visibility == View.VISIBLE }
        assertEquals("2", badge.text.toString())

        // The screens of the shell show it in their title bar.
        val investment = start(InvestmentActivity::class.java)
        val toolbarBadge = investment.findViewById<TextView>(R.id.tvMyToolbarAlarm)
        waitUntil { toolbarBadge.visibility == View.VISIBLE }
        assertEquals("2", toolbarBadge.text.toString())
        assertTrue(user.userId.isNotEmpty())
    }

    @Test
    fun quickMenuOpensAndEditsItsList() {
        val home = start(WebMainActivity::class.java)
        home.openDrawer()
        // The drawer's quick button opens QuickMenuActivity.
        home.findViewById<View>(R.id.tvToolBottomQuick).performClick()
        // Kept as a controller so the screen can be paused, stopped and destroyed below.
        val screen = Robolectric.buildActivity(QuickMenuActivity::class.java, home.nextIntent()).setup()
        val quick = screen.get()
        val chosen = quick.findViewById<RecyclerView>(R.id.rvQuickRight)
        // Tapping a menu in the left list adds it to the chosen list on the right, numbered in
        // order.
        quick.findViewById<RecyclerView>(R.id.rvQuickLeft).findText(app.getString(R.string.drawer_contents_order_list))!!.performClick()
        quick.findViewById<RecyclerView>(R.id.rvQuickLeft).findText(app.getString(R.string.drawer_contents_order_search))!!.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(2, chosen.adapter!!.itemCount)
        // The second chosen item is numbered 02.
        assertEquals("02", chosen.getChildAt(1).findViewById<TextView>(R.id.tvRightNumber).text.toString())
        // Removing the first item leaves only order_search.
        chosen.getChildAt(0).findViewById<View>(R.id.ivRightRemove).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(1, chosen.adapter!!.itemCount)
        assertEquals(app.getString(R.string.drawer_contents_order_search), chosen.getChildAt(0).findViewById<TextView>(R.id.tvRightMenuName).text.toString())

        // Two chosen, the screen closed and opened again: both are there, in the chosen order.
        quick.findViewById<RecyclerView>(R.id.rvQuickLeft).findText(app.getString(R.string.drawer_contents_order_list))!!.performClick()
        // The close button finishes the screen; destroying it then runs the rest of its lifecycle.
        quick.findViewById<View>(R.id.ivQuickClose).performClick()
        assertTrue(quick.isFinishing)
        screen.pause().stop().destroy()
        // A new QuickMenuActivity reads the chosen list back: order_search, then order_list, which
        // was added after it.
        val reopened = start(QuickMenuActivity::class.java).findViewById<RecyclerView>(R.id.rvQuickRight)
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(R.string.drawer_contents_order_search, R.string.drawer_contents_order_list).map { app.getString(it) },
            (0 until reopened.childCount).map { reopened.getChildAt(it).findViewById<TextView>(R.id.tvRightMenuName).text.toString() })
    }
}
