/*
 * Checks the stock quote screen and the trade screen in both of their forms: as overlays inside
 * the main screen opened with openStockScreen and openTradeScreen, and as stand-alone activities
 * started from an intent carrying a ScreenUrl and a stock code. Each test seeds the test backend
 * with a stock, its daily prices and any orders or favourites, waits for the top panel to show the
 * server's figures, then checks the chart, the URL the panel's web fragment loaded and the
 * favourite star, whose icon and the server's favourite list must change together. A server
 * refusal is expected to surface as an alert without touching the star, and every form is run
 * again after recreate().
 */
package kr.co.zenvotro.omp.v2.main

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.github.mikephil.charting.charts.LineChart
import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.TestServer
import kr.co.zenvotro.omp.v2.url.ScreenUrl
import kr.co.zenvotro.omp.alertMessage
import kr.co.zenvotro.omp.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StockScreenTest {
    private val backend get() = TestServer.backend
    private val server get() = backend.baseUrl()
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestServer.use()
    }

    @After
    fun tearDown() {
        AppState.isLoggedIn = false
    }

    /**
     * Returns the text as a String so that assertions compare plain strings rather than styled
     * CharSequences.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * The star counts as on when the favourite button's background was loaded from the star-on
     * drawable; Robolectric's shadow remembers which resource a drawable came from.
     */
    private fun View.starOn() = shadowOf(findViewById<ImageView>(R.id.iv_favorite).background).createdFromResId == R.drawable.ic_favorite_star_on
    /**
     * The decor view spans the whole window, so lookups reach the views of every fragment in the
     * activity.
     */
    private fun Activity.root(): View = window.decorView
    /**
     * Throws a NullPointerException if no fragment sits in that container.
     */
    private fun MainV2Activity.part(id: Int) = supportFragmentManager.findFragmentById(id)!!
    /**
     * The last URL given to loadUrl; throws if the page never loaded.
     */
    private fun WebV2Fragment.url() = shadowOf(webView).lastLoadedUrl!!

    private fun stock(code: String, name: String, tongil: String, bq: String, vararg prices: Int) {
        backend.addStock(code, name, "K-OTC", tongil, bq)
        // Prices are stored one per day in argument order, so the last is the current price and
        // the one before it is the base of the change shown.
        prices.forEachIndexed { i, price -> backend.addPrice(code, "2024-01-0${i + 1}", price) }
    }

    /** Taps the star, waits for the icon to follow, and reads the server's favourites. */
    private fun toggle(screen: View, email: String, on: Boolean): List<String> {
        screen.findViewById<View>(R.id.layout_favorite_btn).performClick()
        waitUntil { screen.starOn() == on }
        return backend.favorites(email)
    }

    @Test
    fun stockOverlayShowsQuoteChartPageAndFavouriteToggles() {
        val email = "d1.overlay@example.com"
        TestServer.logIn(email)
        stock("D100", "디원바이오", "N", "B", 7000, 8000, 9000)
        // A sell order at 9,500 is expected to appear as the lowest asking price in tv_sell_min.
        backend.addOrder(email, "D100", "SELL", 9500, 10, true)
        val main = Robolectric.buildActivity(MainV2Activity::class.java).setup().get()

        // The third argument is expected to reach the page URL as ENTP_NO.
        main.openStockScreen(StockScreenOption.INFO, "D100", "E7")
        val top = main.part(R.id.stock_info_top_view).requireView()
        // Prices 7,000, 8,000 and 9,000 give a current price of 9,000 and a change of 1,000 from
        // 8,000, which is 12.5 % of it; the B label follows from the fourth argument given to
        // stock().
        waitUntil { top.text(R.id.tv_price) == "9,000" }
        // change in won, rate in hundredths of a percent (1250 = 12.5 %)
        assertEquals(listOf("B", "디원바이오", "1,000", "12.5", "9,500"),
            listOf(R.id.tv_is_otc, R.id.tv_stock_name, R.id.tv_price_diff, R.id.tv_price_diff_rate, R.id.tv_sell_min).map { top.text(it) })
        val chart = top.findViewById<LineChart>(R.id.stock_price_chart)
        waitUntil { chart.data != null }
        // One chart entry per seeded price, with the highest at 9,000.
        assertEquals(3, chart.data.entryCount)
        assertEquals(9000f, chart.data.yMax)
        val page = (main.part(R.id.stock_info_webview) as WebV2Fragment).url()
        assertTrue(page, page.startsWith("$server/mobile/corpinfo/corpSynthesis?") && "STK_CODE=D100" in page && "ENTP_NO=E7" in page)

        // Turning the star on and then off must add and then remove the code in the server's list.
        assertEquals(listOf("D100"), toggle(top, email, true))
        assertEquals(emptyList<String>(), toggle(top, email, false))

        top.findViewById<View>(R.id.layout_back).performClick()
        // The overlay's back button hides its container instead of finishing the main activity.
        assertEquals(View.GONE, main.findViewById<View>(R.id.layout_stock_info).visibility)
    }

    @Test
    fun stockScreenActivityShowsFavouriteStockFallingAndItsPage() {
        val email = "d1.screen@example.com"
        TestServer.logIn(email)
        // Prices 10,000 then 9,000 give a change of -1,000, that is -10 %, drawn in the down
        // colour; the third argument Y is expected to show as the label 증.
        stock("D200", "디투소재", "Y", "N", 10000, 9000)
        backend.addFavorite(email, "D200", "Q")
        val intent = StockScreenActivity.newIntent(context, ScreenUrl.StockDetailInfoSell.url, "D200")
        val screen = Robolectric.buildActivity(StockScreenActivity::class.java, intent).setup().get()
        val root = screen.root()

        waitUntil { root.text(R.id.tv_price) == "9,000" }
        assertEquals(listOf("증", "디투소재", "D200", "-1,000", "-10"),
            listOf(R.id.tv_is_otc, R.id.tv_stock_name, R.id.tv_stock_code, R.id.tv_price_diff, R.id.tv_price_diff_rate).map { root.text(it) })
        assertEquals(context.getColor(R.color.stock_price_down), root.findViewById<TextView>(R.id.tv_price).currentTextColor)
        // the star starts as the server has it
        assertTrue(root.starOn())
        waitUntil { root.findViewById<LineChart>(R.id.stock_price_chart).data?.entryCount == 2 }
        val page = screen.findWebFragment().url()
        // Opened without an entp number, the page URL must carry no ENTP_NO.
        assertTrue(page, page.startsWith("$server/mobile/invst/invstSell?") && "STK_CODE=D200" in page && "ENTP_NO" !in page)

        // The stock starts as a favourite, so the first tap turns it off.
        assertEquals(emptyList<String>(), toggle(root, email, false))
        assertEquals(listOf("D200"), toggle(root, email, true))
    }

    @Test
    fun tradeOverlayAndTradeScreenShowTheStockAndItsPage() {
        TestServer.logIn("d2.trade@example.com")
        stock("D300", "디쓰리", "N", "N", 5000)
        val main = Robolectric.buildActivity(MainV2Activity::class.java).setup().get()

        main.openTradeScreen(StockScreenOption.BUY, "D300")
        val top = main.part(R.id.trade_screen_top_view).requireView()
        waitUntil { top.text(R.id.tv_stock_name) == "디쓰리" }
        // With both flag arguments N the label is expected to be Q.
        assertEquals("Q", top.text(R.id.tv_is_otc))
        val page = (main.part(R.id.trade_stock_webview) as WebV2Fragment).url()
        // openTradeScreen with BUY loads the trade-buy page, while the activity further down is
        // given TradeSell and loads the trade-sell page.
        assertTrue(page, page.startsWith("$server/mobile/stockTrade/tradeBuy?") && "STK_CODE=D300" in page)
        top.findViewById<View>(R.id.layout_back).performClick()
        assertEquals(View.GONE, main.findViewById<View>(R.id.layout_trade_screen).visibility)

        val intent = TradeScreenActivity.newIntent(context, ScreenUrl.TradeSell.url, "D300")
        val trade = Robolectric.buildActivity(TradeScreenActivity::class.java, intent).setup().get()
        waitUntil { trade.root().text(R.id.tv_stock_name) == "디쓰리" }
        assertEquals("D300", trade.root().text(R.id.tv_stock_code))
        val tradePage = trade.findWebFragment()!!.url()
        assertTrue(tradePage, tradePage.startsWith("$server/mobile/stockTrade/tradeSell?") && "STK_CODE=D300" in tradePage)
    }

    @Test
    fun serverRefusalsShowTheirMessageAndLeaveTheStar() {
        val unknown = Robolectric.buildActivity(StockScreenActivity::class.java,
            StockScreenActivity.newIntent(context, ScreenUrl.StockDetailInfoTotal.url, "NOPE")).setup().get()
        // An unknown code is expected to raise an alert with the server's message naming the code,
        // and to leave the price as a dash.
        assertEquals("종목 정보가 없습니다: NOPE", alertMessage())
        assertEquals("-", unknown.root().text(R.id.tv_price))

        val email = "d1.expired@example.com"
        TestServer.logIn(email)
        stock("D400", "디포", "N", "N", 3000)
        val screen = Robolectric.buildActivity(StockScreenActivity::class.java,
            StockScreenActivity.newIntent(context, ScreenUrl.StockDetailInfoTotal.url, "D400")).setup().get()
        waitUntil { screen.root().text(R.id.tv_price) == "3,000" }
        // Expiring the user's sessions on the backend makes the next favourite call fail on the
        // server.
        backend.expireSessions(email)
        // Forgets the earlier dialogs so that the alert read next can only come from this tap.
        ShadowDialog.reset()
        screen.root().findViewById<View>(R.id.layout_favorite_btn).performClick()
        // The message text is not compared; the check that matters is that the star and the
        // server's list both stay off.
        alertMessage()
        assertTrue(!screen.root().starOn() && backend.favorites(email).isEmpty())
    }

    @Test
    fun overlaysAndScreensWorkAfterRecreation() {
        val email = "d5.recreate@example.com"
        TestServer.logIn(email)
        stock("D500", "디파이브", "N", "N", 4000)
        // The main activity is rebuilt from saved state before the overlays are used, to check
        // that they still attach and react.
        val main = Robolectric.buildActivity(MainV2Activity::class.java).setup().recreate().get()
        main.openStockScreen(StockScreenOption.INFO, "D500")
        val top = main.part(R.id.stock_info_top_view).requireView()
        waitUntil { top.text(R.id.tv_price) == "4,000" }
        assertEquals(listOf("D500"), toggle(top, email, true))
        top.findViewById<View>(R.id.layout_back).performClick()
        assertEquals(View.GONE, main.findViewById<View>(R.id.layout_stock_info).visibility)
        main.openTradeScreen(StockScreenOption.BUY, "D500")
        main.part(R.id.trade_screen_top_view).requireView().findViewById<View>(R.id.layout_back).performClick()
        assertEquals(View.GONE, main.findViewById<View>(R.id.layout_trade_screen).visibility)

        val trade = Robolectric.buildActivity(TradeScreenActivity::class.java,
            TradeScreenActivity.newIntent(context, ScreenUrl.TradeSell.url, "D500")).setup().recreate().get()
        waitUntil { trade.root().text(R.id.tv_stock_name) == "디파이브" }
        trade.root().findViewById<View>(R.id.layout_back).performClick()
        assertTrue(trade.isFinishing)

        val screen = Robolectric.buildActivity(StockScreenActivity::class.java,
            StockScreenActivity.newIntent(context, ScreenUrl.StockDetailInfoTotal.url, "D500")).setup().recreate().get()
        waitUntil { screen.root().text(R.id.tv_price) == "4,000" }
        // The favourite added through the overlay earlier is seen by the stand-alone screen, so
        // its first tap turns the star off.
        assertEquals(emptyList<String>(), toggle(screen.root(), email, false))
    }
}
