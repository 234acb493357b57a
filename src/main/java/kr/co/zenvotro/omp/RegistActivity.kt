package kr.co.zenvotro.omp

import kr.co.zenvotro.omp.v2.main.WebV2Activity

/**
 * The sign-up page's screen (ActivityUtil.startRegistActivity).
 */
typealias RegistActivity = WebV2Activity
