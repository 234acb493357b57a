/*
 * A RelativeLayout that inflates a bottom navigation bar, clears the checked state of every item
 * and registers itself as the selection listener. Tapping an item starts the matching screen
 * through ActivityUtil, so the view needs an Activity as its context.
 */
package kr.co.zenvotro.omp.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout

import com.google.android.material.bottomnavigation.BottomNavigationView

import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.util.ActivityUtil

class MyBottomNavigationView: RelativeLayout, BottomNavigationView.OnNavigationItemSelectedListener {

    @JvmOverloads
    constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0)
            : super(context, attributeSet, defStyle)  {

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // With no parent given, the root's XML layout params are ignored, and addView gives it
        // default params instead.
        val view = inflater.inflate(R.layout.view_bottom_navigation, null, false)
        addView(view)
        initNavigation(view)
    }

    private fun initNavigation(view: View) {
        val navigationView: BottomNavigationView = view.findViewById(R.id.custom_bottom_navigation_view)
        // Makes group 0 non-checkable, so a tap does not leave that item highlighted.
        navigationView.menu.setGroupCheckable(0, false, true)

        val size = navigationView.menu.size()
        if(size > 0) {
            var i = 0
            while (i < size) {
                navigationView.menu.getItem(i).isChecked = false
                i++
            }
        }
        navigationView.setOnNavigationItemSelectedListener(this)
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when {
            // The cast throws ClassCastException if the view was built with a non-Activity
            // context, such as a ContextThemeWrapper.
            item.itemId == R.id.navigation_chat -> ActivityUtil.startChatListActivity(context as Activity)
            item.itemId == R.id.navigation_orders -> ActivityUtil.startOrderListActivity(context as Activity)
            item.itemId == R.id.navigation_order -> ActivityUtil.startOrderRegistActivity(context as Activity)
            item.itemId == R.id.navigation_info -> ActivityUtil.startInvestmentActivity(context as Activity)
            item.itemId == R.id.navigation_mypage -> ActivityUtil.startMyPageActivity(context as Activity)
        }

        // Returns true for every item, including ids not matched above, so each tap counts as
        // handled.
        return true
    }


}
