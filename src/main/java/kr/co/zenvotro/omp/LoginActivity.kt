package kr.co.zenvotro.omp

import kr.co.zenvotro.omp.ui.login.LoginNewActivity

/**
 * The v1 login screen; MY_LICENSE and MY_LAUNCHMODE (MyPass) live in its companion.
 */
typealias LoginActivity = LoginNewActivity
