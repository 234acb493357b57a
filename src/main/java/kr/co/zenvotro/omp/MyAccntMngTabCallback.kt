/*
 * Moves a MyPageActivity host to the securities account management tab; any other host is left
 * alone.
 */
package kr.co.zenvotro.omp

import kr.co.zenvotro.omp.enums.MyPageTabType

/**
 * WebFragment의 JS 호출의 응답 콜백 정의용 파일
 */
class MyAccntMngTabCallback(private val webFragment: WebFragment) : (Int) -> Unit {

    /**
     * The tab argument is ignored.
     */
    override fun invoke(tab: Int) {
        if (webFragment.lifecycleActivity is MyPageActivity) {
            val activity = webFragment.lifecycleActivity as MyPageActivity
            activity.tabMovePosition(MyPageTabType.SECURITIES_ACCOUNT_MANAGEMENT.ordinal)
        }
    }
}
