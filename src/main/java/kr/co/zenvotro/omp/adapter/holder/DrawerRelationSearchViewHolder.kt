/*
 * Binds one related-search row in the right drawer. It colours the matched part of the menu's
 * search name and handles the row click. The click records the menu as recently used, opens its
 * drawer type and reports the chosen menu to the adapter listener.
 */
package kr.co.zenvotro.omp.adapter.holder

import android.app.Activity
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.ViewGroup
import kotlinx.android.synthetic.main.view_custom_drawer_search.view.*
import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.adapter.DrawerRelationSearchAdapter
import kr.co.zenvotro.omp.base.BaseViewHolder
import kr.co.zenvotro.omp.data.local.DrawerMenuData
import kr.co.zenvotro.omp.extension.toResColor
import kr.co.zenvotro.omp.util.ActivityUtil
import kr.co.zenvotro.omp.util.addRecentlyMenu

/**
 * 우측 Drawer 메뉴 연관검색 Holder
 */
class DrawerRelationSearchViewHolder(parent: ViewGroup, val listener: DrawerRelationSearchAdapter.OnMenuClickClickListener)
    : BaseViewHolder(parent, R.layout.view_custom_drawer_search) {

    fun onBind(item: Any, position: Int, searchContents: String) {
        super.onBind(item, position)

        if (item is DrawerMenuData) {
            // 검색단어 Highlight
            try {
                // lastIndexOf picks the last match. For "Order list" and "list" it gives 6, so the
                // span covers 6 to 10. With no match it gives -1, setSpan throws, and the catch
                // leaves the previous text in place.
                val spanSearchContents = item.searchName.lastIndexOf(searchContents)
                val styledStr = SpannableStringBuilder(item.searchName)
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the match
                // uncoloured.
                styledStr.setSpan(ForegroundColorSpan(toResColor(R.color.yellow_ffc000)), spanSearchContents, spanSearchContents + searchContents.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                itemView.tvRelationSearch.text = styledStr
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // 메뉴를 선택하면 선택한 메뉴의 Header Title로 Drawer 메뉴를 구성
            itemView.layoutRelationSearch.setOnClickListener {
                // The click records the recent menu first, then starts the drawer type, whose
                // callback forwards the tab type to onTabMove, and then calls onMenuClick. context
                // must be an Activity for the cast to succeed.
                addRecentlyMenu(item)
                ActivityUtil.startDrawerType(context as Activity, item.title) { type ->
                    listener.onTabMove(type)
                }
                listener.onMenuClick(item) // 변경 데이터
            }
        }
    }
}
