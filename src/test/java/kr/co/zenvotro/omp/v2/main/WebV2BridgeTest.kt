/*
 * Calls the methods of the bridge object each WebV2Fragment registers in its WebView, with JSON
 * argument strings, and checks what each call leads to in the app and on the test backend. A
 * bridge inside the main screen is expected to open the stock and trade overlays and switch tabs
 * in place, while the same calls from a page in a stand-alone WebV2Activity start
 * StockScreenActivity or TradeScreenActivity. Other tests cover leaving a chat channel, paper
 * requests, file and spreadsheet downloads handed to a viewer through the app's FileProvider, and
 * certificate signing, whose answer returns to the page as evaluated JavaScript. Where a flow goes
 * on past a recorded intent, the test builds the next activity itself and passes results back by
 * hand.
 */
package kr.co.zenvotro.omp.v2.main

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.forgetFileProviderRoots
import kr.co.zenvotro.omp.TestServer
import kr.co.zenvotro.omp.alertMessage
import kr.co.zenvotro.omp.confirmAlert
import kr.co.zenvotro.omp.v2.api.login.LoginFetchr
import kr.co.zenvotro.omp.v2.certificate.CertImportActivity
import kr.co.zenvotro.omp.v2.certificate.CertListForSignActivity
import kr.co.zenvotro.omp.v2.certificate.CertValidateActivity
import kr.co.zenvotro.omp.v2.certificate.CertificateManager
import kr.co.zenvotro.omp.v2.login.LoginV2Activity
import kr.co.zenvotro.omp.v2.url.ScreenUrl
import kr.co.zenvotro.omp.waitUntil
import org.json.JSONException
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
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
import stubs.relay.TestCertificates
import java.io.File
import java.util.Base64

/**
 * F1: each page call goes through the object the WebView holds under "AndroidBridge", as a page's script makes it.
 */
@RunWith(RobolectricTestRunner::class)
class WebV2BridgeTest {
    private val backend get() = TestServer.backend
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestServer.use()
    }

    @After
    fun tearDown() {
        AppState.isLoggedIn = false
        // checkActivities(true) makes Robolectric throw ActivityNotFoundException for intents no
        // activity resolves; it is turned off here so that no test leaves it on for the next.
        shadowOf(app).checkActivities(false)
    }

    /**
     * Returns the object registered with addJavascriptInterface under that name; the cast fails if
     * anything else was registered.
     */
    private fun WebV2Fragment.bridge() = shadowOf(webView).getJavascriptInterface("AndroidBridge") as WebV2Bridge

    /** A page shown outside the main screen (WebV2Activity), and its fragment. */
    private fun page(): Pair<WebV2Activity, WebV2Fragment> {
        // A WebV2Activity is not the main screen, so its bridge has no overlays to open and is
        // expected to start activities instead.
        val screen = Robolectric.buildActivity(WebV2Activity::class.java,
            WebV2Activity.newIntent(app, "page", ScreenUrl.MyOrders.url, true)).setup().get()
        return screen to screen.findWebFragment()
    }

    private fun Activity.started(): Intent {
        // Waits until an intent has been recorded, then takes it off the queue, so two calls in a
        // row read two different starts.
        waitUntil { shadowOf(this).peekNextStartedActivity() != null }
        return shadowOf(this).nextStartedActivity
    }

    private fun View.shown() = visibility == View.VISIBLE

    /** A deal of the logged-in seller with a buyer who asked to negotiate. */
    private fun deal(seller: String, buyer: String, code: String): String {
        backend.addUser(buyer, "pw1234!", "매수자")
        backend.addStock(code, "에프원", "K-OTC", "N", "N")
        // Returns the order number; the buyer's request uses the same quantity, 10, and price,
        // 9,000, as the sell order.
        return backend.addOrder(seller, code, "SELL", 9000, 10, true).also { backend.requestNego(it, buyer, 10, 9000) }
    }

    @Test
    fun stockTradeTabAndLoginCallsOpenTheMainScreensOverlaysAndTheScreensElsewhere() {
        TestServer.logIn("f1.main@example.com")
        backend.addStock("F100", "에프바이오", "K-OTC", "N", "N")
        val main = Robolectric.buildActivity(MainV2Activity::class.java).setup().get()
        fun part(id: Int) = main.supportFragmentManager.findFragmentById(id) as WebV2Fragment
        val bridge = part(R.id.web_fragment).bridge()

        // DEAL_TP 20 is expected to select the buy view of the stock details, with a query ending
        // in STK_CODE followed by ENTP_NO.
        bridge.openStockScreen("""{"STK_CODE":"F100","ENTP_NO":"E9","DEAL_TP":"20"}""")
        ShadowLooper.idleMainLooper()
        assertTrue(main.findViewById<View>(R.id.layout_stock_info).shown())
        assertTrue(shadowOf(part(R.id.stock_info_webview).webView).lastLoadedUrl.let { it.startsWith(ScreenUrl.StockDetailInfoBuy.url) && it.endsWith("STK_CODE=F100&ENTP_NO=E9") })

        // Without DEAL_TP the trade overlay is expected to load the sell page.
        bridge.openTradeScreen("""{"STK_CODE":"F100"}""")
        ShadowLooper.idleMainLooper()
        assertTrue(main.findViewById<View>(R.id.layout_trade_screen).shown())
        assertTrue(shadowOf(part(R.id.trade_stock_webview).webView).lastLoadedUrl.let { it.startsWith(ScreenUrl.TradeSell.url) && it.endsWith("STK_CODE=F100") })

        // PARAM is appended after a question mark to the tab's URL, and switching tabs is expected
        // to close both overlays.
        bridge.switchTabTo("""{"TAB":"SEARCH","PARAM":"q=1"}""")
        ShadowLooper.idleMainLooper()
        assertTrue(shadowOf(part(R.id.web_fragment).webView).lastLoadedUrl.startsWith("${ScreenUrl.MainSearch.url}?q=1"))
        assertTrue(!main.findViewById<View>(R.id.layout_stock_info).shown() && !main.findViewById<View>(R.id.layout_trade_screen).shown())

        bridge.openAppScheme("""{"APPSCHEME":"LOGIN"}""")
        assertEquals(LoginV2Activity::class.java.name, main.started().component!!.className)

        val (screen, fragment) = page()
        // From the stand-alone page, a stock call without DEAL_TP starts StockScreenActivity with
        // the total-info URL and the code as extras, while a trade call with DEAL_TP 20 gets the
        // buy URL.
        fragment.bridge().openStockScreen("""{"STK_CODE":"F100"}""")
        screen.started().let {
            assertEquals(StockScreenActivity::class.java.name, it.component!!.className)
            assertEquals(ScreenUrl.StockDetailInfoTotal.url, it.getStringExtra("key.intent.url"))
            assertEquals("F100", it.getStringExtra("key.intent.stock.code"))
        }
        fragment.bridge().openTradeScreen("""{"STK_CODE":"F100","DEAL_TP":"20"}""")
        screen.started().let {
            assertEquals(TradeScreenActivity::class.java.name, it.component!!.className)
            assertEquals(ScreenUrl.TradeBuy.url, it.getStringExtra("key.intent.url"))
        }
        fragment.bridge().openAppScheme("""{"APPSCHEME":"LOGIN"}""")
        assertEquals(LoginV2Activity::class.java.name, screen.started().component!!.className)
    }

    @Test
    fun leavingAChannelReachesTheServerThenOpensTheChatList() {
        val me = TestServer.logIn("f1.leave@example.com").userId
        val order = deal("f1.leave@example.com", "f1.leave.buyer@example.com", "F200")
        val (screen, fragment) = page()

        // without ORDER_NO the server refuses, and the page stays
        fragment.bridge().channelsLeave("""{"CHANNEL_URL":"ch-f200"}""")
        assertEquals("필수 항목(ORDER_NO)이 없습니다.", alertMessage())
        confirmAlert()
        assertNull(shadowOf(screen).nextStartedActivity)

        fragment.bridge().channelsLeave("""{"ORDER_NO":"$order","CHANNEL_URL":"ch-f200"}""")
        assertEquals(ChatListV2Activity::class.java.name, screen.started().component!!.className)
        // The server must record exactly this user as having left the deal's channel.
        assertEquals(setOf(me), backend.leftChannel(order))
    }

    @Test
    fun paperRequestsReachTheServerAndShowItsMessage() {
        TestServer.logIn("f1.paper@example.com")
        val order = deal("f1.paper@example.com", "f1.paper.buyer@example.com", "F300")
        val bridge = page().second.bridge()

        // A confirmReqMaedo call from the seller is accepted, and the server's reply is shown in
        // an alert.
        bridge.confirmReqMaedo("""{"ORDER_NO":"$order","CHANNEL_URL":"ch-f300"}""")
        assertEquals("매도 서류 요청이 접수되었습니다.", alertMessage())
        confirmAlert()
        // the seller is not the buyer: the server refuses and says so
        bridge.confirmReqMaeSU("""{"ORDER_NO":"$order","CHANNEL_URL":"ch-f300"}""")
        assertEquals("매수자만 요청할 수 있습니다.", alertMessage())
        // Only the seller's request is stored for the order.
        assertEquals(setOf("SELLER"), backend.paperRequests(order))
    }

    @Test
    fun downloadsAreHandedToAViewerWithTheServersContent() {
        TestServer.logIn("f1.file@example.com")
        backend.addStock("F400", "에프넷", "K-OTC", "N", "N")
        val order = backend.addOrder("f1.file@example.com", "F400", "BUY", 5000, 3, true)
        val content = "%PDF-1.4 notice".toByteArray()
        backend.addFile("/upload/notice", "20240101_1.pdf", content)
        val (screen, fragment) = page()
        // the provider's "cache" path is the app's cache folder (res/xml/file_paths.xml)
        fun Intent.read() = File(app.cacheDir, data!!.path!!.substringAfter("/cache/")).readBytes()
        forgetFileProviderRoots()

        // Without sys_file_name the call throws JSONException straight out of the bridge method
        // rather than showing a message.
        assertThrows(JSONException::class.java) { fragment.bridge().fileDownload("""{"file_path":"/upload/notice","org_file_name":"안내.pdf"}""") }
        fragment.bridge().fileDownload("""{"file_path":"/upload/notice","org_file_name":"안내.pdf","sys_file_name":"20240101_1.pdf"}""")
        val view = screen.started()
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("kr.co.zenvotro.omp.fileProvider", view.data!!.authority)
        // The MIME type follows the .pdf extension of the file names.
        assertEquals("application/pdf", view.type)
        // The viewer gets exactly the bytes the server holds for that path and stored name.
        assertArrayEquals(content, view.read())

        fragment.bridge().excelDownload()
        val sheet = String(screen.started().read())
        // The export is comma-separated text whose first line is a header; the second line is this
        // order with its code, the stock name, the buy side as 매수, price and quantity.
        assertTrue(sheet, sheet.lines()[1].startsWith("$order,F400,에프넷,매수,5000,3"))

        // no viewer for it: the dialog offers the store search for the extension
        shadowOf(app).checkActivities(true)
        // With activity checking on, nothing resolves the view intent, so an alert says the file
        // cannot be opened.
        fragment.bridge().fileDownload("""{"file_path":"/upload/notice","org_file_name":"안내.pdf","sys_file_name":"20240101_1.pdf"}""")
        assertEquals(app.getString(R.string.web_not_form_file_contents), alertMessage())
        // Checking is turned off before the alert is confirmed, as the store search intent would
        // not resolve either.
        shadowOf(app).checkActivities(false)
        confirmAlert()
        // The store search query is the file's extension, pdf.
        assertEquals(Uri.parse("market://search?q=pdf"), screen.started().data)
    }

    @Test
    fun certificateSignatureIsCheckedByTheServerAndAnsweredToThePage() {
        val email = "f1.sign@example.com"
        val me = TestServer.logIn(email).userId
        // A name unique to this run, so that its list row can be told apart from certificates
        // saved by other tests.
        val cn = "에프원" + System.nanoTime()
        val cert = TestCertificates.create(cn, "cert-pw1!")
        val certs = CertificateManager.getInstance(app)
        // Removes every certificate on the device by selecting each in turn, so the first signing
        // call below finds none.
        certs.getCertList().forEach { certs.selectedCert = it; certs.deleteCert() }
        val (screen, fragment) = page()

        // Without CLNT_CNF_NO the call throws JSONException.
        assertThrows(JSONException::class.java) { fragment.bridge().ksSignRemote("{}") }
        // no certificate on the device yet: its import opens
        fragment.bridge().ksSignRemote("""{"CLNT_CNF_NO":"$email"}""")
        assertEquals(CertImportActivity::class.java.name, screen.started().component!!.className)

        assertTrue(certs.saveCert(cert.certDer, cert.encryptedKey).first)
        backend.registerCertificate(email, cert.certificate)
        backend.setCertified(email, false)
        // With the certificate saved and registered but the user not yet certified, signing opens
        // the certificate list for a result.
        fragment.bridge().ksSignRemote("""{"CLNT_CNF_NO":"$email"}""")
        ShadowLooper.idleMainLooper()
        val listIntent = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(CertListForSignActivity::class.java.name, listIntent.component!!.className)
        val list = Robolectric.buildActivity(CertListForSignActivity::class.java, listIntent).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.rvCertList)
        // Measuring and laying out the list at a fixed, tall size makes the RecyclerView bind a
        // child for every row, so the row with this name can be found and tapped.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY))
        rows.layout(0, 0, 1000, 100000)
        (0 until rows.childCount).map { rows.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tvCertItemName).text == cn }.performClick()
        val check = Robolectric.buildActivity(CertValidateActivity::class.java, shadowOf(list).nextStartedActivityForResult.intent).setup().get()
        check.findViewById<EditText>(R.id.etCertPassword).setText("cert-pw1!")
        check.findViewById<View>(R.id.btnGo).performClick()
        // Robolectric delivers no results between activities, so the validator's OK goes to the
        // list and the list's result code goes to the page by hand.
        shadowOf(list).receiveResult(check.intent, Activity.RESULT_OK, Intent())
        shadowOf(screen).receiveResult(listIntent, shadowOf(list).resultCode, null)

        waitUntil { shadowOf(fragment.webView).lastEvaluatedJavascript != null }
        val script = shadowOf(fragment.webView).lastEvaluatedJavascript
        assertTrue(script, script.startsWith("getOpenPassData("))
        // The answer reaches the page as a getOpenPassData call with a JSON argument, cut out here
        // between the first opening and the last closing parenthesis.
        val answer = JSONObject(script.substringAfter("(").substringBeforeLast(")"))
        assertEquals(cert.certificate.subjectX500Principal.name, answer.getString("DN"))
        // The signature is the part of SIGN_DATA between $data= and the next $, so
        // abc$data=xyz$def gives xyz; decoded from Base64, it must verify over the bytes of
        // ServerRandom with the test certificate.
        val signature = answer.getString("SIGN_DATA").substringAfter("\$data=").substringBefore("$")
        assertTrue(cert.verifies("ServerRandom".toByteArray(), Base64.getDecoder().decode(signature)))
        // After a good signature the server reports the user as certified, with CERTI_DATA Y.
        assertEquals("Y", LoginFetchr.getUserInfo(me).blockingFirst().datas!!.resultList!![0].CERTI_DATA)
    }
}
