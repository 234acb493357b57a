/*
 * Keeps a result list and the current search text, both changed only through its setters, and
 * hands each row plus that text to DrawerRelationSearchViewHolder at bind time. None of the
 * setters notify the adapter, so clearing, adding or changing the text redraws the list only after
 * a later notify call.
 */
package kr.co.zenvotro.omp.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kr.co.zenvotro.omp.adapter.holder.DrawerRelationSearchViewHolder
import kr.co.zenvotro.omp.data.local.DrawerMenuData

/**
 * The drawer's menu search results, the searched text highlighted.
 */
class DrawerRelationSearchAdapter(val listener: OnMenuClickClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items: MutableList<DrawerMenuData> = arrayListOf()
    private var searchContents = ""

    interface OnMenuClickClickListener {
        fun onMenuClick(item: Any)
        fun onTabMove(position: Int)
    }

    fun clearList() { items.clear() }

    fun addItem(item: DrawerMenuData) { items.add(item) }

    fun setSearchContents(searchContents: String) { this.searchContents = searchContents }

    override fun getItemCount(): Int = items.size
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = DrawerRelationSearchViewHolder(parent, listener)
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as DrawerRelationSearchViewHolder).onBind(items[position], position, searchContents)
    }
}
