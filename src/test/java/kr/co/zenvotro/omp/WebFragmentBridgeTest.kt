/*
 * Tests the JavaScript interface object that a WebFragment registers on its WebView, and checks
 * what reaches the page or which screen opens. Tests log in on the test server, build a host
 * activity, call bridge methods with JSON shaped as a page sends it, then read the outcome.
 * Page.answer waits for the last evaluated script to be a call of a named function and parses its
 * argument. Page.started waits for the next started activity intent and removes it. Replies from
 * other apps and screens (wallet, MyPass, the identity check, stock search) are fed back through
 * newIntent or receiveResult, and tearDown clears the shared AppState login flag.
 */
package kr.co.zenvotro.omp

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import com.dalronia.openpass.interfacelib.SKCertManagerTest
import kr.co.zenvotro.omp.constants.Constants
import kr.co.zenvotro.omp.enums.CustomerTabType
import kr.co.zenvotro.omp.enums.DealType
import kr.co.zenvotro.omp.enums.InvestTabType
import kr.co.zenvotro.omp.ui.login.LoginNewActivity
import kr.co.zenvotro.omp.ui.main.WebMainActivity
import kr.co.zenvotro.omp.ui.order.OrderRegistActivity
import kr.co.zenvotro.omp.ui.order.OrderSearchNewActivity
import kr.co.zenvotro.omp.util.KosSharedPreferences
import kr.co.zenvotro.omp.v2.main.AppState
import kr.co.zenvotro.omp.v2.main.ChatListV2Activity
import kr.co.zenvotro.omp.v2.url.ScreenUrl
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowDialog
import stubs.did.DidWallet
import stubs.fido.Authenticator
import stubs.keystore.AndroidKeyStoreProvider
import stubs.mypass.MyPassApp
import stubs.mypass.OutsideApps

/**
 * F2: the v1 page calls, made as a page makes them: through the object WebFragment's WebView holds
 * under "AndroidBridge", with the page's JSON.
 */
@RunWith(RobolectricTestRunner::class)
class WebFragmentBridgeTest {
    /**
     * Kept for the whole test: tests read its baseUrl and add stocks and certificates to it before
     * building a page.
     */
    private val server = TestServer.use()
    /**
     * A getter, so the application is looked up on each use rather than captured when the test
     * object is built.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        // AppState is shared across tests in the same process, so a login left set here would leak
        // into the next test.
        AppState.isLoggedIn = false
    }

    /** A v1 screen, the WebFragment showing its page and the page's bridge. */
    private class Page<A : Activity>(val controller: ActivityController<A>, container: Int) {
        /**
         * Read through the controller on each access, so it follows the activity through any
         * lifecycle calls the controller makes.
         */
        val screen: A get() = controller.get()
        /**
         * The container id differs per screen (webFragment, subFragment). The cast throws if that
         * container holds no WebFragment, which fails the test at construction.
         */
        val fragment = (screen as androidx.fragment.app.FragmentActivity).supportFragmentManager.findFragmentById(container) as WebFragment
        /**
         * Taken from the interfaces the WebView shadow recorded under "AndroidBridge", so tests
         * call the same object a page script would reach.
         */
        val bridge = shadowOf(fragment.webView).getJavascriptInterface("AndroidBridge") as WebFragmentBridge

        /** The JSON the app last handed the page's function fn. */
        fun answer(fn: String): JSONObject {
            // Only the most recent evaluated script is checked, so a later call to another
            // function hides an earlier answer. For "getOpenPassData({...})", removing the prefix
            // "getOpenPassData(" and the trailing ")" leaves the JSON object.
            waitUntil { shadowOf(fragment.webView).lastEvaluatedJavascript?.startsWith("$fn(") == true }
            return JSONObject(shadowOf(fragment.webView).lastEvaluatedJavascript.removePrefix("$fn(").removeSuffix(")"))
        }

        fun started(): Intent {
            // Peeking does not consume the intent; the next line does, so successive started()
            // calls return intents in the order they were started.
            waitUntil { shadowOf(screen).peekNextStartedActivity() != null }
            return shadowOf(screen).nextStartedActivity
        }
    }

    /**
     * The home screen hosts its WebFragment in R.id.webFragment, while the investment screen below
     * uses R.id.subFragment.
     */
    private fun home() = Page(Robolectric.buildActivity(WebMainActivity::class.java).setup(), R.id.webFragment)

    private fun investment() = Page(Robolectric.buildActivity(InvestmentActivity::class.java).setup(), R.id.subFragment)

    private fun Intent.url() = getStringExtra("key.intent.url")

    /**
     * The as-cast to a nullable map yields null when the extra is absent; the customer-center
     * checks rely on that.
     */
    @Suppress("UNCHECKED_CAST")
    private fun Intent.map(key: String) = getSerializableExtra(key) as HashMap<String, String>?

    // ---- tests ----

    @Test
    fun didLoginGoesThroughTheWalletAndAnswersThePageWithTheHolder() {
        TestServer.logIn("did1@example.com")
        val page = home()
        // The name holds double quotes, so the assertion below also checks that they survive being
        // written into the page's JSON.
        val wallet = DidWallet(server.baseUrl(), "김지갑 \"Jay\"", "20301231")

        // Starts the wallet request; the wallet builds its reply from that started intent, and
        // newIntent hands the reply to the activity as if the wallet had returned.
        page.bridge.didRemoteJ()
        val answer = wallet.answer(page.started())
        page.controller.newIntent(answer)

        val data = page.answer("getOpenPassData")
        assertEquals(answer.getStringExtra("pairwiseDID"), data.getString("DN"))
        assertEquals(answer.getStringExtra("publicKey"), data.getString("PUBLIC_KEY"))
        assertEquals("김지갑 \"Jay\"", data.getString("NAME"))
        assertEquals("20301231", data.getString("XPIR_DATE"))
    }

    @Test
    fun didTypeLSendsTheDidAloneAndAnAnswerTheWalletDidNotGiveIsRefused() {
        TestServer.logIn("did2@example.com")
        val page = home()
        val wallet = DidWallet(server.baseUrl(), "박지갑", "20291130")

        page.bridge.didRemoteL()
        val request = page.started()
        // Type "L" asks for the DID alone, so the page receives an empty PUBLIC_KEY and no
        // XPIR_DATE.
        assertEquals("L", request.getStringExtra("type"))
        val answer = wallet.answer(request)
        page.controller.newIntent(answer)
        val data = page.answer("getOpenPassData")
        assertEquals(answer.getStringExtra("pairwiseDID"), data.getString("DN"))
        assertEquals("", data.getString("PUBLIC_KEY"))
        assertTrue(!data.has("XPIR_DATE"))

        page.bridge.didRemoteJ()
        page.started()
        // Copies the genuine reply but swaps in a pairwiseDID the wallet never issued. The screen
        // must alert and leave the page's last getOpenPassData call unchanged, hence the string
        // comparison with the earlier data.
        page.controller.newIntent(Intent(answer).putExtra("pairwiseDID", "did:wallet:forged"))
        assertEquals("DID 인증이 완료되지 않았습니다.", alertMessage())
        assertEquals(data.toString(), page.answer("getOpenPassData").toString())
    }

    @Test
    fun chatChannelAndListOpen() {
        val me = TestServer.logIn("v1.chat@example.com").userId
        val page = home()

        page.bridge.openChatModalChannel("""{"CHANNEL_URL":"ch-v1","CHANNEL_TITLE":"브이원 매도","ORDER_NO":"O7","LOGIN_ID":"$me","IS_TONGIL":"Y"}""")
        page.started().let {
            assertEquals(ChatListV2Activity::class.java.name, it.component!!.className)
            // Each JSON key maps to one extra in order, e.g. CHANNEL_URL to groupChannelUrl and
            // IS_TONGIL to isTongil.
            assertEquals(listOf("ch-v1", "브이원 매도", "O7", me, "Y"), listOf("groupChannelUrl", "groupChannelTitle", "orderNo", "loginId", "isTongil").map(it::getStringExtra))
            assertTrue(it.getBooleanExtra("detailMove", false))
        }
        page.bridge.openChatModalChannelList("""{"LOGIN_ID":"$me"}""")
        page.started().let {
            assertEquals(ChatListV2Activity::class.java.name, it.component!!.className)
            assertEquals(me, it.getStringExtra("loginId"))
            // The default passed here is true, so the assertion only holds if the list call puts
            // false in explicitly.
            assertEquals(false, it.getBooleanExtra("detailMove", true))
        }
        // the calls the v2 bridge shares (leave, papers, downloads) reach the same action: here the server's refusal
        page.bridge.channelsLeave("""{"CHANNEL_URL":"ch-v1"}""")
        assertEquals("필수 항목(ORDER_NO)이 없습니다.", alertMessage())
    }

    @Test
    fun eachAppSchemeOpensItsScreenWithItsValues() {
        TestServer.logIn("v1.scheme@example.com")
        val page = home()
        // Each call opens one screen and returns its intent.
        fun scheme(json: String): Intent {
            // web pages open through v2's startWebActivity, which drops a second call within 900 ms
            if (json.contains("TRADE_LIST") || json.contains("FN_GUIDE")) Thread.sleep(950)
            page.bridge.openAppScheme(json)
            return page.started()
        }

        // Maps each page DEAL_TP code to the DealType whose type lands in the web hashmap: "10"
        // becomes SELL, "20" becomes BUYING, and an empty code becomes ALL.
        for ((deal, type) in listOf("10" to DealType.SELL, "20" to DealType.BUYING, "" to DealType.ALL)) {
            scheme("""{"APPSCHEME":"TRADE_LIST","DEAL_TP":"$deal","STK_NM":"한빛바이오","STK_CODE":"123450"}""").let {
                assertEquals(ScreenUrl.MainOrder.url, it.url())
                assertEquals(mapOf("DEAL_TP" to type.type, "STK_NM" to "한빛바이오", "STK_CODE" to "123450"), it.map("key.intent.web.hashmap"))
            }
        }
        scheme("""{"APPSCHEME":"NEWS_LIST"}""").let {
            assertEquals(InvestmentActivity::class.java.name, it.component!!.className)
            assertEquals(InvestTabType.NEWS.ordinal, it.getIntExtra("tab", -1))
        }
        // NICE_CHECK starts its screen for a result after a posted step, hence the idle main
        // looper before reading the request.
        page.bridge.openAppScheme("""{"APPSCHEME":"NICE_CHECK"}""")
        ShadowLooper.idleMainLooper()
        val check = shadowOf(page.screen).nextStartedActivityForResult.intent
        assertEquals(Constants.URL_NICE_CHECK, check.url())
        // the identity check's values come back to the page
        shadowOf(page.screen).receiveResult(check, Activity.RESULT_OK, Intent().putExtra("NAME", "홍길동").putExtra("BIRTH", "19900101"))
        assertEquals("홍길동", page.answer("getNiceCheckData").getString("NAME"))

        scheme("""{"APPSCHEME":"MAIN"}""").let {
            assertEquals(WebMainActivity::class.java.name, it.component!!.className)
            // Both flags and no others, so the main screen replaces the whole task.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, it.flags)
        }
        // Each customer-center scheme selects its tab and passes its sequence key on under
        // webHashMap.
        for ((seq, tab, key) in listOf(Triple("CLMT_CNTR", CustomerTabType.GONGJI, "SEQNO"), Triple("QA_LIST", CustomerTabType.ONE_AND_ONE, "INVST_INQ_SEQNO"),
                Triple("CLMT_FAQ", CustomerTabType.FAQ, "SEQNO"))) {
            scheme("""{"APPSCHEME":"$seq","$key":"12"}""").let {
                assertEquals(CustomerCenterActivity::class.java.name, it.component!!.className)
                assertEquals(tab.ordinal, it.getIntExtra("tab", -1))
                assertEquals(mapOf(key to "12"), it.map("webHashMap"))
            }
            // The same key given as the number 0 instead of a string leaves webHashMap absent.
            assertEquals(null, scheme("""{"APPSCHEME":"$seq","$key":0}""").map("webHashMap"))
        }
        scheme("""{"APPSCHEME":"ORDER_SUBMIT","STK_CODE":"123450","STK_NM":"한빛바이오"}""").let {
            assertEquals(OrderRegistActivity::class.java.name, it.component!!.className)
            assertEquals("123450", (it.getSerializableExtra("stock") as kr.co.zenvotro.omp.data.model.Stock.ResultMap).STK_CODE)
        }
        scheme("""{"APPSCHEME":"FN_GUIDE","IS_TONGIL":"Y","STK_CODE":"123450","ENTP_NO":"E1"}""").let {
            assertEquals(Constants.URL_STOCK_INFO, it.url())
            assertEquals(mapOf("IS_TONGIL" to "Y", "STK_CODE" to "123450", "ENTP_NO" to "E1"), it.map("key.intent.web.hashmap"))
        }
        // Called directly rather than through scheme(): it shows an alert first, and only
        // confirming it starts the login screen.
        page.bridge.openAppScheme("""{"APPSCHEME":"LOGIN_TOKEN"}""")
        assertEquals("세션이 만료되었습니다.\n로그인 페이지로 이동합니다.", alertMessage())
        confirmAlert()
        assertEquals(LoginNewActivity::class.java.name, page.started().component!!.className)

        // A saved email is set first so the next check proves LOGOUT empties it.
        KosSharedPreferences(app).setString("key.pref.login.email", "x")
        scheme("""{"APPSCHEME":"LOGOUT"}""").let { assertEquals(LoginNewActivity::class.java.name, it.component!!.className) }
        assertEquals("", KosSharedPreferences(app).getString("key.pref.login.email"))
        // LOGIN starts nothing checked here; after the posted work runs, the screen is finishing.
        page.bridge.openAppScheme("""{"APPSCHEME":"LOGIN"}""")
        ShadowLooper.idleMainLooper()
        assertTrue(page.screen.isFinishing)
    }

    @Test
    fun tabMoveAndCorpInfoLoadTheInvestmentTabsPages() {
        TestServer.logIn("v1.invest@example.com")
        val page = investment()
        // TAB is the tab's ordinal as a JSON number; the tab's page is loaded after the main
        // looper runs.
        page.bridge.tabMove("""{"TAB":${InvestTabType.NEWS.ordinal}}""")
        ShadowLooper.idleMainLooper()
        assertTrue(shadowOf(page.fragment.webView).lastLoadedUrl.startsWith(Constants.URL_NEWS))

        page.bridge.openAppScheme("""{"APPSCHEME":"CORP_INFO","SRCH_VAL":"바이오"}""")
        ShadowLooper.idleMainLooper()
        // The URL is the failure message, and the check needs both the business-info prefix and a
        // SRCH_VAL query parameter.
        shadowOf(page.fragment.webView).lastLoadedUrl.let { assertTrue(it, it.startsWith(Constants.URL_BUSINESS_INFO) && it.contains("SRCH_VAL=")) }
    }

    @Test
    fun myPageMovesToTheSecuritiesAccountTabAndCleanLoginOpensTheLogin() {
        TestServer.logIn("v1.mypage@example.com")
        val page = Page(Robolectric.buildActivity(MyPageActivity::class.java).setup(), R.id.webFragment)
        // MyPageActivity first loads the alarm box page; myAccntMngTab with an empty object then
        // switches the same WebView to account management.
        assertTrue(shadowOf(page.fragment.webView).lastLoadedUrl.startsWith(ScreenUrl.AlarmBox.url))
        page.bridge.myAccntMngTab("{}")
        ShadowLooper.idleMainLooper()
        assertTrue(shadowOf(page.fragment.webView).lastLoadedUrl.startsWith(Constants.URL_SECURITIES_ACCOUNT_MANAGEMENT))

        page.bridge.startCleanLogin()
        page.started().let {
            assertEquals(LoginNewActivity::class.java.name, it.component!!.className)
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, it.flags)
        }
    }

    @Test
    fun stockSearchResultComesBackToThePage() {
        TestServer.logIn("v1.search@example.com")
        server.addStock("V300", "브이바이오", "K-OTC", "N", "N")
        val page = home()
        // The search is started for a result with DealType.ALL, then built as its own activity
        // from that request.
        page.bridge.openNltdAllSearch()
        ShadowLooper.idleMainLooper()
        val asked = shadowOf(page.screen).nextStartedActivityForResult.intent
        assertEquals(DealType.ALL, asked.getSerializableExtra("dealType"))

        // the user picks the stock on the search screen, whose result goes back to the page
        val search = Robolectric.buildActivity(OrderSearchNewActivity::class.java, asked).setup().get()
        val list = search.findViewById<RecyclerView>(R.id.recyclerView)
        fun row() = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.name) }.firstOrNull { it.text == "브이바이오" }
        // Rows exist only after the list is measured and laid out, and they arrive once the search
        // loads, so both are redone on each poll until the row appears.
        waitUntil { list.measure(0, 0); list.layout(0, 0, 1000, 4000); row() != null }
        row()!!.performClick()
        // The search screen's own result code and intent go back to the home screen, which then
        // calls getStockSearchData on the page.
        shadowOf(page.screen).receiveResult(asked, shadowOf(search).resultCode, shadowOf(search).resultIntent)
        page.answer("getStockSearchData").let {
            assertEquals("V300", it.getString("STK_CODE"))
            assertEquals("브이바이오", it.getString("STK_NM"))
        }
    }

    @Test
    fun keypadAnswersThePageWithTheEncryptedPin() {
        TestServer.logIn("v1.keypad@example.com")
        val page = home()
        // The view's click opens the keypad through the bridge, and enterPin is given that view.
        enterPin(View(app).apply { setOnClickListener { page.bridge.openKeyPad() } })

        val answer = page.answer("fnGetKeyPad")
        assertEquals("4", answer.getString("PAD_COUNT"))
        // the keypad's E2E block: its 584-character header and 32 characters a digit
        assertEquals(584 + 4 * 32, answer.getString("CERTI_DATA").length)
    }

    @Test
    fun openPassSignatureGoesThroughMyPassAndTheServerToThePage() {
        // The keystore provider and SDK reset come before MyPass is installed and the certificate
        // is registered.
        AndroidKeyStoreProvider.install()
        SKCertManagerTest.resetSdk()
        val email = "v1.mypass@example.com"
        TestServer.logIn(email, name = "홍길동 \"Gil\"")
        val outside = OutsideApps(MyPassApp(), Authenticator())
        MyPassApp.install(app, MyPassApp.VERSION_CODE, true)
        server.registerCertificate(email, outside.myPass.certs[0].certificate)
        val page = home()
        // True once the last evaluated script is a getOpenPassData call.
        fun answered() = shadowOf(page.fragment.webView).lastEvaluatedJavascript?.startsWith("getOpenPassData") == true

        page.bridge.openPassRemote("""{"CLNT_CNF_NO":"$email"}""")
        // A showing dialog also ends the wait, so a failure ends it without an answer and answer()
        // below then fails.
        outside.runUntil { answered() || ShadowDialog.getLatestDialog()?.isShowing == true }
        val data = page.answer("getOpenPassData")
        assertEquals(outside.myPass.certs[0].certificate.subjectX500Principal.name, data.getString("DN"))
        assertEquals("홍길동 \"Gil\"", data.getString("NAME"))
        assertTrue(data.getString("XPIR_DATE").matches(Regex("\\d{8}")))

        // the DID variant hands the server's answer to the page through resultCertifyDID
        page.fragment.evaluateJavascript("mark", "{}")
        page.bridge.didRemote("""{"CLNT_CNF_NO":"$email"}""")
        outside.runUntil { answered() }
        assertEquals(data.toString(), page.answer("getOpenPassData").toString())
    }
}
