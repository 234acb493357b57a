/*
 * Callback whose invocation does nothing; the alert dialog uses it as its dismiss action.
 */
package kr.co.zenvotro.omp

object ConfirmReqMaedoDismiss : () -> Unit {
    override fun invoke() {}
}
