/*
 * A callback that logs out through the activity it holds.
 */
package kr.co.zenvotro.omp.base

class BaseActivityLogOutAction(private val activity: BaseActivity) : () -> Unit {
    override fun invoke() {
        activity.logOut()
    }
}
