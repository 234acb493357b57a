/*
 * Builds one page of the contract negotiation pager by hand, outside any adapter. Construction
 * inflates the page layout, shows the bottom info area and wires both click handlers. After that,
 * onBind fills the page from contractData and attaches the view to container. The page index and
 * total count come in through the constructor, and clicks report that same index back to the
 * listener.
 */
package kr.co.zenvotro.omp.adapter.holder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.android.synthetic.main.item_nego_management.view.*
import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.data.model.Main
import kr.co.zenvotro.omp.extension.isY
import kr.co.zenvotro.omp.extension.toDrawable
import kr.co.zenvotro.omp.extension.toGone
import kr.co.zenvotro.omp.extension.toResString
import kr.co.zenvotro.omp.extension.toTextfromHtml
import kr.co.zenvotro.omp.extension.toVisible

class ContractManagePagerView(
    val context: Context,
    val container: ViewGroup,
    private val contractData: Main.NegoContract?,
    val position: Int,
    val listener: MainHeaderHolder.OnContractPagerClickListener?,
    private val totalCount: Int
) {
    /**
     * The layout is inflated with attachToRoot false so it picks up the container's layout params,
     * and onBind adds it later.
     */
    val view: View = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
        R.layout.item_nego_management,
        container,
        false
    )

    init {
        initView()
        initListener()
    }

    fun onBind() {
        // position is zero-based, so the first of five pages passes 1 and 5 into the HTML
        // indicator format.
        view.tvPageCount.toTextfromHtml(toResString(R.string.main_viewpager_indicator_count), position + 1, totalCount)

        contractData?.let {
            view.tvStockName.text = it.STK_NM
            // Detail code "02" appends the repayment unit text and "03" the conversion payment
            // text. Any other value, including null, appends an empty string, so only the stock
            // type name shows.
            view.tvStockGubun.text = it.STOCK_TP_CODE_NM + "${if (it.SEC_KIND_DTL_TP_CODE == "02") {
                toResString(R.string.unit_repayment)
            } else if (it.SEC_KIND_DTL_TP_CODE == "03") {
                toResString(R.string.unit_conversion_payment)
            } else {
                ""
            }}"
            view.tvContentsCount.text = it.DEAL_QTY
            view.tvContentsPrice.text = it.DEAL_UPRC
            view.tvHost.text = String.format(toResString(R.string.main_viewpager_opponent), it.NEGO_REQST_CLNT_NM)

            // The secret icon is hidden for public deals (PUBLIC_YN read by isY) and shown
            // otherwise.
            if (isY(it.PUBLIC_YN)) {
                view.ivSecret.toGone()
            } else {
                view.ivSecret.toVisible()
            }

            // Settlement codes "204" and "206" both show the success icon with the contract label.
            // Every other code, null included, shows the complete icon with the conclusion label.
            when (it.NEGO_SETT_STAT_CODE) {
                "204" -> {
                    view.tvConclusion.setCompoundDrawablesWithIntrinsicBounds(toDrawable(R.drawable.ico_state_11_success), null, null, null)
                    view.tvConclusion.text = toResString(R.string.contract)
                }
                "206" -> {
                    view.tvConclusion.setCompoundDrawablesWithIntrinsicBounds(toDrawable(R.drawable.ico_state_11_success), null, null, null)
                    view.tvConclusion.text = toResString(R.string.contract)
                }
                else -> {
                    view.tvConclusion.setCompoundDrawablesWithIntrinsicBounds(toDrawable(R.drawable.ico_state_12_complete), null, null, null)
                    view.tvConclusion.text = toResString(R.string.conclusion)
                }
            }
        }

        // The view is attached even when contractData is null, so that page shows only the counter
        // and the layout's default content.
        container.addView(view)
    }

    private fun initView() {
        view.layoutContractBottomInfo.toVisible()
    }

    private fun initListener() {
        // 체결 클릭
        view.layoutConclusion.setOnClickListener {
            // A click does nothing unless both contractData and listener are non-null. Otherwise
            // it passes the data and this page's index.
            contractData?.let {
                listener?.onContractClick(it, position)
            }
        }

        // 체결확인 클릭
        view.tvContractConfirm.setOnClickListener {
            contractData?.let {
                listener?.onConfirmClick(it, position)
            }
        }
    }
}
