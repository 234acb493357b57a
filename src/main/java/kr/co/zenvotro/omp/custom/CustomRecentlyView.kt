/*
 * Shows one recent-menu row by inflating its own layout and forwarding taps to a listener. The row
 * tap calls onClick and the remove icon calls onRemove, each with the DrawerMenuData last set. A
 * tap does nothing until both setDrawerMenuData and setOnItemClickListener have been called.
 */
package kr.co.zenvotro.omp.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.data.local.DrawerMenuData

class CustomRecentlyView : ConstraintLayout{
    private var onItemClickListener: OnItemClickListener? = null
    private var drawerMenuData: DrawerMenuData? = null
    private var textStyle: Int? = null
    private var textBackground: Int? = null

    interface OnItemClickListener {
        fun onClick(data: DrawerMenuData)
        fun onRemove(v: View,data: DrawerMenuData)
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(context, attrs, defStyle) {
        initialize()
    }

    private fun initialize() {
        // Inflating with attachToRoot true adds the layout's views as children of this view, so
        // the findViewById calls below can find them.
        getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE).run {
            (this as LayoutInflater).inflate(R.layout.view_custom_recently, this@CustomRecentlyView, true)
        }
        // This must follow inflation, because before it findViewById returns null and the
        // setOnClickListener calls would throw.
        initListener()
    }

    fun initListener(){
        findViewById<ConstraintLayout>(R.id.layoutRecently).setOnClickListener {
            drawerMenuData?.let {
                onItemClickListener?.let {
                    onItemClickListener?.onClick(drawerMenuData!!)
                }
            }
        }
        findViewById<ImageView>(R.id.ivRecentlyRemove).setOnClickListener {
            drawerMenuData?.let {
                onItemClickListener?.let {
                    // Here this is the CustomRecentlyView itself, not the tapped ImageView,
                    // because Kotlin lambdas do not rebind this.
                    onItemClickListener!!.onRemove(this, drawerMenuData!!)
                }
            }
        }
    }

    fun setTextStyle(id: Int){
        this.textStyle = id
    }

    fun setTextBackground(id: Int){
        this.textBackground = id
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.onItemClickListener = listener
    }

    fun setDrawerMenuData(data: DrawerMenuData){
        // Calling this again replaces the item that later taps report.
        this.drawerMenuData = data
        findViewById<TextView>(R.id.tvRecentlyName).text = data.title
    }
}
