/*
 * Callback that starts a market search from the fragment's activity for the file extension
 * supplied by FileDownloadOpen.
 */
package kr.co.zenvotro.omp

import kr.co.zenvotro.omp.util.ActivityUtil

class FileDownloadSearchMarket(
    private val fragment: WebFragment,
    private val searchWord: String,
) : () -> Unit {
    override fun invoke() {
        ActivityUtil.startMarketSearch(fragment.lifecycleActivity!!, searchWord)
    }
}
