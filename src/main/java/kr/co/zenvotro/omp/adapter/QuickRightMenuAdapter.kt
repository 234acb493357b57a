/*
 * Shows the items list, which callers edit directly through the public property. Each row is a
 * QuickRightViewHolder that gets both the click listener and the drag-start listener. The adapter
 * itself never reorders rows or notifies, so moving and removing rows is up to the code that
 * changes items.
 */
package kr.co.zenvotro.omp.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kr.co.zenvotro.omp.adapter.holder.QuickRightViewHolder
import kr.co.zenvotro.omp.data.local.DrawerMenuData

/**
 * The quick menu's chosen menus, numbered, each with remove and a drag handle.
 */
class QuickRightMenuAdapter(val listener: OnMenuClickClickListener, private val dragListener: OnStartDragListener)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val items: MutableList<DrawerMenuData> = arrayListOf()

    interface OnMenuClickClickListener {
        fun onMenuClick(position: Int, item: Any)
    }

    interface OnStartDragListener {
        fun onStartDrag(viewHolder: RecyclerView.ViewHolder)
    }

    override fun getItemCount(): Int = items.size
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = QuickRightViewHolder(parent, listener, dragListener)
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as QuickRightViewHolder).onBind(items[position], position)
    }
}
