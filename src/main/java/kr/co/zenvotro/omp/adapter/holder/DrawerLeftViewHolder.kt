/*
 * Binds one left drawer menu row. It sets the title, sets the selected state and text style from
 * isSelectedMenu, and forwards row clicks to the adapter's listener.
 */
package kr.co.zenvotro.omp.adapter.holder

import android.view.ViewGroup
import kotlinx.android.synthetic.main.item_drawerleft.view.*
import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.adapter.DrawerLeftMenuAdapter
import kr.co.zenvotro.omp.base.BaseViewHolder
import kr.co.zenvotro.omp.data.local.DrawerMenuData
import kr.co.zenvotro.omp.extension.setAppearance

/**
 * 사이드 좌측 Drawer 메뉴 Holder
 */
class DrawerLeftViewHolder(parent: ViewGroup, val listener: DrawerLeftMenuAdapter.OnMenuClickClickListener)
    : BaseViewHolder(parent, R.layout.item_drawerleft) {

    override fun onBind(item: Any, position: Int) {
        super.onBind(item, position)

        // Items that are not DrawerMenuData are skipped, so a recycled row keeps whatever it
        // showed before.
        if (item is DrawerMenuData) {
            itemView.tvLeftMenuName.text = item.title
            itemView.layoutDrawerLeft.isSelected = item.isSelectedMenu

            // Selected menus get the bold purple 18 style and all others the regular 14 style, so
            // every bind resets the style.
            if (item.isSelectedMenu) {
                itemView.tvLeftMenuName.setAppearance(context, R.style.F18B_purple_4e4e9e)
            } else itemView.tvLeftMenuName.setAppearance(context, R.style.F14R_333333)

            // The listener is set again on each bind so it captures the current position and item.
            itemView.layoutDrawerLeft.setOnClickListener {
                listener.onMenuClick(position, item)
            }
        }
    }

}
