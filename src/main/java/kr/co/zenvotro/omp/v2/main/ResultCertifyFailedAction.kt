/*
 * Passed to showAlert after a failed certify call; invoking it does nothing.
 */
package kr.co.zenvotro.omp.v2.main

object ResultCertifyFailedAction : () -> Unit {
    override fun invoke() {
    }

}
