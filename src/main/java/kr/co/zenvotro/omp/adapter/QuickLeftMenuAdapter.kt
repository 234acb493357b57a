/*
 * Holds drawer menu entries and tracks one selected entry by index, shown through
 * QuickLeftViewHolder rows that receive the click listener. addAllItem replaces the contents, and
 * setSelectedPosition moves the isSelectedMenu flag from the old index to the new one before
 * redrawing every row.
 */
package kr.co.zenvotro.omp.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kr.co.zenvotro.omp.adapter.holder.QuickLeftViewHolder
import kr.co.zenvotro.omp.data.local.DrawerMenuData

class QuickLeftMenuAdapter(val listener: OnMenuClickClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Index in items of the entry flagged selected; it starts at 0, so setSelectedPosition reads
     * items[0] on first use.
     */
    var selectPosition = 0
    var items: MutableList<DrawerMenuData> = arrayListOf()

    fun getList (): List<DrawerMenuData> { return items }

    fun addItem(item: DrawerMenuData) {
        items.add(item)
    }

    /**
     * Clearing first means repeated calls replace the list instead of duplicating entries.
     */
    fun addAllItem(list: List<DrawerMenuData>) {
        this.items.clear()
        this.items.addAll(list)
    }

    fun clearList() { items.clear() }
    fun notifyChangedRange() { notifyItemRangeChanged(0, itemCount) }

    interface OnMenuClickClickListener {
        fun onMenuClick(position : Int, item: Any)
    }

    override fun getItemCount(): Int = items.size
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = QuickLeftViewHolder(parent, listener)
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as QuickLeftViewHolder).onBind(items[position], position)
    }

    fun setSelectedPosition(position: Int) {
        // Choosing an already flagged entry returns without changing state or redrawing.
        // Otherwise, with selectPosition 0 and position 2, items[0] is cleared, items[2] is set
        // and selectPosition becomes 2.
        if (items[position].isSelectedMenu) return
        items[selectPosition].isSelectedMenu = false
        selectPosition = position
        items[selectPosition].isSelectedMenu = true
        notifyDataSetChanged()
    }

    override fun getItemId(position: Int): Long = position.toLong()

}
