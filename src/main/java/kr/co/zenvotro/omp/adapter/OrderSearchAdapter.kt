/*
 * Keeps search results as Stock.ResultMap rows in a list the adapter owns and shows each through
 * an OrderSearchViewHolder that receives the click listener. Callers append pages with
 * addSearchList or empty the list with clearList, then call notifyChangedRange to redraw.
 */
package kr.co.zenvotro.omp.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kr.co.zenvotro.omp.adapter.holder.OrderSearchViewHolder
import kr.co.zenvotro.omp.data.model.Stock

class OrderSearchAdapter(val listener: OnSearchListClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val listSearch = arrayListOf<Stock.ResultMap>()

    fun getSearchList(): List<Stock.ResultMap> { return listSearch }
    /**
     * A null list is ignored, and entries are appended after existing ones rather than replacing
     * them.
     */
    fun addSearchList(list: List<Stock.ResultMap>?) { list?.let{ listSearch.addAll(it) } }
    fun clearList() { listSearch.clear() }
    /**
     * Marks rows 0 to itemCount-1 as changed, using the count at the time of the call.
     */
    fun notifyChangedRange() { notifyItemRangeChanged(0, itemCount) }

    interface OnSearchListClickListener {
        fun onClick(item: Any)
    }

    override fun getItemCount(): Int = listSearch.size
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = OrderSearchViewHolder(parent, listener)
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as OrderSearchViewHolder).onBind(listSearch[position], position)
    }

    /**
     * The id is the row index, so it follows position rather than the item.
     */
    override fun getItemId(position: Int): Long = position.toLong()
}
