/*
 * Callback whose invocation does nothing; it serves as a no-op dismiss action.
 */
package kr.co.zenvotro.omp

object DidRemoteDismiss : () -> Unit {
    override fun invoke() {}
}
