/*
 * A RecyclerView holder base that inflates the given layout for each row.
 */
package kr.co.zenvotro.omp.base

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * attachToRoot is false, so RecyclerView attaches the row itself.
 */
open class BaseViewHolder(viewGroup : ViewGroup, layoutRes : Int) : RecyclerView.ViewHolder(LayoutInflater.from(viewGroup.context).inflate(layoutRes, viewGroup, false)) {

    val context: Context = viewGroup.context

    /**
     * Does nothing by default, so subclasses override it to fill their views.
     */
    open fun onBind(item: Any, position : Int) {

    }
}
