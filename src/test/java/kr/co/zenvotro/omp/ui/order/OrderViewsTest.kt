package kr.co.zenvotro.omp.ui.order

import android.app.Activity
import android.widget.FrameLayout
import android.widget.TextView
import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.adapter.BankSpinnerAdapter
import kr.co.zenvotro.omp.custom.CustomNegoStatusView
import kr.co.zenvotro.omp.data.model.Order
import kr.co.zenvotro.omp.data.model.OrderNego
import kr.co.zenvotro.omp.data.model.SecuritiesAccount
import kr.co.zenvotro.omp.dialog.TransactionTargetDialog
import kr.co.zenvotro.omp.enums.CustomNegoStatusType
import kr.co.zenvotro.omp.enums.TransactionTargetType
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
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private fun text(id: Int, root: android.view.View) = root.findViewById<TextView>(id).text.toString()

    private fun order(stat: String, dealTp: String, rmqty: Int?) = Order.OrderItem().apply {
        POST_ORD_STAT_CODE = stat; DEAL_TP = dealTp; RMQTY = rmqty
    }

    @Test
    fun negoStatusBadgeMapsCodesToStatesAndOnlyClickableStatesReport() {
        val badge = CustomNegoStatusView(activity)
        var clicks = 0
        badge.addOnNegoStatusListener(object : CustomNegoStatusView.OnNegoStatusListener {
            override fun onClick() { clicks++ }
        })
        val title = { text(R.id.tvStatus, badge) }

        badge.setNegoStatus(order("0", "10", null))
        assertEquals(CustomNegoStatusType.WAITING_TOSELL_NEGOTIATION, badge.customNegoStatusType)
        assertEquals("협상대기", title())
        badge.setNegoStatus(order("0", "20", null))
        assertEquals(CustomNegoStatusType.WAITING_TOBUY_NEGOTIATION, badge.customNegoStatusType)
        badge.findViewById<TextView>(R.id.tvStatus).performClick()
        assertEquals(1, clicks)

        // negotiating with a remaining quantity stays clickable; with none it swallows the tap
        badge.setNegoStatus(order("1", "10", 5))
        assertEquals(CustomNegoStatusType.NEGOTIATING, badge.customNegoStatusType)
        badge.setNegoStatus(order("1", "10", null))
        assertEquals(CustomNegoStatusType.NEGOTIATING_BUTNO_REMAINING, badge.customNegoStatusType)
        badge.findViewById<TextView>(R.id.tvStatus).performClick()
        assertEquals(1, clicks)

        // a list row collapses 206 to a contract, the detail tells the deposit wait apart
        badge.setNegoStatus("206", true)
        assertEquals("계약", title())
        badge.setNegoStatus("206", false)
        assertEquals(CustomNegoStatusType.WAITING_FOR_DEPOSIT, badge.customNegoStatusType)

        val nego = { code: String, rmqty: String -> OrderNego.OrderNegoItem().apply { NEGO_SETT_STAT_CODE = code; DEAL_TP = "20"; RMQTY = rmqty } }
        badge.setNegoStatus(nego("203", "0"))
        assertEquals("협상결렬", title())
        badge.setNegoStatus(nego("201", "0"))
        assertEquals(CustomNegoStatusType.WAITING_TOBUY_NEGOTIATION, badge.customNegoStatusType)
        badge.setNegoStatus(nego("202", "0"))
        assertEquals(CustomNegoStatusType.NEGOTIATING_BUTNO_REMAINING, badge.customNegoStatusType)
    }

    @Test
    fun transactionTargetDialogReportsTheChoiceOrNoneOnClose() {
        val picked = mutableListOf<TransactionTargetType>()
        val dialog = TransactionTargetDialog.Builder(activity).setPositiveListener { picked.add(it) }.show()
        assertTrue(dialog.findViewById<android.view.View>(R.id.layoutUnSpecificTransaction).isSelected)
        dialog.findViewById<android.view.View>(R.id.layoutSpecificTransaction).performClick()
        dialog.findViewById<android.view.View>(R.id.tvConfirm).performClick()
        TransactionTargetDialog.Builder(activity).setPositiveListener { picked.add(it) }.show()
            .findViewById<android.view.View>(R.id.ivClose).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(TransactionTargetType.SPECIFIC, TransactionTargetType.NONE), picked)
    }

    @Test
    fun bankSpinnerShowsTheSecuritiesCompanies() {
        val accounts = listOf("한빛증권", "누리투자").map { SecuritiesAccount.AccountData().apply { SECURITIES_COMPANY_NM = it } }
        val adapter = BankSpinnerAdapter(activity, android.R.layout.simple_gallery_item, accounts)
        val parent = FrameLayout(activity)
        assertEquals("누리투자", (adapter.getView(1, null, parent) as TextView).text.toString())
        assertEquals("한빛증권", (adapter.getDropDownView(0, null, parent) as TextView).text.toString())
    }
}
