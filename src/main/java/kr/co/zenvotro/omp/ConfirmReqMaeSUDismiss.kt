/*
 * Callback whose invocation does nothing; it serves as a no-op dismiss action.
 */
package kr.co.zenvotro.omp

object ConfirmReqMaeSUDismiss : () -> Unit {
    override fun invoke() {}
}
