/*
 * Builds and fills one page of a negotiation pager. Construction inflates item_nego_management,
 * shows its bottom info layout and routes reject and accept taps to the listener along with the
 * page position. onBind then fills the page counter and the stock, quantity, price and
 * counterparty texts from the nego data, and attaches the view to the container.
 */
package kr.co.zenvotro.omp.adapter.holder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.data.model.Main
import kr.co.zenvotro.omp.extension.toResString
import kr.co.zenvotro.omp.extension.toTextfromHtml
import kr.co.zenvotro.omp.extension.toVisible

class NegoManagePagerView(
        val context: Context,
        val container: ViewGroup,
        private val negoData: Main.Nego?,
        val position: Int,
        val listener: MainHeaderHolder.OnNegoPagerClickListener?,
        private val totalCount: Int
) {
    /**
     * Inflated with attachToRoot false, so the page stays outside the container until onBind adds
     * it.
     */
    val view: View = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.item_nego_management, container, false)

    init {
        initView()
        initListener()
    }

    private fun initView () {
        view.findViewById<ConstraintLayout>(R.id.layoutNegoBottomInfo).toVisible()
    }

    private fun initListener() {
        view.findViewById<TextView>(R.id.tvReject).setOnClickListener {
            // A tap does nothing when negoData or the listener is null.
            negoData?.run {
                listener?.onRejectClick(this, position)
            }
        }

        view.findViewById<TextView>(R.id.tvAccept).setOnClickListener {
            negoData?.run {
                listener?.onAcceptClick(this, position)
            }
        }
    }

    fun onBind() {
        view.findViewById<TextView>(R.id.tvPageCount).apply {
            // position is zero-based, so position 0 with totalCount 3 fills the indicator with 1
            // and 3.
            toTextfromHtml(toResString(R.string.main_viewpager_indicator_count), position + 1, totalCount)
        }

        negoData?.run {
            view.findViewById<TextView>(R.id.tvStockName).text = CORP_HANGL_NM
            // Code "02" appends the repayment unit and "03" the conversion payment unit. Any other
            // code shows the stock type name alone.
            view.findViewById<TextView>(R.id.tvStockGubun).text = "${STOCK_TP_CODE_NM}${
                if (SEC_KIND_DTL_TP_CODE == "02") toResString(R.string.unit_repayment)
                else if (SEC_KIND_DTL_TP_CODE == "03") toResString(R.string.unit_conversion_payment)
                else ""
            }"
            view.findViewById<TextView>(R.id.tvContentsCount).text = DEAL_QTY
            view.findViewById<TextView>(R.id.tvContentsPrice).text = DEAL_UPRC
            view.findViewById<TextView>(R.id.tvHost).text = String.format(toResString(R.string.main_viewpager_opponent), NEGO_REQST_CLNT_NM)
        }

        container.addView(view)
    }
}
