/*
 * A (Int) -> Unit handler; the tab index passed in is dropped.
 */
package kr.co.zenvotro.omp

object AppSchemeQaListTabIgnore: (Int) -> Unit {
    override fun invoke(value: Int) {
        // ignore
    }
}
