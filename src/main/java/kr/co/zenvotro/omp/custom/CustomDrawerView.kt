/*
 * Inflates a drawer row layout into this ConstraintLayout and shows one DrawerMenuData entry in
 * it. setDrawerMenuData stores the entry, sets its title text, shows ivDrawerSecret for three
 * specific titles and gives one title a highlight style. Clicking the row hands the stored entry
 * to the listener, but only once both setDrawerMenuData and setOnItemClickListener have been
 * called, in either order.
 */
package kr.co.zenvotro.omp.custom

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import kotlinx.android.synthetic.main.view_custom_drawer.view.*
import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.data.local.DrawerMenuData
import kr.co.zenvotro.omp.extension.toResString
import kr.co.zenvotro.omp.extension.toGone
import kr.co.zenvotro.omp.extension.toVisible

class CustomDrawerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                 defStyleAttr: Int = 0
): ConstraintLayout(context, attrs, defStyleAttr
) {
    interface OnItemClickListener {
        fun onClick(data: DrawerMenuData)
    }
    private var onItemClickListener : OnItemClickListener? = null

    private var drawerMenuData: DrawerMenuData? = null

    init {
        initialize()
    }

    private fun initialize(){
        val vi = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Passing true attaches the inflated views as children of this view, which lets the
        // synthetic ids used below resolve.
        vi.inflate(R.layout.view_custom_drawer, this, true)

        initListener()
    }

    fun initListener(){
        layoutDrawerItem.setOnClickListener {
            // Checking both lets a click that comes before the data or the listener is set be
            // ignored.
            if(drawerMenuData != null && onItemClickListener != null) {
                onItemClickListener?.onClick(drawerMenuData!!)
            }
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.onItemClickListener = listener
    }

    fun setDrawerMenuData(data: DrawerMenuData){
        drawerMenuData = data
        tvDrawerName.text = data.title

        // Titles are matched by text against resource strings read at call time, so a title built
        // in another locale would not match.
        if(data.title == R.string.drawer_contents_sign_info_management.toResString()
            || data.title == R.string.drawer_contents_securities_account_management.toResString()
            || data.title == R.string.drawer_contents_balance.toResString()) {
            ivDrawerSecret.toVisible()
        } else {
            ivDrawerSecret.toGone()
        }

        if(data.title == R.string.drawer_contents_userinfo_policy.toResString()) {
            tvDrawerName.setTextColor(Color.parseColor("#EB6C1E"))
            tvDrawerName.setTypeface(tvDrawerName.typeface, Typeface.BOLD)
        } else {
            tvDrawerName.setTextColor(Color.parseColor("#8f8f91"))
            tvDrawerName.setTypeface(Typeface.create(tvDrawerName.typeface, Typeface.NORMAL))
        }
    }
}
