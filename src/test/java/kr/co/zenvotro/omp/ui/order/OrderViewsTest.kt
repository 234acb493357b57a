/*
 * Tests the order-screen views directly under Robolectric, without their hosting screens. Each
 * test builds a view or holder on a bare activity, binds model objects with a few fields set, then
 * reads back texts, visibilities, drawables and the intents the views start. Clicks go through
 * performClick. Started screens are read from the shadow of the one activity that is the views'
 * context, so each nextStartedActivity call takes the oldest pending intent. Listener objects
 * record callbacks in local lists, and the tests compare those lists in click order.
 */
package kr.co.zenvotro.omp.ui.order

import android.app.Activity
import android.widget.FrameLayout
import android.widget.TextView
import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.custom.CustomNegoStatusView
import kr.co.zenvotro.omp.data.model.Order
import kr.co.zenvotro.omp.data.model.OrderNego
import kr.co.zenvotro.omp.dialog.TransactionTargetDialog
import kr.co.zenvotro.omp.enums.CustomNegoStatusType
import kr.co.zenvotro.omp.enums.TransactionTargetType
import android.view.View
import android.view.ViewGroup
import com.github.mikephil.charting.data.Entry
import com.google.android.material.bottomnavigation.BottomNavigationView
import kr.co.zenvotro.omp.BaseApplication
import kr.co.zenvotro.omp.TestServer
import kr.co.zenvotro.omp.adapter.OrderSearchAdapter
import kr.co.zenvotro.omp.adapter.holder.MainHeaderHolder
import kr.co.zenvotro.omp.adapter.holder.OrderListViewHolder
import kr.co.zenvotro.omp.data.model.Main
import kr.co.zenvotro.omp.data.model.OrderContract
import kr.co.zenvotro.omp.data.model.Stock
import kr.co.zenvotro.omp.enums.OrderListTab
import kr.co.zenvotro.omp.ui.popup.OrderPopupNewActivity
import kr.co.zenvotro.omp.v2.url.ScreenUrl
import kr.co.zenvotro.omp.view.MyBottomNavigationView
import kr.co.zenvotro.omp.view.MyLineChart
import org.robolectric.Shadows.shadowOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * The views of the v1 order screens (job J11) show the data they are given.
 */
@RunWith(RobolectricTestRunner::class)
class OrderViewsTest {
    // the server URL setting first: the app's page addresses (ScreenUrl) read it once
    private val backend = TestServer.use()
    /**
     * A plain activity after setup is the context of every view built here; views start screens
     * through it, so its shadow queues each intent they start until it is read.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Reads a TextView's text under root as a String; it throws if the id is not in that tree.
     */
    private fun text(id: Int, root: View) = root.findViewById<TextView>(id).text.toString()

    /**
     * Builds an order from just the three fields the status badge reads: the post-order status
     * code, the deal type and the remaining quantity, which may be null.
     */
    private fun order(stat: String, dealTp: String, rmqty: Int?) = Order.OrderItem().apply {
        POST_ORD_STAT_CODE = stat; DEAL_TP = dealTp; RMQTY = rmqty
    }

    @Test
    fun negoStatusBadgeMapsCodesToStatesAndOnlyClickableStatesReport() {
        // The badge is built on its own rather than inflated inside a screen, so it starts with no
        // listener and no status.
        val badge = CustomNegoStatusView(activity)
        var clicks = 0
        // Counts the taps the badge passes on; the expected count only rises while the badge shows
        // a state it treats as clickable.
        badge.addOnNegoStatusListener(object : CustomNegoStatusView.OnNegoStatusListener {
            override fun onClick() { clicks++ }
        })
        // Read lazily, so each call shows the label after the latest setNegoStatus.
        val title = { text(R.id.tvStatus, badge) }

        // Status 0 is the waiting state, and the deal type picks the side: 10 gives the sell wait
        // and 20 the buy wait.
        badge.setNegoStatus(order("0", "10", null))
        assertEquals(CustomNegoStatusType.WAITING_TOSELL_NEGOTIATION, badge.customNegoStatusType)
        assertEquals("협상대기", title())
        badge.setNegoStatus(order("0", "20", null))
        assertEquals(CustomNegoStatusType.WAITING_TOBUY_NEGOTIATION, badge.customNegoStatusType)
        // One tap in the buy-wait state reaches the listener, so the count goes from 0 to 1.
        badge.findViewById<TextView>(R.id.tvStatus).performClick()
        assertEquals(1, clicks)

        // negotiating with a remaining quantity stays clickable; with none it swallows the tap
        badge.setNegoStatus(order("1", "10", 5))
        assertEquals(CustomNegoStatusType.NEGOTIATING, badge.customNegoStatusType)
        badge.setNegoStatus(order("1", "10", null))
        assertEquals(CustomNegoStatusType.NEGOTIATING_BUTNO_REMAINING, badge.customNegoStatusType)
        // The same tap with no remaining quantity leaves the count at 1.
        badge.findViewById<TextView>(R.id.tvStatus).performClick()
        assertEquals(1, clicks)

        // a list row collapses 206 to a contract, the detail tells the deposit wait apart
        badge.setNegoStatus("206", true)
        assertEquals("계약", title())
        badge.setNegoStatus("206", false)
        assertEquals(CustomNegoStatusType.WAITING_FOR_DEPOSIT, badge.customNegoStatusType)

        // Negotiation items carry their settlement code and remaining quantity as strings; the
        // deal type is fixed at 20 here.
        val nego = { code: String, rmqty: String -> OrderNego.OrderNegoItem().apply { NEGO_SETT_STAT_CODE = code; DEAL_TP = "20"; RMQTY = rmqty } }
        // Code 203 shows the broken-off label.
        badge.setNegoStatus(nego("203", "0"))
        assertEquals("협상결렬", title())
        // 201 maps to the buy wait, the same state as status 0 with deal type 20 on an order.
        badge.setNegoStatus(nego("201", "0"))
        assertEquals(CustomNegoStatusType.WAITING_TOBUY_NEGOTIATION, badge.customNegoStatusType)
        // 202 with a remaining quantity of "0" gives the no-remaining state, as a null quantity
        // does for an order.
        badge.setNegoStatus(nego("202", "0"))
        assertEquals(CustomNegoStatusType.NEGOTIATING_BUTNO_REMAINING, badge.customNegoStatusType)
    }

    @Test
    fun orderListRowsShowOrdersAndContractsAndOpenTheirScreens() {
        // The logged-in member number matches the first item's PBLS_CLNT_NO, which makes the
        // my-order marker show.
        BaseApplication.getInstance().localLoginData.userId = "C7"
        val parent = FrameLayout(activity)
        // One holder is bound twice below, so the second bind must reset every view the first one
        // set, such as the my-order marker that becomes hidden.
        val row = OrderListViewHolder(parent)
        val item = Order.OrderItem().apply {
            ORDER_NO = "OR1"; CORP_HANGL_NM = "가온바이오"; STOCK_TP_CODE_NM = "비상장"; PUBLIC_YN = "Y"; IS_TONGIL = "N"
            // Quantity 1200 and unit price 15000 are shown with thousands separators, as 1,200 and
            // 15,000.
            DEAL_TP = "10"; PBLS_CLNT_NO = "C7"; POST_ORD_STAT_CODE = "0"; DEAL_QTY = 1200L; DEAL_UPRC = 15000L
        }
        row.onBind(item, 0, OrderListTab.ORDER_STATUS)
        val view = row.itemView
        // Deal type 10 reads as a sell and status 0 as the negotiation wait, the same mapping the
        // badge test checks.
        assertEquals(listOf("가온바이오", "매도", "1,200", "15,000", "협상대기"),
            listOf(R.id.tvStockName, R.id.tvDealType, R.id.tvCount, R.id.tvPrice, R.id.tvStatus).map { text(it, view) })
        // Public flag Y hides the secret icon.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE), listOf(R.id.tvMy, R.id.ivSecret, R.id.ivTongil).map { view.findViewById<View>(it).visibility })
        // Tapping the status of an order row opens the order popup, with the whole item passed as
        // a serializable extra.
        view.findViewById<View>(R.id.tvStatus).performClick()
        val popup = shadowOf(activity).nextStartedActivity
        assertEquals(OrderPopupNewActivity::class.java.name, popup.component!!.className)
        assertEquals("OR1", (popup.getSerializableExtra("orderItem") as Order.OrderItem).ORDER_NO)

        // a private contract row of another member: hidden numbers, status from its code, its own page
        val contract = OrderContract.OrderContractItem().apply {
            ORDER_NO = "OR2"; CORP_HANGL_NM = "나래텍"; PUBLIC_YN = "N"; DEAL_TP = "20"; PBLS_CLNT_NO = "C8"; NEGO_SETT_STAT_CODE = "206"
        }
        // Bound in the contract tab, the same holder reads the contract's settlement code rather
        // than an order status.
        row.onBind(contract, 1, OrderListTab.CONCLUSION_STATUS)
        // PUBLIC_YN N masks both count and price as six asterisks, deal type 20 reads as a buy,
        // and 206 collapses to the contract label.
        assertEquals(listOf("매수", "******", "******", "계약"), listOf(R.id.tvDealType, R.id.tvCount, R.id.tvPrice, R.id.tvStatus).map { text(it, view) })
        // Member C8 is not the logged-in C7, so the my-order marker is hidden.
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(R.id.tvMy, R.id.ivSecret).map { view.findViewById<View>(it).visibility })
        // On a contract row the tap target is the whole contents layout, and the screen it starts
        // carries ScreenUrl.MyContract.url in the key.intent.url extra.
        view.findViewById<View>(R.id.layoutItemContents).performClick()
        assertEquals(ScreenUrl.MyContract.url, shadowOf(activity).nextStartedActivity.getStringExtra("key.intent.url"))
    }

    @Test
    fun mainHeaderPagesShowNegotiationsAndContractsAndReportTaps() {
        // Each callback appends a text naming the kind of tap and the item, plus the page position
        // for negotiations, so one list checks both routing and order.
        val taps = mutableListOf<String>()
        val header = MainHeaderHolder(FrameLayout(activity), object : MainHeaderHolder.OnNegoPagerClickListener {
            override fun onRejectClick(item: Main.Nego, position: Int) { taps.add("reject ${item.CORP_HANGL_NM} $position") }
            override fun onAcceptClick(item: Main.Nego, position: Int) { taps.add("accept ${item.CORP_HANGL_NM} $position") }
        }, object : MainHeaderHolder.OnContractPagerClickListener {
            override fun onContractClick(item: Main.NegoContract, position: Int) { taps.add("contract ${item.STK_NM}") }
            override fun onConfirmClick(item: Main.NegoContract, position: Int) { taps.add("confirm ${item.STK_NM}") }
        })
        // The position passed to each page tap is the page index: accept on page 1 reports 1,
        // although the header itself is bound at 0.
        header.onBind(Main().apply {
            resultList_nego = listOf("가온바이오", "나래텍").map { name -> Main.Nego().apply {
                // Detail type code 02 adds a suffix in parentheses to the stock type name, while
                // quantity and price arrive as preformatted strings and are shown as given.
                CORP_HANGL_NM = name; STOCK_TP_CODE_NM = "우선주"; SEC_KIND_DTL_TP_CODE = "02"; DEAL_QTY = "50"; DEAL_UPRC = "15,200"; NEGO_REQST_CLNT_NM = "이매수" } }
            resultList_contract = listOf(Main.NegoContract().apply {
                STK_NM = "누리테크"; STOCK_TP_CODE_NM = "보통주"; PUBLIC_YN = "N"; NEGO_SETT_STAT_CODE = "207"; NEGO_REQST_CLNT_NM = "김매도" })
        }, 0)
        // Each negotiation becomes a child page of this layout in list order, so child 1 is the
        // second item.
        val negos = header.itemView.findViewById<ViewGroup>(R.id.layoutNegoPages)
        val second = negos.getChildAt(1)
        // The page counter reads the index plus one over the list size, here 2 / 2, and the
        // counterpart's name is shown with a prefix.
        assertEquals(listOf("2 / 2", "나래텍", "우선주(상환)", "50", "15,200", "상대방 이매수"),
            listOf(R.id.tvPageCount, R.id.tvStockName, R.id.tvStockGubun, R.id.tvContentsCount, R.id.tvContentsPrice, R.id.tvHost).map { text(it, second) })
        // Accept on the second page and then reject on the first are clicked in this order, which
        // the taps list must keep.
        second.findViewById<View>(R.id.tvAccept).performClick()
        negos.getChildAt(0).findViewById<View>(R.id.tvReject).performClick()

        val page = header.itemView.findViewById<ViewGroup>(R.id.layoutContractPages).getChildAt(0)
        // Settlement code 207 shows the concluded label, and PUBLIC_YN N makes the secret icon
        // visible.
        assertEquals(listOf("누리테크", "체결"), listOf(R.id.tvStockName, R.id.tvConclusion).map { text(it, page) })
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.ivSecret).visibility)
        page.findViewById<View>(R.id.layoutConclusion).performClick()
        page.findViewById<View>(R.id.tvContractConfirm).performClick()
        // Contract taps report only the stock name, so the list shows which callback each view
        // reached.
        assertEquals(listOf("accept 나래텍 1", "reject 가온바이오 0", "contract 누리테크", "confirm 누리테크"), taps)
    }

    @Test
    fun searchRowsStarFavouritesAndBottomNavigationAndChartShowTheirData() {
        // Collects the items the adapter reports as clicked; exactly one is expected.
        val picked = mutableListOf<Any>()
        val adapter = OrderSearchAdapter(object : OrderSearchAdapter.OnSearchListClickListener {
            override fun onClick(item: Any) { picked.add(item) }
        })
        // The first result has a favourite number and the second has none; STK_CODE takes the
        // first two characters of the name.
        adapter.addSearchList(listOf("가온바이오" to "Q1", "나래텍" to null).map { (name, fav) -> Stock.ResultMap().apply { STK_NM = name; STK_CODE = name.take(2); FAV_CORP_NO = fav } })
        val parent = FrameLayout(activity)
        // Each position gets a fresh holder bound by the adapter, and only row 1's name is tapped;
        // each row yields the resource id its favourite button drawable was created from.
        val stars = (0..1).map { i ->
            adapter.createViewHolder(parent, 0).also { adapter.bindViewHolder(it, i) }.itemView.also { if (i == 1) it.findViewById<View>(R.id.name).performClick() }
                .findViewById<android.widget.ImageView>(R.id.btnFavorite).let { shadowOf(it.drawable).createdFromResId }
        }
        // A favourite that is set gives the yellow star resource, and a null one gives the grey
        // star.
        assertEquals(listOf(R.drawable.ico_start_y, R.drawable.ico_start_g), stars)
        assertEquals("나래텍", (picked.single() as Stock.ResultMap).STK_NM)

        val nav = MyBottomNavigationView(activity)
        val menu = nav.findViewById<BottomNavigationView>(R.id.custom_bottom_navigation_view).menu
        // Selecting the order item starts the order registration screen through the shared
        // activity.
        nav.onNavigationItemSelected(menu.findItem(R.id.navigation_order))
        assertEquals(OrderRegistActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        val chart = MyLineChart(activity)
        // Two points with y values 3 and 9 give the chart data an entry count of 2, a minimum of 3
        // and a maximum of 9.
        chart.setData(arrayListOf(Entry(0f, 3f), Entry(1f, 9f)))
        assertEquals(listOf(2, 3f, 9f), listOf(chart.data.entryCount, chart.data.yMin, chart.data.yMax))
    }

    @Test
    fun transactionTargetDialogReportsTheChoiceOrNoneOnClose() {
        val picked = mutableListOf<TransactionTargetType>()
        // The builder shows the dialog at once and returns it; the listener receives the chosen
        // target type.
        val dialog = TransactionTargetDialog.Builder(activity).setPositiveListener { picked.add(it) }.show()
        // The unspecified target is selected when the dialog opens.
        assertTrue(dialog.findViewById<android.view.View>(R.id.layoutUnSpecificTransaction).isSelected)
        // Choosing the specific layout and then confirming reports SPECIFIC.
        dialog.findViewById<android.view.View>(R.id.layoutSpecificTransaction).performClick()
        dialog.findViewById<android.view.View>(R.id.tvConfirm).performClick()
        // A second dialog, closed with its close icon and never confirmed, reports NONE.
        TransactionTargetDialog.Builder(activity).setPositiveListener { picked.add(it) }.show()
            .findViewById<android.view.View>(R.id.ivClose).performClick()
        // Runs pending main-looper tasks, so a report queued by the close has reached the list
        // before the check.
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(TransactionTargetType.SPECIFIC, TransactionTargetType.NONE), picked)
    }
}
