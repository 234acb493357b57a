/*
 * Opens the my page screen on the tab given by the ordinal of SECURITIES_ACCOUNT_MANAGEMENT, so
 * reordering MyPageTabType changes which tab opens.
 */
package kr.co.zenvotro.omp.base

import kr.co.zenvotro.omp.enums.MyPageTabType
import kr.co.zenvotro.omp.util.ActivityUtil

class BaseActivitySecuritiesAction(private val activity: BaseActivity) : () -> Unit {
    override fun invoke() {
        ActivityUtil.startMyPageActivity(activity, MyPageTabType.SECURITIES_ACCOUNT_MANAGEMENT.ordinal)
    }
}
