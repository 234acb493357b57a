/*
 * Shows each title as a centered TextView and routes a click by its position. The last item opens
 * the menu, the one before it starts order entry, and every other index goes to onTabMove. With no
 * listener set, clicks do nothing.
 */
package kr.co.zenvotro.omp.adapter

import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * The bottom tool bar's buttons (R.array.bottom_tool_menu): the page tabs, then order entry, then
 * the drawer menu last.
 */
class BottomToolAdapter(private val titles: Array<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnDrawerListener {
        fun onMenu()
        fun onTabMove(position: Int)
        fun onOrderRegistClick()
    }

    var listener: OnDrawerListener? = null

    override fun getItemCount(): Int = titles.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(TextView(parent.context).apply {
            gravity = Gravity.CENTER
            setPadding(24, 24, 24, 24)
        }) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).text = titles[position]
        holder.itemView.setOnClickListener {
            // With five titles, index 4 calls onMenu, 3 calls onOrderRegistClick, and 0 to 2 move
            // tabs. With a single title, index 0 is the menu.
            when (position) {
                titles.size - 1 -> listener?.onMenu()
                titles.size - 2 -> listener?.onOrderRegistClick()
                else -> listener?.onTabMove(position)
            }
        }
    }
}
