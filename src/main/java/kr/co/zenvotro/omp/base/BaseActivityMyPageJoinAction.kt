package kr.co.zenvotro.omp.base

import kr.co.zenvotro.omp.util.ActivityUtil

/**
 * Callback that calls startMyPageJoinInfoMng with the activity and 2.
 */
class BaseActivityMyPageJoinAction(private val activity: BaseActivity) : () -> Unit {
    override fun invoke() {
        ActivityUtil.startMyPageJoinInfoMng(activity, 2)
    }
}
