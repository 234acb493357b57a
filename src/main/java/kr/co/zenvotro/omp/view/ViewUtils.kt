package kr.co.zenvotro.omp.view

import android.app.Activity
import android.content.Context
import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.extension.toResString
import kr.co.zenvotro.omp.v2.util.showAlert
import kr.co.zenvotro.omp.v2.util.showCustomAlert

/**
 * The v1 screens' dialogs, shown with the v2 alerts (v2/util/DialogsKt).
 */
object ViewUtils {

    fun alertDialog(context: Context, msg: String?, listener: () -> Unit) {
        showAlert(context, msg ?: "", listener)
    }

    fun alertCustomDialog(context: Context, msg: String?, leftText: String?, rightText: String, leftListener: () -> Unit, rightListener: () -> Unit) {
        showCustomAlert(context, msg ?: "", leftText ?: R.string.cancel.toResString(), rightText, leftListener, rightListener)
    }

    /** One button; its caller names it "confirm", the v2 alert's button. */
    fun alertCustomOneBtnDialog(activity: Activity, msg: String, @Suppress("UNUSED_PARAMETER") btnText: String, listener: () -> Unit) {
        showAlert(activity, msg, listener)
    }

    /** Asks before logging out: cancel does nothing, confirm runs the listener. */
    fun alertLogoutDialog(activity: Activity, msg: String, listener: () -> Unit) {
        showCustomAlert(activity, msg, R.string.cancel.toResString(), R.string.confirm.toResString(), null, listener)
    }

    /** The server's message, or the unknown-error message with the code when it sent none. */
    fun showErrorMsg(activity: Activity, code: String?, msg: String?) {
        showAlert(activity, if (msg.isNullOrEmpty()) R.string.unknown_error_message.toResString() + " (${code ?: ""})" else msg)
    }

    fun showProgressDialog(activity: Activity, title: String, msg: String, cancelable: Boolean): MyDialog {
        return MyDialog(activity, cancelable).apply {
            this.title?.text = title
            this.message?.text = msg
            show()
        }
    }

    /** MyPass holds no certificate: dismiss, or confirm to get one (the MyPass page). */
    fun alertCertImportDialog(context: Context, dismissListener: () -> Unit, confirmListener: () -> Unit) {
        showCustomAlert(context, R.string.mypass_cert_import_contents.toResString(), R.string.cancel.toResString(),
            R.string.mypass_cert_import.toResString(), dismissListener, confirmListener)
    }
}
