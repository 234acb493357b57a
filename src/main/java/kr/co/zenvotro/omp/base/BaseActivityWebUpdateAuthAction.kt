/*
 * A callback that calls ActivityUtil.startWebUpdateAuthInfo with the activity it holds.
 */
package kr.co.zenvotro.omp.base

import kr.co.zenvotro.omp.util.ActivityUtil

class BaseActivityWebUpdateAuthAction(private val activity: BaseActivity) : () -> Unit {
    override fun invoke() {
        ActivityUtil.startWebUpdateAuthInfo(activity)
    }
}
