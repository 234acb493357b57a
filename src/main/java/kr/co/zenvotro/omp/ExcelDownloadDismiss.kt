/*
 * Callback whose invocation does nothing; it is the dismiss action of the no-viewer dialog.
 */
package kr.co.zenvotro.omp

object ExcelDownloadDismiss : () -> Unit {
    override fun invoke() {}
}
