/*
 * Starts the certificate import screen, using the intent from CertImportActivity.newIntent.
 */
package kr.co.zenvotro.omp.v2.main

import kr.co.zenvotro.omp.v2.certificate.CertImportActivity

class KSSignRemoteAction(private val webFragment: WebV2Fragment) : () -> Unit {
    override fun invoke() {
        webFragment.startActivity(CertImportActivity.newIntent(webFragment.requireActivity()))
    }
}
