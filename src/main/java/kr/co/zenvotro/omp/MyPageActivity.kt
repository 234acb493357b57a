package kr.co.zenvotro.omp

import kr.co.zenvotro.omp.ui.main.WebMainActivity
import kr.co.zenvotro.omp.util.ActivityUtil

/**
 * The v1 my page is reached from the v1 home; its tabs (MyPageTabType) are the alarm box and the
 * securities-account page that ActivityUtil.startMyPageActivity opens.
 */
typealias MyPageActivity = WebMainActivity

/** Opens the my page at tab (MyPageTabType ordinal). */
fun MyPageActivity.tabMovePosition(position: Int) = ActivityUtil.startMyPageActivity(this, position)
