/*
 * A (Int) -> Unit handler that receives a tab index and ignores it.
 */
package kr.co.zenvotro.omp

object AppSchemeQaDetailTabIgnore: (Int) -> Unit {
    override fun invoke(value: Int) {
        // ignore
    }
}
