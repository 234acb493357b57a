/*
 * A Dialog with no title bar and a transparent window background that shows the progress layout.
 * Callers set text on the exposed title and message views after construction.
 */
package kr.co.zenvotro.omp.view

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.Window
import android.widget.TextView

import kr.co.zenvotro.omp.R

class MyDialog : Dialog {
    var title: TextView? = null
    var message: TextView? = null
    constructor(context: Context, cancelable: Boolean = true, cancelListener: DialogInterface.OnCancelListener? = null) : super(context, cancelable, cancelListener) {
        initialize()
    }

    private fun initialize() {
        // The feature must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        setContentView(R.layout.activity_progress)
        title = findViewById(R.id.title)
        message = findViewById(R.id.message)
    }
}
