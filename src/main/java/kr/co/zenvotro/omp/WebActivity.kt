package kr.co.zenvotro.omp

import kr.co.zenvotro.omp.ui.main.WebMainActivity

/**
 * The v1 web screen (a BaseActivity); other web pages open in WebV2Activity (ActivityUtil.startWebActivity).
 */
typealias WebActivity = WebMainActivity
