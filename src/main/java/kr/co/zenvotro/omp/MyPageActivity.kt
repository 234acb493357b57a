package kr.co.zenvotro.omp

import android.os.Bundle
import kr.co.zenvotro.omp.base.BaseActivity
import kr.co.zenvotro.omp.constants.Constants
import kr.co.zenvotro.omp.enums.MyPageTabType
import kr.co.zenvotro.omp.enums.ToolbarType
import kr.co.zenvotro.omp.v2.url.ScreenUrl

/**
 * My page: one WebFragment page per tab (MyPageTabType, extra "tab"): the alarm box and the
 * securities-account management page. Its pages move it between tabs (MyAccntMngTabCallback).
 */
class MyPageActivity : BaseActivity() {
    private lateinit var fragment: WebFragment

    override fun isToolbarStyle(): ToolbarType = ToolbarType.BACK
    override fun getContentViewResource(): Int = R.layout.activity_web

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fragment = WebFragment().apply { arguments = Bundle().apply { putString("url", url(intent.getIntExtra("tab", 0))) } }
        supportFragmentManager.beginTransaction().replace(R.id.webFragment, fragment).commitNow()
    }

    private fun url(tab: Int) = if (tab == MyPageTabType.SECURITIES_ACCOUNT_MANAGEMENT.ordinal) Constants.URL_SECURITIES_ACCOUNT_MANAGEMENT else ScreenUrl.AlarmBox.url

    fun tabMovePosition(position: Int) {
        fragment.clearHistory()
        fragment.loadUrl(url(position))
    }
}
