/*
 * Tests the stock search screen and the order entry screen against TestServer, checking the lists
 * shown, the alerts, and what the server records. member() prepares a logged-in member with the
 * keystore, MyPass, one account, a registered certificate, four stocks held in equal amounts, and
 * one favourite. openSearch and orderScreen start screens the way their callers do. searchFor
 * waits until the adapter holds an expected set, pick lays out the list and taps a row, and submit
 * taps submit and runs the outside apps until an alert with a message appears. Each order test
 * reads the final alert text and then the orders the server holds.
 */
package kr.co.zenvotro.omp.ui.order

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dalronia.openpass.interfacelib.SKCertManagerTest
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.TestServer
import kr.co.zenvotro.omp.adapter.OrderSearchAdapter
import kr.co.zenvotro.omp.alertMessage
import kr.co.zenvotro.omp.confirmAlert
import kr.co.zenvotro.omp.data.model.Stock
import kr.co.zenvotro.omp.enterPin
import kr.co.zenvotro.omp.enums.DealType
import kr.co.zenvotro.omp.util.ActivityUtil
import kr.co.zenvotro.omp.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.fido.Authenticator
import stubs.keystore.AndroidKeyStoreProvider
import stubs.mypass.MyPassApp
import stubs.mypass.OutsideApps

/**
 * Stock search (J6) and order entry (J7) against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class OrderScreensTest {
    private val backend = TestServer.use()
    /**
     * A plain activity that acts as the caller starting the screens under test and as the context
     * MyPass is installed into.
     */
    private val host: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Shared by member() and submit(): its first MyPass certificate is the one registered on the
     * server, so signatures made during submit match it.
     */
    private val outside = OutsideApps(MyPassApp(), Authenticator())

    /** Submits: the member's check and the MyPass signature come first; returns the alert that ends it. */
    private fun OrderRegistActivity.submit(): String {
        findViewById<View>(R.id.tvSubmit).performClick()
        // The wait ends only on a showing dialog that has R.id.tv_message; a showing dialog
        // without that view keeps the outside apps running.
        outside.runUntil { ShadowDialog.getLatestDialog()?.run { isShowing && findViewById<View>(R.id.tv_message) != null } == true }
        return alertMessage()
    }

    /** A member with one account, holding shares of the stocks added here. */
    private fun member(email: String, held: Int = 0) {
        AndroidKeyStoreProvider.install()
        SKCertManagerTest.resetSdk()
        MyPassApp.install(host, MyPassApp.VERSION_CODE, true)
        TestServer.logIn(email)
        backend.addAccount(email, "110-$email", "S01", "한빛증권", true)
        backend.registerCertificate(email, outside.myPass.certs[0].certificate)
        listOf("J6Q1" to "가온제이식스", "J6Q2" to "나래제이식스", "J6Q3" to "Alpha제이식스", "J6Q4" to "가람제이식스").forEach { (code, name) ->
            backend.addStock(code, name, "비상장", "N", "N")
            // Every stock gets the same holding, 0 unless held is given.
            backend.setHolding(email, code, held)
        }
        // J6Q2 is the only favourite, so the favourites tab lists just 나래제이식스.
        backend.addFavorite(email, "J6Q2", "Q")
    }

    /** The search screen as its caller opens it for a result. */
    private fun openSearch(caller: Activity, dealType: DealType): OrderSearchNewActivity {
        // Request code 100; the started intent is then used to build the search activity as if the
        // system launched it.
        ActivityUtil.startOrderSearchActivityResult(caller, null, dealType, 100)
        val intent = shadowOf(caller).nextStartedActivityForResult.intent
        return Robolectric.buildActivity(OrderSearchNewActivity::class.java, intent).setup().get()
    }

    private fun OrderSearchNewActivity.names(): List<String> {
        val rv = findViewById<RecyclerView>(R.id.recyclerView)
        // Reads the adapter's data rather than row views, so no layout is needed here.
        return (rv.adapter as OrderSearchAdapter).getSearchList().map { it.STK_NM!! }
    }

    private fun OrderSearchNewActivity.searchFor(expected: List<String>, action: () -> Unit) {
        action()
        // Compared sorted, so only membership counts. Polled because results arrive
        // asynchronously, and an expected empty list waits until the adapter holds no rows.
        waitUntil { names().sorted() == expected.sorted() }
    }

    /** Taps the row's name, as a user picks a stock. */
    private fun OrderSearchNewActivity.pick(name: String) {
        val rv = findViewById<RecyclerView>(R.id.recyclerView)
        // Exact measure specs make the RecyclerView bind rows; first() throws if the name is not
        // among the laid-out rows.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        val row = (0 until rv.childCount).map { rv.getChildAt(it) }.first { it.findViewById<TextView>(R.id.name).text == name }
        row.findViewById<TextView>(R.id.name).performClick()
    }

    @Test
    fun searchListsByNameInitialAndFavouritesAndReturnsThePick() {
        val email = "j6.search@example.com"
        member(email)
        val screen = openSearch(host, DealType.SELL)
        screen.searchFor(listOf("가온제이식스", "나래제이식스", "Alpha제이식스", "가람제이식스")) {
            screen.findViewById<EditText>(R.id.search).setText("제이식스")
            screen.findViewById<View>(R.id.btnSearch).performClick()
        }
        val quick = screen.findViewById<android.view.ViewGroup>(R.id.quick)
        // Fifteen quick-search letters are expected once the screen fills them in.
        waitUntil { quick.childCount == 15 }
        // with the word kept: 가 (index 0), 나 (index 1), then A-Z (index 14)
        screen.searchFor(listOf("가온제이식스", "가람제이식스")) { quick.getChildAt(0).findViewById<View>(R.id.word).performClick() }
        screen.searchFor(listOf("나래제이식스")) { quick.getChildAt(1).findViewById<View>(R.id.word).performClick() }
        screen.searchFor(listOf("Alpha제이식스")) { quick.getChildAt(14).findViewById<View>(R.id.word).performClick() }
        // a second tap clears the letter
        screen.searchFor(listOf("가온제이식스", "나래제이식스", "Alpha제이식스", "가람제이식스")) { quick.getChildAt(14).findViewById<View>(R.id.word).performClick() }

        val tabs = screen.findViewById<TabLayout>(R.id.tabLayout)
        screen.searchFor(listOf("나래제이식스")) { tabs.getTabAt(1)!!.select() }
        // On the favourites tab the search input is hidden.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.layoutSearch).visibility)

        tabs.getTabAt(0)!!.select()
        screen.searchFor(listOf()) {
            screen.findViewById<EditText>(R.id.search).setText("없는종목")
            screen.findViewById<View>(R.id.btnSearch).performClick()
        }
        // A search with no matches shows the nothing view, and the next search with a match hides
        // it again.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.nothing).visibility)

        screen.searchFor(listOf("나래제이식스")) {
            screen.findViewById<EditText>(R.id.search).setText("나래제이")
            screen.findViewById<View>(R.id.btnSearch).performClick()
        }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.nothing).visibility)
        screen.pick("나래제이식스")
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val result = shadowOf(screen).resultIntent
        // The result carries the picked stock and the DealType the caller passed when opening the
        // search.
        assertEquals("J6Q2", (result.getSerializableExtra("stock") as Stock.ResultMap).STK_CODE)
        assertEquals(DealType.SELL, result.getSerializableExtra("dealType"))
    }

    /** The order screen with the stock picked on the search screen it opens. */
    private fun orderScreen(name: String): OrderRegistActivity {
        ActivityUtil.startOrderRegistActivity(host)
        val screen = Robolectric.buildActivity(OrderRegistActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // Tapping the stock name opens the search for a result, which receiveResult then delivers
        // back to the order screen.
        screen.findViewById<View>(R.id.tvStockName).performClick()
        val request = shadowOf(screen).nextStartedActivityForResult
        val search = Robolectric.buildActivity(OrderSearchNewActivity::class.java, request.intent).setup().get()
        search.searchFor(listOf(name)) {
            search.findViewById<EditText>(R.id.search).setText(name)
            search.findViewById<View>(R.id.btnSearch).performClick()
        }
        search.pick(name)
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(search).resultIntent)
        // Waits for the member's single account to reach the spinner, the last step to load.
        waitUntil { screen.findViewById<android.widget.Spinner>(R.id.spAccount).adapter?.count == 1 }
        return screen
    }

    private fun OrderRegistActivity.fill(count: String, price: String, message: String) {
        findViewById<EditText>(R.id.etCount).setText(count)
        findViewById<EditText>(R.id.etPrice).setText(price)
        findViewById<EditText>(R.id.etMessage).setText(message)
    }

    @Test
    fun privateSellIsSubmittedAndTheServerHoldsIt() {
        val email = "j7.order@example.com"
        member(email, held = 500)
        val screen = orderScreen("가람제이식스")
        assertEquals("가람제이식스", screen.findViewById<TextView>(R.id.tvStockName).text.toString())
        screen.findViewById<View>(R.id.tvSell).performClick()
        // The count is given with a thousands separator, which the check against the 500 held
        // still reads as 1,200.
        screen.fill("1,200", "15000", "일괄 매도")
        screen.findViewById<View>(R.id.tvPrivate).performClick()
        // Choosing private fetches a number from the server; the order may be submitted once six
        // characters show.
        waitUntil { screen.findViewById<TextView>(R.id.tvCertiNum).text.length == 6 }
        enterPin(screen.findViewById(R.id.tvSecurityPassword))
        // The four-digit PIN appears masked.
        assertEquals("****", screen.findViewById<TextView>(R.id.tvSecurityPassword).text.toString())

        // 1,200 is over the 500 held
        assertEquals("양도 가능 수량을 초과하였습니다.", screen.submit())
        confirmAlert()
        // The refused order leaves nothing on the server, so the later single() sees only the
        // accepted one.
        assertTrue(backend.orders(email).isEmpty())

        screen.fill("300", "15000", "일괄 매도")
        assertEquals("주문이 등록되었습니다.", screen.submit())
        confirmAlert()
        assertTrue(screen.isFinishing)
        val order = backend.orders(email).single()
        // qty and price are compared as integers, and public is false because the order was made
        // private.
        assertEquals(listOf("J6Q4", "SELL", 300, 15000, false, "일괄 매도"),
            listOf(order["STK_CODE"], order["side"], order["qty"], order["price"], order["public"], order["message"]))
        assertNotEquals("", order["e2eData"])
    }

    @Test
    fun buyIsNotCappedButThePrivateNumberMustBeTheLastIssued() {
        val email = "j7.buy@example.com"
        member(email)
        val screen = orderScreen("나래제이식스")
        screen.findViewById<View>(R.id.tvBuy).performClick()
        screen.fill("50", "9000", "")
        screen.findViewById<View>(R.id.tvPrivate).performClick()
        waitUntil { screen.findViewById<TextView>(R.id.tvCertiNum).text.isNotEmpty() }
        // a newer number issued elsewhere voids the one on screen
        val login = kr.co.zenvotro.omp.BaseApplication.getInstance().localLoginData
        // Issues a newer number for the same user and token straight through the view model,
        // blocking until it arrives, so the number on screen is no longer the latest.
        kr.co.zenvotro.omp.data.viewmodel.OrderViewModel().getCertiNum(login.userId, login.serverToken).blockingFirst()
        enterPin(screen.findViewById(R.id.tvSecurityPassword))
        assertEquals("비공개 주문 인증번호가 일치하지 않습니다.", screen.submit())
        confirmAlert()

        // back to public: no number needed
        screen.findViewById<View>(R.id.tvPublic).performClick()
        assertEquals("주문이 등록되었습니다.", screen.submit())
        // single() also proves the refused private attempt was not recorded.
        assertEquals(listOf("BUY", true), backend.orders(email).single().let { listOf(it["side"], it["public"]) })
    }

    @Test
    fun orderNeedsAnAccountAndALiveSession() {
        val email = "j7.noaccount@example.com"
        TestServer.logIn(email)
        backend.addStock("J7N", "무계좌테크", "비상장", "N", "N")
        // The stock is passed in directly, so this screen opens without going through the search.
        ActivityUtil.startOrderRegistActivity(host, Stock.ResultMap().apply { STK_CODE = "J7N"; STK_NM = "무계좌테크"; IS_TONGIL = "N" })
        val screen = Robolectric.buildActivity(OrderRegistActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // With no account registered, the screen alerts as soon as it opens.
        assertEquals("등록된 증권 계좌가 없습니다. 증권 계좌를 등록해 주세요.", alertMessage())
        confirmAlert()

        // a lost session: the private number can't be had, the order stays public
        backend.expireSessions(email)
        screen.findViewById<View>(R.id.tvPrivate).performClick()
        // After sessions expire, asking for a private number yields a session alert, and the
        // screen keeps the public option selected.
        assertTrue(alertMessage().contains("세션이 만료되었습니다"))
        assertTrue(screen.findViewById<View>(R.id.tvPublic).isSelected)
        assertTrue(screen.isPublic)
    }
}
