/*
 * Binds the right drawer header, which shows the recently used menus. The bound item is the stored
 * recent list as a JSON string, which is parsed with Gson into DrawerMenuData entries. Each entry
 * becomes a CustomRecentlyView whose clicks open the menu. Its remove action, like the clear-all
 * action, changes the stored list and then asks the listener to refresh so the header is bound
 * again.
 */
package kr.co.zenvotro.omp.adapter.holder

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.item_drawerheader.view.*
import kr.co.zenvotro.omp.Preference
import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.adapter.DrawerRightMenuAdapter
import kr.co.zenvotro.omp.base.BaseViewHolder
import kr.co.zenvotro.omp.custom.CustomRecentlyView
import kr.co.zenvotro.omp.data.local.DrawerMenuData
import kr.co.zenvotro.omp.extension.toGone
import kr.co.zenvotro.omp.extension.toVisible
import kr.co.zenvotro.omp.util.ActivityUtil
import kr.co.zenvotro.omp.util.addRecentlyMenu
import kr.co.zenvotro.omp.util.removeRecently

/**
 * 우측 Drawer 메뉴 Holder
 */
class DrawerRightHeaderViewHolder(parent: ViewGroup, val listener: DrawerRightMenuAdapter.OnMenuClickListener)
    : BaseViewHolder(parent, R.layout.item_drawerheader) {

    override fun onBind(item: Any, position: Int) {
        super.onBind(item, position)

        // The item must be a String, or the cast throws. An empty string hides the whole recent
        // frame without parsing.
        val recentlyStr = item as String
        if (recentlyStr.isNotEmpty()) {
            // The TypeToken keeps the generic list type so Gson builds DrawerMenuData elements
            // instead of untyped maps.
            val listType = object : TypeToken<ArrayList<DrawerMenuData>>() {}.type
            val recentlyMenus = Gson().fromJson<ArrayList<DrawerMenuData>>(recentlyStr, listType) as ArrayList<DrawerMenuData>

            try {
                // A JSON string holding an empty array also hides the frame.
                if (recentlyMenus.isEmpty()) {
                    itemView.layoutDrawerRightHeaderFrame.toGone()
                } else {
                    itemView.layoutDrawerRightHeaderFrame.toVisible()

                    // The old views are cleared before adding, so binding again after a refresh
                    // does not duplicate entries.
                    itemView.layoutRecentlyMenu.removeAllViews()
                    recentlyMenus.forEach { menu ->
                        itemView.layoutRecentlyMenu.addView(CustomRecentlyView(context).apply {
                            setDrawerMenuData(menu)
                            setOnItemClickListener(object : CustomRecentlyView.OnItemClickListener {
                                override fun onClick(data: DrawerMenuData) {
                                    // The click runs the same order as the related search row:
                                    // record the recent menu, start the drawer type, then report
                                    // the menu.
                                    addRecentlyMenu(data) // 메뉴 최근 사용 추가

                                    ActivityUtil.startDrawerType(context as Activity, data.title) { type ->
                                        listener.onTabMove(type)
                                    }
                                    listener.onMenuClick(data)
                                }

                                override fun onRemove(view: View, data: DrawerMenuData) {
                                    // The entry is removed from storage first, so the refresh
                                    // triggered next reads the shortened list.
                                    removeRecently(data)
                                    listener.onNotifyChanged()
                                }
                            })
                        })
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else itemView.layoutDrawerRightHeaderFrame.toGone()

        itemView.tvRightHeaderAllRemove.setOnClickListener {
            // Clear-all stores an empty string, which the next bind treats as no recent menus and
            // hides the frame.
            Preference.setRecentlyDrawerMenu(context, "")
            listener.onNotifyChanged()
        }
    }
}
