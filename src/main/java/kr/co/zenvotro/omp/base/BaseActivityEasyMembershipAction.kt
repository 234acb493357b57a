/*
 * A callback that opens the registration screen with the easy membership URL from Constants.
 */
package kr.co.zenvotro.omp.base

import kr.co.zenvotro.omp.constants.Constants
import kr.co.zenvotro.omp.util.ActivityUtil

class BaseActivityEasyMembershipAction(private val activity: BaseActivity) : () -> Unit {
    override fun invoke() {
        ActivityUtil.startRegistActivity(activity, Constants.URL_EASY_MEMBERSHIP_REGIST)
    }
}
