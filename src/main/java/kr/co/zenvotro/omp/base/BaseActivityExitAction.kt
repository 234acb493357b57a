/*
 * A callback that hands its activity to ActivityUtil to start the exit screen.
 */
package kr.co.zenvotro.omp.base

import kr.co.zenvotro.omp.util.ActivityUtil

class BaseActivityExitAction(private val activity: BaseActivity) : () -> Unit {
    override fun invoke() {
        ActivityUtil.startExitActivity(activity)
    }
}
