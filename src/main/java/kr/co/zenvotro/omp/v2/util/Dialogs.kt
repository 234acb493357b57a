/*
 * Builds title-less dialogs with a transparent window background over the given context: a
 * one-button alert and a two-button alert. Each dismisses itself before calling its optional
 * handlers. showUnknownErrorAlert feeds a default message into showAlert.
 */
package kr.co.zenvotro.omp.v2.util

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.TextView
import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.extension.toResString

fun showAlert(context: Context, msg: String, confirmHandler: (() -> Unit)? = null) {
    val dialog = Dialog(context)
    dialog.setCancelable(true)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
    dialog.setContentView(R.layout.activity_v2_alert_ok)

    dialog.findViewById<TextView>(R.id.tv_message).text = msg

    dialog.findViewById<TextView>(R.id.btn_confirm).setOnClickListener {
        dialog.dismiss()
        confirmHandler?.invoke()
    }
    // A back press or an outside tap cancels the dialog and still runs confirmHandler. A button
    // tap uses dismiss, which does not fire this listener, so the handler runs once either way.
    dialog.setOnCancelListener {
        confirmHandler?.invoke()
    }
    dialog.show()
}

/**
 * There is no cancel listener here, so cancelling with back or an outside tap calls neither
 * handler. The default titles are resolved anew on each call.
 */
fun showCustomAlert(
    context: Context,
    msg: String = "",
    actionTitle: String = R.string.cancel.toResString(),
    confirmTitle: String = R.string.confirm.toResString(),
    actionHandler: (() -> Unit)? = null,
    confirmHandler: (() -> Unit)? = null
) {
    val dialog = Dialog(context)
    dialog.setCancelable(true)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
    dialog.setContentView(R.layout.activity_v2_alert_custom)

    dialog.findViewById<TextView>(R.id.tv_message).text = msg

    // actionHandler belongs to btn_action, which is labelled cancel by default.
    with(dialog.findViewById<TextView>(R.id.btn_action)) {
        text = actionTitle
        setOnClickListener {
            dialog.dismiss()
            actionHandler?.invoke()
        }
    }

    with(dialog.findViewById<TextView>(R.id.btn_confirm)) {
        text = confirmTitle
        setOnClickListener {
            dialog.dismiss()
            confirmHandler?.invoke()
        }
    }


    dialog.show()
}

/**
 * Unknown Error Alert
 */
fun showUnknownErrorAlert(
    context: Context,
    msg: String? = R.string.unknown_error_message.toResString(),
    confirmHandler: (() -> Unit)? = null
) {
    // The default message is used when msg is omitted or null.
    showAlert(context, msg ?: R.string.unknown_error_message.toResString(), confirmHandler)
}
