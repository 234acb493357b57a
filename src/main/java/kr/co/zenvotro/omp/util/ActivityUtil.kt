package kr.co.zenvotro.omp.util

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import kr.co.zenvotro.omp.CustomerCenterActivity
import kr.co.zenvotro.omp.InvestmentActivity
import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.constants.Constants
import kr.co.zenvotro.omp.data.model.Order
import kr.co.zenvotro.omp.data.model.OrderContract
import kr.co.zenvotro.omp.data.model.Stock
import kr.co.zenvotro.omp.enums.AccountPopupType
import kr.co.zenvotro.omp.enums.DealType
import kr.co.zenvotro.omp.enums.InvestTabType
import kr.co.zenvotro.omp.enums.MyPageTabType
import kr.co.zenvotro.omp.extension.toResString
import kr.co.zenvotro.omp.ui.drawerlayout.quick.QuickMenuActivity
import kr.co.zenvotro.omp.ui.login.LoginNewActivity
import kr.co.zenvotro.omp.ui.main.WebMainActivity
import kr.co.zenvotro.omp.ui.order.OrderRegistActivity
import kr.co.zenvotro.omp.ui.order.OrderSearchNewActivity
import kr.co.zenvotro.omp.ui.popup.AccountInquiryActivity
import kr.co.zenvotro.omp.ui.popup.EscrowActivity
import kr.co.zenvotro.omp.ui.popup.OrderPopupNewActivity
import kr.co.zenvotro.omp.MyPageActivity
import kr.co.zenvotro.omp.v2.main.SettingsV2Activity
import kr.co.zenvotro.omp.v2.main.WebV2Activity
import kr.co.zenvotro.omp.v2.url.ScreenUrl
import kr.co.zenvotro.omp.v2.util.startRootActivity
import kr.co.zenvotro.omp.v2.util.startRootMainActivity

/**
 * The v1 screens' navigation. Where a v2 screen does the job (web pages, chat list, alarms,
 * settings) it starts that one, through v2/util/ActivityKt.
 */
object ActivityUtil {

    /** The v1 home, WebMainActivity, on top of the current screens. */
    fun startHomeActivity(activity: Activity) {
        activity.startActivity(Intent(activity, WebMainActivity::class.java))
    }

    /** The v1 home as the only screen (after login). */
    fun startClearHomeActivity(activity: Activity) {
        startRootActivity(activity, Intent(activity, WebMainActivity::class.java))
    }

    /** The v1 login as the only screen (after logout or a lost session). */
    fun startCleanLoginActivity(activity: Activity) {
        startRootActivity(activity, Intent(activity, LoginNewActivity::class.java))
    }

    /** Leaving the login logged out: the main screen in its logged-out state. */
    fun startTutorialActivity(activity: Activity) {
        startRootMainActivity(activity)
    }

    /** Closes the app: every screen of the task. */
    fun startExitActivity(activity: Activity) {
        activity.finishAffinity()
    }

    fun startWebActivity(activity: Activity, title: String, url: String, isSession: Boolean = false, map: HashMap<String, String>? = null) {
        kr.co.zenvotro.omp.v2.util.startWebActivity(activity, title, url, isSession, map)
    }

    /** The sign-up page. */
    fun startRegistActivity(activity: Activity, url: String) {
        startWebActivity(activity, R.string.login_service_sign.toResString(), url)
    }

    fun startWebUpdateAuthInfo(activity: Activity) {
        kr.co.zenvotro.omp.v2.util.startWebUpdateAuthInfo(activity)
    }

    /** The member-info page; type tells the page why it was opened. */
    fun startMyPageJoinInfoMng(activity: Activity, type: Int) {
        startWebActivity(activity, R.string.drawer_contents_sign_info_management.toResString(), Constants.URL_JOIN_INFO_MNG, true,
            hashMapOf("type" to type.toString()))
    }

    fun startChatListActivity(activity: Activity, channelUrl: String = "", channelTitle: String = "", orderNo: String = "",
                              loginId: String = "", detailMove: Boolean = false, isTongil: String? = "N") {
        kr.co.zenvotro.omp.v2.util.startChatListActivity(activity, channelUrl, channelTitle, orderNo, loginId, detailMove, isTongil)
    }

    /** Customer centre at tab (CustomerTabType); map goes to the first page loaded. tabMove gets the tab. */
    fun startCustomerCenterActivity(activity: Activity, tab: Int, map: HashMap<String, String>? = null, tabMove: (Int) -> Unit = {}) {
        activity.startActivity(Intent(activity, CustomerCenterActivity::class.java).apply {
            putExtra("tab", tab)
            if (map != null) putExtra("webHashMap", map)
        })
        tabMove(tab)
    }

    /** Investment info at tab (InvestTabType), with a back button. */
    fun startInvestmentActivity(activity: Activity, tab: Int = InvestTabType.BUSINESS_INFO.ordinal, entpNo: String = "") {
        activity.startActivity(Intent(activity, InvestmentActivity::class.java).apply {
            putExtra("tab", tab)
            putExtra("ENTP_NO", entpNo)
            putExtra("isBackBtn", true)
        })
    }

    /** My page on its tab (MyPageTabType): the alarm box or the securities-account page. */
    fun startMyPageActivity(activity: Activity, tab: Int = MyPageTabType.ALARM.ordinal) {
        activity.startActivity(Intent(activity, MyPageActivity::class.java).putExtra("tab", tab))
    }

    /** Settings (SettingsV2Activity: push and alarm settings first). */
    fun startSettingNewActivity(activity: Activity, @Suppress("UNUSED_PARAMETER") tab: Int) {
        activity.startActivity(SettingsV2Activity.newIntent(activity))
    }

    fun startQuickMenuActivity(activity: Activity) {
        activity.startActivity(Intent(activity, QuickMenuActivity::class.java))
    }

    /** Order entry, for the stock when one is given (a page's ORDER_SUBMIT). */
    fun startOrderRegistActivity(activity: Activity, stock: Stock.ResultMap? = null) {
        activity.startActivity(Intent(activity, OrderRegistActivity::class.java).putExtra("stock", stock))
    }

    /** Stock search; the pick comes back to the fragment when one is given, else to the activity. */
    fun startOrderSearchActivityResult(activity: Activity, fragment: Fragment?, dealType: DealType, requestCode: Int) {
        val intent = Intent(activity, OrderSearchNewActivity::class.java).putExtra("dealType", dealType)
        if (fragment != null) fragment.startActivityForResult(intent, requestCode) else activity.startActivityForResult(intent, requestCode)
    }

    /** The order list: the server's trade list page, for one deal type and stock when given. */
    fun startOrderListActivity(activity: Activity, dealType: DealType = DealType.ALL, stockName: String = "", stockCode: String = "") {
        startWebActivity(activity, R.string.navigation_orders.toResString(), ScreenUrl.MainOrder.url, true,
            hashMapOf("DEAL_TP" to dealType.type, "STK_NM" to stockName, "STK_CODE" to stockCode))
    }

    /** The order popup of an order list row. */
    fun startOrderPopupActivity(activity: Activity, item: Order.OrderItem) {
        activity.startActivity(Intent(activity, OrderPopupNewActivity::class.java).putExtra("orderItem", item))
    }

    /** An order's detail: the server's order management page for it. */
    fun startOrderDetailActivity(activity: Activity, item: Order.OrderItem) {
        startWebActivity(activity, R.string.orderpopup_title.toResString(), ScreenUrl.MyOrders.url, true, hashMapOf("ORDER_NO" to (item.ORDER_NO ?: "")))
    }

    /** A contract's detail: the server's contract management page for it. */
    fun startContractPopupActivity(activity: Activity, item: OrderContract.OrderContractItem) {
        startWebActivity(activity, R.string.contract.toResString(), ScreenUrl.MyContract.url, true, hashMapOf("ORDER_NO" to (item.ORDER_NO ?: "")))
    }

    /** Account pick and password; the result holds "accountData" and "accountPassword" (or 200 / 201, see OrderPopupNewActivity). */
    fun startAccountInquiryActivityResult(activity: Activity, type: AccountPopupType, orderNo: String?, requestCode: Int) {
        activity.startActivityForResult(Intent(activity, AccountInquiryActivity::class.java)
            .putExtra("AccountPopupType", type).putExtra("orderNo", orderNo), requestCode)
    }

    /** Settlement of a deal, for its seller (DealType.SELL) or buyer (DealType.BUYING). */
    fun startEscrowActivity(activity: Activity, channelUrl: String, orderNo: String, isTongil: String, dealType: DealType) {
        activity.startActivity(Intent(activity, EscrowActivity::class.java).putExtra("groupChannelUrl", channelUrl)
            .putExtra("orderNo", orderNo).putExtra("isTongil", isTongil).putExtra("dealType", dealType))
    }

    /** A screen by its class name, with tab and message; an unknown name opens nothing. */
    fun startClassForName(activity: Activity, screen: String, tab: Int, message: String) {
        try {
            activity.startActivity(Intent(activity, Class.forName(screen)).putExtra("tab", tab).putExtra("message", message))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens the drawer menu titled title. A tab of the screen already shown (investment info,
     * customer centre) is moved to through tabMove instead.
     */
    fun startDrawerType(activity: Activity, title: String, tabMove: (Int) -> Unit) {
        val investTabs = listOf(R.string.drawer_contents_business_info, R.string.drawer_contents_expert, R.string.drawer_contents_promotion,
            R.string.drawer_contents_discussion, R.string.drawer_contents_news, R.string.drawer_contents_patent).map { it.toResString() }
        val customerTabs = listOf(R.string.customer_tab_gongji, R.string.customer_tab_service, R.string.customer_tab_faq,
            R.string.customer_tab_one_and_one).map { it.toResString() }
        when {
            title in investTabs -> investTabs.indexOf(title).let {
                if (activity is InvestmentActivity) tabMove(it) else startInvestmentActivity(activity, it)
            }
            title in customerTabs -> customerTabs.indexOf(title).let {
                if (activity is CustomerCenterActivity) tabMove(it) else startCustomerCenterActivity(activity, it)
            }
            title == R.string.drawer_contents_order_regist.toResString() -> startOrderRegistActivity(activity)
            title == R.string.drawer_contents_order_search.toResString() ->
                activity.startActivity(Intent().setClassName(activity, "kr.co.zenvotro.omp.ui.order.OrderSearchNewActivity").putExtra("drawerSearchType", true))
            title == R.string.drawer_contents_order_list.toResString() -> startWebActivity(activity, title, ScreenUrl.MyOrders.url, true)
            title == R.string.drawer_contents_alarm.toResString() -> startMyPageActivity(activity, MyPageTabType.ALARM.ordinal)
            title == R.string.drawer_contents_sign_info_management.toResString() -> startWebActivity(activity, title, Constants.URL_JOIN_INFO_MNG, true)
            title == R.string.drawer_contents_securities_account_management.toResString() ->
                startMyPageActivity(activity, MyPageTabType.SECURITIES_ACCOUNT_MANAGEMENT.ordinal)
            title == R.string.drawer_contents_balance.toResString() -> startWebActivity(activity, title, ScreenUrl.MyHoldings.url, true)
            title == R.string.drawer_contents_setting.toResString() -> startSettingNewActivity(activity, 0)
            title == R.string.drawer_contents_userinfo_policy.toResString() -> startWebActivity(activity, title, Constants.URL_USERINFO_POLICY)
        }
    }

    // ---- the v1 page calls' screens (WebFragmentBridge's actions) ----

    /** The identity check page, whose result comes back to fragment under requestCode. */
    fun startIdentityActivityResult(activity: Activity, fragment: Fragment, requestCode: Int) {
        fragment.startActivityForResult(WebV2Activity.newIntent(activity, R.string.web_title_identity_check.toResString(),
            Constants.URL_NICE_CHECK, true, null), requestCode)
    }

    fun startMarketSearch(activity: Activity, search: String) {
        kr.co.zenvotro.omp.v2.util.startMarketSearch(activity, search)
    }
}
