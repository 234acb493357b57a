/*
 * Fills one left drawer menu row: the title with its selected state, and under it a list of
 * sub-menu TextViews built in code on every bind. Each sub-menu view stores its DrawerMenuData in
 * its tag. A tap reports the parent row's bind position together with that sub-item to the
 * adapter's listener, so the adapter learns both which group and which entry was chosen.
 */
package kr.co.zenvotro.omp.adapter.holder

import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.adapter.QuickLeftMenuAdapter
import kr.co.zenvotro.omp.base.BaseViewHolder
import kr.co.zenvotro.omp.data.local.DrawerMenuData
import kr.co.zenvotro.omp.extension.dpToPx
import kr.co.zenvotro.omp.extension.setAppearance
import kr.co.zenvotro.omp.extension.toDrawable

class QuickLeftViewHolder(
    parent: ViewGroup,
    val listener: QuickLeftMenuAdapter.OnMenuClickClickListener
) : BaseViewHolder(parent, R.layout.item_quickleft) {
    override fun onBind(item: Any, position: Int) {
        super.onBind(item, position)

        if (item is DrawerMenuData) {
            itemView.findViewById<TextView>(R.id.tvLeftMenuName)?.text = item.title
            // Selected state follows isSelectedMenu, so the selector styling shows the current
            // menu.
            if (item.isSelectedMenu) {
                itemView.findViewById<TextView>(R.id.tvLeftMenuName)?.isSelected = true
            } else {
                itemView.findViewById<TextView>(R.id.tvLeftMenuName)?.isSelected = false
            }

            try {
                // Recycled holders still hold the sub-views of their last item; clearing first
                // stops sub-menus from piling up across binds.
                itemView.findViewById<LinearLayout>(R.id.layoutSubMenu)?.removeAllViews()

                item.listSubMenu.forEach {
                    val textView = TextView(context).apply {
                        // Each sub-view gets its own selector background and text style, so its
                        // selected flag below changes how it looks.
                        background = R.drawable.color_selector_f2f5f9_f3f9ff.toDrawable()
                        setAppearance(context, R.style.F14R_8f8f91)
                        text = it.title

                        if (it.isSelectedMenu) {
                            isSelected = true
                        } else {
                            isSelected = false
                        }
                        // Padding is 14dp on the left, 4dp top and bottom, and none on the right.
                        setPadding(14.dpToPx(), 4.dpToPx(), 0, 4.dpToPx())

                        // The tag carries this sub-item, so the click handler reads it back from
                        // the view rather than from the loop variable.
                        tag = it

                        setOnClickListener { view ->
                            val tagType = view.tag as DrawerMenuData
                            // position is the value passed at bind time, not a fresh adapter
                            // position.
                            listener.onMenuClick(position, tagType)
                        }
                    }

                    itemView.findViewById<LinearLayout>(R.id.layoutSubMenu)?.addView(textView)
                }
            } catch (e: Exception) {
                // On failure the trace is printed and the row keeps whatever sub-views were added
                // before the exception.
                e.printStackTrace()
            }
        }
    }
}
