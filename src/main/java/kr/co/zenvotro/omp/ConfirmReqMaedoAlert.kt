/*
 * Shows the received message in an alert dialog on the fragment's activity with a no-op dismiss
 * callback. It throws a NullPointerException when lifecycleActivity is null.
 */
package kr.co.zenvotro.omp

import kr.co.zenvotro.omp.view.ViewUtils

class ConfirmReqMaedoAlert(
    private val fragment: WebFragment,
) : (String?) -> Unit {
    override fun invoke(message: String?) {
        ViewUtils.alertDialog(fragment.lifecycleActivity!!, message, ConfirmReqMaedoDismiss)
    }
}
