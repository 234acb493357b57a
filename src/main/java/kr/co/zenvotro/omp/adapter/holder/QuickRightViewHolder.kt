/*
 * Fills one row of the right quick-menu list with the title, a two-digit one-based number, a
 * remove button and a drag handle. The remove and drag events are forwarded to two listeners from
 * the adapter, which owns the list and the reordering.
 */
package kr.co.zenvotro.omp.adapter.holder

import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.adapter.QuickRightMenuAdapter
import kr.co.zenvotro.omp.base.BaseViewHolder
import kr.co.zenvotro.omp.data.local.DrawerMenuData

class QuickRightViewHolder(
    parent: ViewGroup,
    val listener: QuickRightMenuAdapter.OnMenuClickClickListener,
    private val dragListener: QuickRightMenuAdapter.OnStartDragListener
) : BaseViewHolder(parent, R.layout.item_quickright) {

    override fun onBind(item: Any, position: Int) {
        super.onBind(item, position)

        if (item is DrawerMenuData) {
            itemView.findViewById<TextView>(R.id.tvRightMenuName)?.text = item.title
            // The number is the bind position plus one, padded to two digits: position 0 shows
            // "01" and position 11 shows "12".
            itemView.findViewById<TextView>(R.id.tvRightNumber)?.text = String.format("%02d", position + 1)

            itemView.findViewById<ImageView>(R.id.ivRightRemove)?.setOnClickListener {
                // The current adapter position: a drag may have moved the row since it was bound.
                listener.onMenuClick(bindingAdapterPosition, item)
            }

            // Touching down on the move icon asks the drag listener to start dragging this holder,
            // so the drag begins from the handle without a long press.
            itemView.findViewById<ImageView>(R.id.ivRightMove)?.setOnTouchListener { v, event ->
                if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                    dragListener.onStartDrag(this@QuickRightViewHolder)
                }

                // Returning false leaves the touch event unconsumed, so later events in the
                // gesture still reach other handlers.
                false
            }
        }
    }
}
