/*
 * Fills one row of the order list, picking the model from the tab: order items on the order-status
 * tab, contract items on the conclusion-status tab. Both setOrderItem overloads fill the same
 * views the same way. They show the name and stock type, mask quantity and price when the row is
 * not public, and toggle the Tongil icon and MY badge. They set the deal-type text and background.
 * They differ in the status view and in the click target: orders get a tappable status button and
 * open the order detail, while contracts get a fixed status and open the contract popup.
 */
package kr.co.zenvotro.omp.adapter.holder

import android.app.Activity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.base.BaseViewHolder
import kr.co.zenvotro.omp.custom.CustomNegoStatusView
import kr.co.zenvotro.omp.data.model.Order
import kr.co.zenvotro.omp.data.model.OrderContract
import kr.co.zenvotro.omp.enums.OrderListTab
import kr.co.zenvotro.omp.extension.isY
import kr.co.zenvotro.omp.extension.toGone
import kr.co.zenvotro.omp.extension.toResString
import kr.co.zenvotro.omp.extension.toStringNumberFormat
import kr.co.zenvotro.omp.extension.toVisible
import kr.co.zenvotro.omp.util.ActivityUtil

import kr.co.zenvotro.omp.extension.isMe
import kr.co.zenvotro.omp.extension.toDealType
import kr.co.zenvotro.omp.extension.toDealTypeBackground

class OrderListViewHolder(parent: ViewGroup) :
    BaseViewHolder(parent, R.layout.item_orderlist) {

    /**
     * If the item's type does not match the tab, or for any other tab, nothing beyond super.onBind
     * is set, so the row keeps whatever an earlier bind left in it.
     */
    fun onBind(item: Any, position: Int, tabType: OrderListTab) {
        super.onBind(item, position)

        when (tabType) {
            OrderListTab.ORDER_STATUS -> {
                // The smart cast to Order.OrderItem selects the first setOrderItem overload; the
                // contract branch below selects the second.
                if (item is Order.OrderItem) {
                    setOrderItem(item)
                }
            }

            OrderListTab.CONCLUSION_STATUS -> {
                if (item is OrderContract.OrderContractItem) {
                    setOrderItem(item)
                }
            }

            else -> {
            }
        }
    }

    private fun setOrderItem(item: Order.OrderItem) {
        itemView.findViewById<TextView>(R.id.tvStockName)?.text = item.CORP_HANGL_NM
        itemView.findViewById<TextView>(R.id.tvStockGubun)?.text = item.STOCK_TP_CODE_NM

        // Real figures are shown only when PUBLIC_YN is Y; a null DEAL_QTY or DEAL_UPRC leaves the
        // text null through the safe call.
        if (item.PUBLIC_YN.isY()) {
            itemView.findViewById<ImageView>(R.id.ivSecret)?.toGone()
            itemView.findViewById<TextView>(R.id.tvCount)?.text = item.DEAL_QTY?.toStringNumberFormat()
            itemView.findViewById<TextView>(R.id.tvPrice)?.text = item.DEAL_UPRC?.toStringNumberFormat()
        } else {
            // For a non-public row the secret icon appears and both figures become the star6
            // string, so no numbers are shown.
            itemView.findViewById<ImageView>(R.id.ivSecret)?.toVisible()
            itemView.findViewById<TextView>(R.id.tvCount)?.text = R.string.star6.toResString()
            itemView.findViewById<TextView>(R.id.tvPrice)?.text = R.string.star6.toResString()
        }

        //일부동일 여부
        if (item.IS_TONGIL.isY()) {
            // The Tongil icon is hidden when IS_TONGIL is Y and shown in every other case,
            // including null.
            itemView.findViewById<ImageView>(R.id.ivTongil)?.toGone()
        } else {
            itemView.findViewById<ImageView>(R.id.ivTongil)?.toVisible()
        }

        itemView.findViewById<TextView>(R.id.tvDealType)?.text = item.DEAL_TP.toDealType()
        // The background extension gets the TextView itself, so it styles the same view whose text
        // was just set from DEAL_TP.
        itemView.findViewById<TextView>(R.id.tvDealType)?.let { item.DEAL_TP.toDealTypeBackground(it) }

        // The MY badge is visible only when isMe holds for the publishing client number.
        if (item.PBLS_CLNT_NO.isMe()) {
            itemView.findViewById<TextView>(R.id.tvMy)?.toVisible()
        } else {
            itemView.findViewById<TextView>(R.id.tvMy)?.toGone()
        }

        // In this tab the status button is made clickable, and its state is derived from the whole
        // order item.
        itemView.findViewById<CustomNegoStatusView>(R.id.customStatusView)?.isClickableBtn(true)
        itemView.findViewById<CustomNegoStatusView>(R.id.customStatusView)?.setNegoStatus(item)
        itemView.findViewById<CustomNegoStatusView>(R.id.customStatusView)?.addOnNegoStatusListener(object : CustomNegoStatusView.OnNegoStatusListener {
            override fun onClick() {
                // The popup gets the item captured at bind time; rebinding the holder with another
                // item replaces what this listener was set up with.
                item?.let {
                    ActivityUtil.startOrderPopupActivity(context as Activity, item)
                }
            }
        })

        itemView.findViewById<ConstraintLayout>(R.id.layoutItemContents)?.setOnClickListener {
            // A tap anywhere on the row contents opens the order detail screen for this item.
            ActivityUtil.startOrderDetailActivity(context as Activity, item)
        }
    }

    /**
     * Contract rows get the same masking, icon, deal-type and badge rules as order rows; only the
     * status view and the click target differ.
     */
    private fun setOrderItem(item: OrderContract.OrderContractItem) {
        itemView.findViewById<TextView>(R.id.tvStockName)?.text = item.CORP_HANGL_NM
        itemView.findViewById<TextView>(R.id.tvStockGubun)?.text = item.STOCK_TP_CODE_NM

        //비밀여부
        if (item.PUBLIC_YN.isY()) {
            itemView.findViewById<ImageView>(R.id.ivSecret)?.toGone()

            itemView.findViewById<TextView>(R.id.tvCount)?.text = item.DEAL_QTY?.toStringNumberFormat()
            itemView.findViewById<TextView>(R.id.tvPrice)?.text = item.DEAL_UPRC?.toStringNumberFormat()
        } else {
            itemView.findViewById<ImageView>(R.id.ivSecret)?.toVisible()

            itemView.findViewById<TextView>(R.id.tvCount)?.text = R.string.star6.toResString()
            itemView.findViewById<TextView>(R.id.tvPrice)?.text = R.string.star6.toResString()
        }

        //일부동일 여부
        if (item.IS_TONGIL.isY()) {
            itemView.findViewById<ImageView>(R.id.ivTongil)?.toGone()
        } else {
            itemView.findViewById<ImageView>(R.id.ivTongil)?.toVisible()
        }

        //매매유형
        itemView.findViewById<TextView>(R.id.tvDealType)?.text = item.DEAL_TP.toDealType()
        itemView.findViewById<TextView>(R.id.tvDealType)?.let { item.DEAL_TP.toDealTypeBackground(it) }

        //MY여부
        if (item.PBLS_CLNT_NO.isMe()) {
            itemView.findViewById<TextView>(R.id.tvMy)?.toVisible()
        } else {
            itemView.findViewById<TextView>(R.id.tvMy)?.toGone()
        }

        // In the conclusion tab the status button is not clickable. Its status comes from
        // NEGO_SETT_STAT_CODE alone, with null passed as an empty string.
        itemView.findViewById<CustomNegoStatusView>(R.id.customStatusView)?.isClickableBtn(false)
        itemView.findViewById<CustomNegoStatusView>(R.id.customStatusView)?.setNegoStatus(item.NEGO_SETT_STAT_CODE ?: "", true)

        itemView.findViewById<ConstraintLayout>(R.id.layoutItemContents)?.setOnClickListener {
            // A tap on the row opens the contract popup, not the order detail screen.
            ActivityUtil.startContractPopupActivity(context as Activity, item)
        }
    }
}
