/*
 * A (Int) -> Unit handler that discards the tab index it gets.
 */
package kr.co.zenvotro.omp

object AppSchemeNoticeDetailTabIgnore: (Int) -> Unit {
    override fun invoke(value: Int) {
        // ignore
    }
}
