/*
 * Wraps one horizontal RecyclerView around a single BottomToolAdapter built from the
 * bottom_tool_menu string array. Callers set the adapter's drawer listener and ask for a redraw
 * through this view.
 */
package kr.co.zenvotro.omp.custom

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.adapter.BottomToolAdapter

/**
 * The v1 screens' bottom tool bar: a row of BottomToolAdapter buttons.
 */
class CustomBottomToolView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Initialized before the init block runs, so the RecyclerView created there gets this same
     * instance.
     */
    private val adapter = BottomToolAdapter(resources.getStringArray(R.array.bottom_tool_menu))

    init {
        addView(RecyclerView(context).apply {
            id = R.id.rvBottomTool
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // Inside apply, a plain adapter would mean the RecyclerView's own property, so the
            // qualified this is needed.
            adapter = this@CustomBottomToolView.adapter
        })
    }

    fun addDrawerListener(listener: BottomToolAdapter.OnDrawerListener) {
        // Replaces any earlier listener.
        adapter.listener = listener
    }

    /** Draws the buttons again. */
    fun refresh() {
        adapter.notifyDataSetChanged()
    }
}
