/*
 * Handles a tap in the left drawer menu by scrolling the right menu list and marking the same
 * index selected in both drawer adapters.
 */
package kr.co.zenvotro.omp.base

import android.os.Handler
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.adapter.DrawerLeftMenuAdapter

class BaseActivityAdapterLeftListener(private val activity: BaseActivity) : DrawerLeftMenuAdapter.OnMenuClickClickListener {

    override fun onMenuClick(position: Int, item: Any) {
        // The work runs 100 ms later, on the Looper of the thread that made the Handler.
        Handler().postDelayed({
            // Offset 0 puts row position + 1 at the top, so tapping index 2 shows row 3.
            val layoutManager = activity.findViewById<RecyclerView>(R.id.rvRightMenu).layoutManager
            (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position + 1, 0)

            activity.adapterLeft.setSelectedPosition(position)
            activity.adapterRight.setSelectedPosition(position)
        }, 100)
    }
}
