/*
 * Relays right drawer menu events to the activity: it redraws row 0, closes the drawer after a 100
 * ms delay, or forwards tab moves.
 */
package kr.co.zenvotro.omp.base

import android.os.Handler
import kr.co.zenvotro.omp.adapter.DrawerRightMenuAdapter

class BaseActivityAdapterRightListener(private val activity: BaseActivity) : DrawerRightMenuAdapter.OnMenuClickListener {

    override fun onNotifyChanged() {
        activity.adapterRight.notifyItemChanged(0)
    }

    override fun onMenuClick(item: Any) {
        Handler().postDelayed({
            activity.closeDrawerMenu()
        }, 100)
    }

    override fun onTabMove(position: Int) {
        // Nothing happens when no tab listener is set.
        activity.onPageTabMoveListener?.onTabMove(position)
    }
}
