/*
 * Runs the order, account and escrow popups end to end against TestServer, which holds the
 * members, accounts, stocks and orders the screens load. Helpers seed a seller's open order and a
 * logged-in buyer with two accounts. Each test starts a screen through ActivityUtil from a bare
 * host activity, builds the started screen from its intent, and waits for loaded data with
 * waitUntil. Account results travel back by hand: the account screen's result code and intent are
 * given to the caller with receiveResult. The server's records are then read to check what the
 * screens sent.
 */
package kr.co.zenvotro.omp.ui.popup

import android.app.Activity
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import kr.co.zenvotro.omp.BaseApplication
import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.TestServer
import kr.co.zenvotro.omp.alertMessage
import kr.co.zenvotro.omp.confirmAlert
import kr.co.zenvotro.omp.data.model.Order
import kr.co.zenvotro.omp.data.model.SecuritiesAccount
import kr.co.zenvotro.omp.data.viewmodel.ChatViewModel
import kr.co.zenvotro.omp.enterPin
import kr.co.zenvotro.omp.enums.AccountPopupType
import kr.co.zenvotro.omp.enums.DealType
import kr.co.zenvotro.omp.util.ActivityUtil
import kr.co.zenvotro.omp.v2.api.login.LoginFetchr
import kr.co.zenvotro.omp.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Order popup (J8), account popup (J9) and escrow popup (J10) against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class PopupScreensTest {
    /**
     * Configures the test server before any screen reads its address; the returned handle seeds
     * and inspects server data.
     */
    private val backend = TestServer.use()
    /**
     * A bare activity that starts each popup; its shadow queues the intents so that next can build
     * them.
     */
    private val host: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** A seller's open order of a new stock; returns ORDER_NO. */
    private fun sellOrder(seller: String, code: String, price: Int, qty: Int): String {
        backend.addUser(seller, "pw", "김매도")
        backend.addAccount(seller, "111-01", "S01", "한빛증권", true)
        backend.addStock(code, "가온바이오", "비상장", "N", "N")
        return backend.addOrder(seller, code, "SELL", price, qty, true)
    }

    /**
     * Logs the buyer in and adds two accounts in order, 222-01 at position 0 and 333-02 at
     * position 1; the true flag on the second marks the account the popup preselects.
     */
    private fun buyer(email: String, certified: Boolean = true) {
        TestServer.logIn(email)
        backend.setCertified(email, certified)
        backend.addAccount(email, "222-01", "S01", "한빛증권", false)
        backend.addAccount(email, "333-02", "S02", "누리투자", true)
    }

    /**
     * Takes the caller's oldest started intent off its queue and runs that screen through create,
     * start and resume, so each call uses up one started screen.
     */
    private fun <T : Activity> next(caller: Activity, type: Class<T>): T =
        Robolectric.buildActivity(type, shadowOf(caller).nextStartedActivity).setup().get()

    /** The account popup lists the member's accounts, the primary one chosen; a PIN on the keypad and confirm return both. */
    private fun pickAccount(screen: AccountInquiryActivity, position: Int) {
        val spinner = screen.findViewById<Spinner>(R.id.spBank)
        // Accounts load asynchronously, so this blocks until both of the buyer's accounts are in
        // the spinner.
        waitUntil { spinner.adapter?.count == 2 }
        assertEquals("누리투자", (spinner.selectedItem as SecuritiesAccount.AccountData).SECURITIES_COMPANY_NM)
        spinner.setSelection(position)
        // Runs the main looper so the spinner handles the new selection before the PIN is typed.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        enterPin(screen.findViewById(R.id.tvSecurityPassword))
        screen.findViewById<View>(R.id.tvConfirm).performClick()
    }

    @Test
    fun accountPopupReturnsTheAccountAndTheEncryptedPin() {
        buyer("j9.pick@example.com")
        // Request code 1; the popup type decides the screen title checked next.
        ActivityUtil.startAccountInquiryActivityResult(host, AccountPopupType.NEGO_REQUST_HOLDING_STOCK_INQUIRY, "", 1)
        val screen = next(host, AccountInquiryActivity::class.java)
        assertEquals("예탁자산 조회", screen.window.decorView.text(R.id.tvTopTitle))
        // Position 0 picks 222-01 rather than the preselected 333-02, so the result shows the
        // choice and not the default.
        pickAccount(screen, 0)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val result = shadowOf(screen).resultIntent
        assertEquals("222-01", (result.getSerializableExtra("accountData") as SecuritiesAccount.AccountData).ACCOUNT)
        val pin = result.getStringExtra("accountPassword")!!
        // The returned PIN is longer than four characters and contains no asterisk, so it is not
        // the masked text shown on screen.
        assertTrue(pin.length > 4 && pin.none { it == '*' })
    }

    @Test
    fun accountPopupSendsTheCallerToAccountsOrMemberInfo() {
        // no account: result 200 (account management)
        TestServer.logIn("j9.none@example.com")
        ActivityUtil.startAccountInquiryActivityResult(host, AccountPopupType.NEGO_REQUST_DEPOSIT_INQUIRY, "", 1)
        var screen = next(host, AccountInquiryActivity::class.java)
        assertEquals("등록된 증권 계좌가 없습니다. 증권 계좌를 등록해 주세요.", alertMessage())
        confirmAlert()
        assertEquals(200, shadowOf(screen).resultCode)

        // not verified: result 201 (member info)
        buyer("j9.uncertified@example.com", certified = false)
        ActivityUtil.startAccountInquiryActivityResult(host, AccountPopupType.NEGO_REQUST_DEPOSIT_INQUIRY, "", 1)
        screen = next(host, AccountInquiryActivity::class.java)
        assertTrue(alertMessage().startsWith("본인인증을 마친 회원만"))
        confirmAlert()
        assertEquals(201, shadowOf(screen).resultCode)
    }

    @Test
    fun orderPopupShowsTheOrderAndRecordsTheNegotiationRequest() {
        val seller = "j8.seller@example.com"
        // Price 15000 and quantity 100 come back from the popup as 15,000 and 100.
        val orderNo = sellOrder(seller, "J8A", 15000, 100)
        buyer("j8.buyer@example.com")
        ActivityUtil.startOrderPopupActivity(host, Order.OrderItem().apply {
            // The item carries only keys and the popup fetches the rest, so the test must wait for
            // the stock name.
            ORDER_NO = orderNo; PBLS_CLNT_NO = backend.clntNo(seller); STK_CODE = "J8A"; IS_TONGIL = "N"
        })
        val popup = next(host, OrderPopupNewActivity::class.java)
        val root = popup.window.decorView
        waitUntil { root.text(R.id.tvStockName) == "가온바이오" }
        assertEquals(listOf("매도", "100", "15,000", "협상대기"),
            listOf(R.id.tvDealType, R.id.tvCount, R.id.tvPrice, R.id.tvStatus).map { root.text(it) })

        // a sell order is bought with deposit money: the account popup asks for it
        popup.findViewById<View>(R.id.tvRequestNego).performClick()
        // Holds the account request once it is found; lateinit lets the waitUntil lambda assign
        // it.
        lateinit var request: org.robolectric.shadows.ShadowActivity.IntentForResult
        // Each pass drains the started-for-result intents until one carries REQUEST_ACCOUNT; any
        // others are consumed and dropped, and a null ends the pass.
        waitUntil {
            generateSequence { shadowOf(popup).nextStartedActivityForResult }
                .firstOrNull { it.requestCode == OrderPopupNewActivity.REQUEST_ACCOUNT }?.also { request = it } != null
        }
        assertEquals(AccountPopupType.NEGO_REQUST_DEPOSIT_INQUIRY, request.intent.getSerializableExtra("AccountPopupType"))
        // The account screen is built from the popup's own intent, so it receives the popup type
        // the order screen set.
        val accounts = Robolectric.buildActivity(AccountInquiryActivity::class.java, request.intent).setup().get()
        pickAccount(accounts, 1)
        // Hands the account screen's result code and intent back to the popup as the system would,
        // and that result leads the popup to send the negotiation request.
        shadowOf(popup).receiveResult(request.intent, shadowOf(accounts).resultCode, shadowOf(accounts).resultIntent)

        assertEquals("협상 요청이 완료되었습니다.", alertMessage())
        confirmAlert()
        assertTrue(popup.isFinishing)
        // The seller's single order now stores the buyer as requester, along with the chosen
        // account.
        val order = backend.orders(seller).single()
        assertEquals(backend.clntNo("j8.buyer@example.com"), order["requester"])
        val negoAccount = order["negoAccount"] as List<*>
        assertEquals(listOf("333-02", "S02"), negoAccount.take(2))
        // negoAccount holds the account number, the firm code and the password, and the password
        // reaches the server exactly as the account popup returned it.
        assertEquals(shadowOf(accounts).resultIntent.getStringExtra("accountPassword"), negoAccount[2])
    }

    @Test
    fun orderPopupStopsAnUnverifiedMemberBeforeTheAccounts() {
        val orderNo = sellOrder("j8.seller2@example.com", "J8B", 9000, 10)
        buyer("j8.uncertified@example.com", certified = false)
        ActivityUtil.startOrderPopupActivity(host, Order.OrderItem().apply {
            ORDER_NO = orderNo; PBLS_CLNT_NO = backend.clntNo("j8.seller2@example.com"); STK_CODE = "J8B"; IS_TONGIL = "N"
        })
        val popup = next(host, OrderPopupNewActivity::class.java)
        waitUntil { popup.window.decorView.text(R.id.tvStockName) == "가온바이오" }
        popup.findViewById<View>(R.id.tvRequestNego).performClick()
        assertTrue(alertMessage().startsWith("본인인증을 마친 회원만"))
        // peek leaves the queue unchanged; null means neither the account popup nor any other
        // screen was started.
        assertNull(shadowOf(popup).peekNextStartedActivity())
    }

    @Test
    fun escrowShowsTheSettlementForTheSellerAndTheBuyer() {
        val seller = "j10.seller@example.com"
        TestServer.logIn(seller)
        backend.addAccount(seller, "111-01", "S01", "한빛증권", true)
        backend.addStock("J10", "누리테크", "비상장", "N", "N")
        // A price of 1,234,567 times a quantity of 30 gives the 37,037,010 traded below.
        val orderNo = backend.addOrder(seller, "J10", "SELL", 1234567, 30, true)
        // The buyer is the logged-in member when the first escrow screen opens.
        buyer("j10.buyer@example.com")
        // without the account password the request is refused and leaves the order open to it
        val buyerNo = backend.clntNo("j10.buyer@example.com")
        // The arguments are buyer, order, firm S02, password and account 333-02; only the password
        // differs between the two calls, giving 9999 when empty and 0000 for pin.
        assertEquals("9999", ChatViewModel().requestNego(buyerNo, orderNo, "", "N", "S02", "", "333-02").blockingFirst().RCode)
        assertEquals("0000", ChatViewModel().requestNego(buyerNo, orderNo, "", "N", "S02", "pin", "333-02").blockingFirst().RCode)
        backend.setDealStatus(orderNo, "204")

        // 37,037,010 traded (shown to the won): platform 74,074, fees 37,037 each, escrow 18,518 as the firms differ
        ActivityUtil.startEscrowActivity(host, "ch-1", orderNo, "N", DealType.BUYING)
        val buy = next(host, EscrowActivity::class.java).window.decorView
        waitUntil { buy.text(R.id.tvTopTitle) == "누리테크 결제 정보" }
        // The buyer's total is 37,037,010 + 37,037 + 18,518 = 37,092,565; the platform fee is
        // shown but not added to it.
        assertEquals(listOf("37,037,010", "74,074", "입금하실 금액", "37,092,565", "37,037", "18,518"),
            listOf(R.id.tvTransactionAmount, R.id.tvPlatformFee, R.id.tvTotalAmountTitle, R.id.tvTotalAmount, R.id.tvFee, R.id.tvServiceFee).map { buy.text(it) })
        assertTrue(buy.text(R.id.tvAccountContents).startsWith("에스크로은행\n990-"))
        assertEquals(View.VISIBLE, buy.findViewById<View>(R.id.tvDepositDeadlineContents).visibility)

        // the seller's side: what reaches the seller's bank, and no virtual account deadline
        val login = LoginFetchr.login(seller, "pw1234!", "", "").blockingFirst()
        BaseApplication.getInstance().localLoginData.userId = login.CLNT_NO!!
        ActivityUtil.startEscrowActivity(host, "ch-1", orderNo, "N", DealType.SELL)
        val sell = next(host, EscrowActivity::class.java).window.decorView
        // The seller receives 37,037,010 − 74,074 − 37,037 = 36,925,899.
        waitUntil { sell.text(R.id.tvTotalAmount) == "36,925,899" }
        assertEquals(listOf("입금 예정 금액", "37,037"), listOf(sell.text(R.id.tvTotalAmountTitle), sell.text(R.id.tvFee)))
        // The escrow fee row is hidden on the seller's side.
        assertEquals(View.GONE, sell.findViewById<View>(R.id.layoutServiceFee).visibility)

        // A third member who is neither buyer nor seller is turned away with an alert.
        TestServer.logIn("j10.other@example.com")
        ActivityUtil.startEscrowActivity(host, "ch-1", orderNo, "N", DealType.SELL)
        next(host, EscrowActivity::class.java)
        assertEquals("거래 당사자가 아닙니다.", alertMessage())
    }
}
