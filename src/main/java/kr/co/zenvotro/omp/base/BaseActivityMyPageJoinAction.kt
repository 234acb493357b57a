package kr.co.zenvotro.omp.base

import kr.co.zenvotro.omp.util.ActivityUtil

/**
 * Callback that calls MyMyPageJoinInfoMng with the activity and 2.
 */
class BaseActivityMyPageJoinAction(private val activity: BaseActivity) : () -> Unit {
    override fun invoke() {
        ActivityUtil.MyMyPageJoinInfoMng(activity, 2)
    }
}
