/*
 * Fills one stock search result row with the stock code and name and sets a star icon showing
 * whether the stock is a favourite. Only the name TextView gets a click handler, which hands the
 * whole Stock.ResultMap to the listener the adapter supplied. Items of any other type leave the
 * row untouched.
 */
package kr.co.zenvotro.omp.adapter.holder

import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.adapter.OrderSearchAdapter
import kr.co.zenvotro.omp.base.BaseViewHolder
import kr.co.zenvotro.omp.data.model.Stock

class OrderSearchViewHolder(
    parent: ViewGroup,
    val listener: OrderSearchAdapter.OnSearchListClickListener
) : BaseViewHolder(parent, R.layout.list_item_search_list) {
    override fun onBind(item: Any, position: Int) {
        super.onBind(item, position)

        if (item is Stock.ResultMap) {
            itemView.findViewById<TextView>(R.id.code)?.text = item.STK_CODE
            itemView.findViewById<TextView>(R.id.name)?.text = item.STK_NM

            // Only the name text is clickable; taps on the code or the star icon do not reach the
            // listener from here.
            itemView.findViewById<TextView>(R.id.name)?.setOnClickListener {
                listener.onClick(item)
            }

            // A filled star is shown when FAV_CORP_NO is non-empty; null or empty gives the grey
            // star.
            if (!item.FAV_CORP_NO.isNullOrEmpty()) {
                itemView.findViewById<AppCompatImageView>(R.id.btnFavorite)?.setImageResource(
                    R.drawable.ico_start_y
                )
            } else {
                itemView.findViewById<AppCompatImageView>(R.id.btnFavorite)?.setImageResource(
                    R.drawable.ico_start_g
                )
            }
        }
    }
}
