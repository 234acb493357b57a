/*
 * Wraps a Material TabLayout, inflated from view_custom_tab, inside a ConstraintLayout and adds
 * tabs whose custom view holds a tvCustomTab title. A selection listener, installed once at
 * construction, passes the selected tab's title to toBold and the unselected tab's title to
 * toNormal. It then forwards every select, reselect and unselect event to the one onTabListener,
 * if one is set. The title styling only reaches tabs created through addTabItem, because it looks
 * up tvCustomTab inside the tab's custom view.
 */
package kr.co.zenvotro.omp.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.tabs.TabLayout

import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.extension.toBold
import kr.co.zenvotro.omp.extension.toNormal

class CustomTabView : ConstraintLayout {
    interface OnTabListener {
        fun onTabSelected(tab: TabLayout.Tab?)
        fun onTabReselected(tab: TabLayout.Tab?)
        fun onTabUnselected(tab: TabLayout.Tab?)
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        // Every constructor overload made by @JvmOverloads delegates here, so the layout and
        // listener are set up whichever way the view is created.
        initialize()
    }

    /**
     * Holds one listener at a time, and assigning a new one replaces the previous one.
     */
    var onTabListener: OnTabListener? = null

    private var isScrollable = true

    private fun initialize() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Attaching to this view puts tabLayout among its children, which the findViewById lookups
        // below and in the other methods depend on.
        inflater.inflate(R.layout.view_custom_tab, this, true)

        findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
                onTabListener?.onTabReselected(tab)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // A tab with no custom view or no tvCustomTab gets no styling, but the event is
                // still forwarded.
                val tvCustomTab = tab?.customView?.findViewById<TextView>(R.id.tvCustomTab)
                tvCustomTab?.toNormal(context)
                onTabListener?.onTabUnselected(tab)
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                val tvCustomTab = tab?.customView?.findViewById<TextView>(R.id.tvCustomTab)
                tvCustomTab?.toBold(context)
                onTabListener?.onTabSelected(tab)
            }
        })
    }

    /**
     * Passing true sets MODE_SCROLLABLE and false sets MODE_FIXED.
     */
    fun setScrollableTab(isScrollable: Boolean) {
        this.isScrollable = isScrollable
        if(isScrollable) {
            findViewById<TabLayout>(R.id.tabLayout).tabMode = TabLayout.MODE_SCROLLABLE
        } else {
            findViewById<TabLayout>(R.id.tabLayout).tabMode = TabLayout.MODE_FIXED
        }
    }

    fun addTabItem(title: String) {
        // setCustomView inflates item_custom_top_tab right away, so the title can be set before
        // the tab is added.
        val tab = findViewById<TabLayout>(R.id.tabLayout).newTab().setCustomView(R.layout.item_custom_top_tab)
        tab.customView?.findViewById<TextView>(R.id.tvCustomTab)?.text = title
        // The first tab added to an empty TabLayout becomes selected, so it gets the selected
        // styling through the listener above.
        findViewById<TabLayout>(R.id.tabLayout).addTab(tab)
    }

    fun addOnTabListener(onTabListener: OnTabListener) {
        // Replaces the listener rather than adding to it.
        this.onTabListener = onTabListener
    }

    /**
     * Looks the view up again on each read.
     */
    val tabLayout: TabLayout get() {
        return findViewById(R.id.tabLayout)
    }
}
