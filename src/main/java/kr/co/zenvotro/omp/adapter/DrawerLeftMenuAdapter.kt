/*
 * Holds the drawer's menu groups in a list filled by addItem and tracks one selected group through
 * selectPosition and each item's isSelectedMenu flag. Rows are bound by DrawerLeftViewHolder,
 * which gets the click listener. addItem does not notify the adapter.
 */
package kr.co.zenvotro.omp.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kr.co.zenvotro.omp.adapter.holder.DrawerLeftViewHolder
import kr.co.zenvotro.omp.data.local.DrawerMenuData

/**
 * The drawer's left list: the menu groups, one of them selected.
 */
class DrawerLeftMenuAdapter(val listener: OnMenuClickClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var selectPosition = 0
    private val items: MutableList<DrawerMenuData> = arrayListOf()

    interface OnMenuClickClickListener {
        fun onMenuClick(position: Int, item: Any)
    }

    fun getItems(): List<DrawerMenuData> = items

    fun addItem(item: DrawerMenuData) {
        items.add(item)
    }

    /**
     * If the target is already flagged, nothing changes. Otherwise the flag moves from
     * selectPosition to position; going from 0 to 2, item 0 loses the flag and item 2 gains it,
     * and then every row rebinds. An index out of range throws.
     */
    fun setSelectedPosition(position: Int) {
        if (items[position].isSelectedMenu) return
        items[selectPosition].isSelectedMenu = false
        selectPosition = position
        items[selectPosition].isSelectedMenu = true
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = DrawerLeftViewHolder(parent, listener)
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as DrawerLeftViewHolder).onBind(items[position], position)
    }
}
