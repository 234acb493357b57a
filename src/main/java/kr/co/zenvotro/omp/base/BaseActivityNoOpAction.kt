/*
 * A stateless singleton callback whose invoke does nothing.
 */
package kr.co.zenvotro.omp.base

object BaseActivityNoOpAction : () -> Unit {
    override fun invoke() {
    }
}
