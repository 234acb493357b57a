/*
 * Puts one header row before the menu groups, so adapter positions are shifted by one against
 * items: position 0 is the header and position n shows items[n - 1]. The header is rebound from
 * Preference's stored recent-menu JSON on every bind, so refreshing position 0 picks up newly
 * recorded menus. One group at a time stays flagged through selectPosition.
 */
package kr.co.zenvotro.omp.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kr.co.zenvotro.omp.Preference
import kr.co.zenvotro.omp.adapter.holder.DrawerRightHeaderViewHolder
import kr.co.zenvotro.omp.adapter.holder.DrawerRightViewHolder
import kr.co.zenvotro.omp.data.local.DrawerMenuData

/**
 * The drawer's right list: position 0 is the recent-menu header (bound with the stored JSON), then
 * one row per menu group with its sub menus.
 */
class DrawerRightMenuAdapter(val listener: OnMenuClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var selectPosition = 0
    private val items: MutableList<DrawerMenuData> = arrayListOf()

    interface OnMenuClickListener {
        fun onNotifyChanged()
        fun onMenuClick(item: Any)
        fun onTabMove(position: Int)
    }

    fun addItem(item: DrawerMenuData) {
        items.add(item)
    }

    /** Selects the group at position (header not counted). */
    fun setSelectedPosition(position: Int) {
        // position is an items index, not an adapter position, so the group shown at adapter
        // position 3 is selected by passing 2.
        if (items[position].isSelectedMenu) return
        items[selectPosition].isSelectedMenu = false
        selectPosition = position
        items[selectPosition].isSelectedMenu = true
        notifyDataSetChanged()
    }

    /**
     * An empty items list still yields 1, the header alone.
     */
    override fun getItemCount(): Int = items.size + 1
    override fun getItemViewType(position: Int): Int = if (position == 0) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == 0) DrawerRightHeaderViewHolder(parent, listener) else DrawerRightViewHolder(parent, listener)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is DrawerRightHeaderViewHolder) {
            holder.onBind(Preference.getRecentlyDrawerMenu(holder.context), position)
        } else {
            (holder as DrawerRightViewHolder).onBind(items[position - 1], position)
        }
    }
}
