/*
 * Shows the given message as an alert over the fragment's activity; a null message shows nothing.
 */
package kr.co.zenvotro.omp.v2.main

import kr.co.zenvotro.omp.v2.util.showAlert

class ConfirmReqMaedoAction(private val webFragment: WebV2Fragment) : (String?) -> Unit {
    override fun invoke(msg: String?) {
        msg?.let {
            showAlert(webFragment.requireActivity(), it)
        }
    }
}
