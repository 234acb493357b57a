/*
 * Binds a Main summary into two rows. Each negotiation and each contract becomes one pager view
 * built into its LinearLayout. The pager gets the item, its index, the list size and the matching
 * click listener, which may be null.
 */
package kr.co.zenvotro.omp.adapter.holder

import android.view.ViewGroup
import android.widget.LinearLayout
import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.base.BaseViewHolder
import kr.co.zenvotro.omp.data.model.Main

/**
 * Header of the main list: the negotiations waiting for the user's answer and the user's
 * contracts (Main), one page each, side by side in two scrolling rows.
 */
class MainHeaderHolder(
    parent: ViewGroup,
    private val negoListener: OnNegoPagerClickListener?,
    private val contractListener: OnContractPagerClickListener?
) : BaseViewHolder(parent, R.layout.item_main_header) {

    override fun onBind(item: Any, position: Int) {
        super.onBind(item, position)
        // Any other item returns here and leaves the rows as the last bind left them.
        if (item !is Main) return

        val negoPages = itemView.findViewById<LinearLayout>(R.id.layoutNegoPages)
        // Empties the row first, so pages from an earlier bind of this recycled holder do not stay
        // beside the new ones.
        negoPages.removeAllViews()
        // A null list counts as empty and leaves the row with no pages. Three negotiations give
        // indexes 0 to 2, each with size 3.
        val negos = item.resultList_nego.orEmpty()
        negos.forEachIndexed { i, nego ->
            NegoManagePagerView(context, negoPages, nego, i, negoListener, negos.size).onBind()
        }

        val contractPages = itemView.findViewById<LinearLayout>(R.id.layoutContractPages)
        contractPages.removeAllViews()
        val contracts = item.resultList_contract.orEmpty()
        contracts.forEachIndexed { i, contract ->
            ContractManagePagerView(context, contractPages, contract, i, contractListener, contracts.size).onBind()
        }
    }

    interface OnNegoPagerClickListener {
        fun onRejectClick(item: Main.Nego, position: Int)
        fun onAcceptClick(item: Main.Nego, position: Int)
    }

    interface OnContractPagerClickListener {
        fun onContractClick(item: Main.NegoContract, position: Int)
        fun onConfirmClick(item: Main.NegoContract, position: Int)
    }
}
