/*
 * A shared, stateless callback object whose invoke does nothing.
 */
package kr.co.zenvotro.omp.base

object BaseActivityAlertDialogAction : () -> Unit {
    override fun invoke() {

    }
}
