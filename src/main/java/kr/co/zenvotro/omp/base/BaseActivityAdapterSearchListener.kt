/*
 * When a relation search result is tapped, clears the toolbar search field and closes the drawer,
 * and forwards tab moves to the activity.
 */
package kr.co.zenvotro.omp.base

import android.widget.EditText
import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.adapter.DrawerRelationSearchAdapter

class BaseActivityAdapterSearchListener(private val activity: BaseActivity) : DrawerRelationSearchAdapter.OnMenuClickClickListener {

    override fun onMenuClick(item: Any) {
        activity.findViewById<EditText>(R.id.etToolSearch).setText("")
        activity.closeDrawerMenu()
    }

    override fun onTabMove(position: Int) {
        activity.onPageTabMoveListener?.onTabMove(position)
    }
}
