/*
 * Inflates a title-bar layout into this LinearLayout and wires its back and menu buttons to
 * listeners that the owning screen sets after construction. The back click goes to the
 * OnBackListener if one is set, otherwise to the Activity from initData or the hosting Context.
 * The badge shows the count from an Alarm and hides for none. dispose releases the Activity
 * reference.
 */
package kr.co.zenvotro.omp.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.data.model.Alarm
import kr.co.zenvotro.omp.extension.isVisible
import kr.co.zenvotro.omp.extension.toGone
import kr.co.zenvotro.omp.extension.toInvisible
import kr.co.zenvotro.omp.extension.toVisible

/**
 * The v1 screens' title bar: back button, title, unread-alarm badge and the drawer menu button.
 */
class MyToolbarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    interface OnDrawerListener {
        fun onMenu()
        fun onTabMove(position: Int)
    }

    interface OnBackListener {
        fun onBack()
    }

    /**
     * Set by initData and cleared by dispose; the back click falls back to the Context when this
     * is null.
     */
    private var activity: Activity? = null
    private var onDrawerListener: OnDrawerListener? = null
    private var onBackListener: OnBackListener? = null

    private val ivBack: ImageView
    private val tvTitle: TextView
    private val tvAlarm: TextView

    init {
        // attachToRoot is true, so the inflated children become this view's own children and the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_my_toolbar, this, true)
        ivBack = findViewById(R.id.ivMyToolbarBack)
        tvTitle = findViewById(R.id.tvMyToolbarTitle)
        tvAlarm = findViewById(R.id.tvMyToolbarAlarm)
        // onBack() returns Unit, which is not null, so the elvis branch runs only when no
        // OnBackListener is set; if neither the stored Activity nor the Context is an Activity,
        // the click does nothing.
        ivBack.setOnClickListener { onBackListener?.onBack() ?: (activity ?: context as? Activity)?.onBackPressed() }
        // The menu click reaches only onMenu; nothing happens until addDrawerListener has been
        // called.
        findViewById<ImageView>(R.id.ivMyToolbarMenu).setOnClickListener { onDrawerListener?.onMenu() }
    }

    fun initData(activity: Activity) {
        this.activity = activity
    }

    fun addDrawerListener(listener: OnDrawerListener) {
        onDrawerListener = listener
    }

    fun setOnBackListner(listener: OnBackListener) {
        onBackListener = listener
    }

    fun initTitle(title: String) {
        tvTitle.text = title
    }

    fun setBackButtonVisibility(isVisible: Boolean) {
        if (isVisible) ivBack.toVisible() else ivBack.toGone()
    }

    val isBackButtonVisibility: Boolean
        get() = ivBack.isVisible()

    /** The unread count on the badge; no badge for none. */
    fun setAlaramData(alarm: Alarm) {
        // A null datas or result counts as zero, so a count of 3 shows "3", while 0, a negative
        // count or a missing value hides the badge.
        val count = alarm.datas?.result ?: 0
        if (count > 0) {
            tvAlarm.text = count.toString()
            tvAlarm.toVisible()
        } else {
            // The text is cleared as well as hidden, so no old count remains in the view.
            tvAlarm.text = ""
            tvAlarm.toInvisible()
        }
    }

    /** Drops the activity when the screen stops; the listeners stay for its return. */
    fun dispose() {
        activity = null
    }
}
