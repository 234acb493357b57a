/*
 * Fills a group row: it sets the title and rebuilds the sub-menu container on each bind, with one
 * CustomDrawerView per sub menu. A sub-menu click records the menu as recent and calls
 * ActivityUtil.startDrawerType with its title, passing any tab index it reports on to onTabMove.
 * It then calls onMenuClick.
 */
package kr.co.zenvotro.omp.adapter.holder

import android.app.Activity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.adapter.DrawerRightMenuAdapter
import kr.co.zenvotro.omp.base.BaseViewHolder
import kr.co.zenvotro.omp.custom.CustomDrawerView
import kr.co.zenvotro.omp.data.local.DrawerMenuData
import kr.co.zenvotro.omp.util.ActivityUtil
import kr.co.zenvotro.omp.util.addRecentlyMenu

/**
 * 우측 Drawer 메뉴 그룹 Holder: the group's title and a CustomDrawerView per sub menu.
 */
class DrawerRightViewHolder(parent: ViewGroup, val listener: DrawerRightMenuAdapter.OnMenuClickListener)
    : BaseViewHolder(parent, R.layout.item_drawerright) {

    override fun onBind(item: Any, position: Int) {
        if (item !is DrawerMenuData) return
        itemView.findViewById<TextView>(R.id.tvRightMenuTitle).text = item.title
        val layoutSubMenu = itemView.findViewById<LinearLayout>(R.id.layoutRightSubMenu)
        // A recycled holder keeps its old children, so clearing first stops sub menus from piling
        // up across binds.
        layoutSubMenu.removeAllViews()
        item.listSubMenu.forEach { menu ->
            layoutSubMenu.addView(CustomDrawerView(context).apply {
                setDrawerMenuData(menu)
                setOnItemClickListener(object : CustomDrawerView.OnItemClickListener {
                    override fun onClick(data: DrawerMenuData) {
                        addRecentlyMenu(data)
                        // context must be an Activity here, or the cast throws ClassCastException.
                        ActivityUtil.startDrawerType(context as Activity, data.title) { type ->
                            listener.onTabMove(type)
                        }
                        listener.onMenuClick(data)
                    }
                })
            })
        }
    }
}
