/*
 * Reports which server the app points at, derived from the stored server URL, and lists the
 * selectable server names.
 */
package kr.co.zenvotro.omp.v2.util

import com.sendbird.syncmanager.utils.PreferenceUtils
import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.extension.toResString

/**
 * 서버명
 */
val simpleServerName: String
    get() {
        // Re-read on each access. "test2" is checked first, so a URL containing both names reports
        // Test2, and any other URL reports Real.
        return if (PreferenceUtils.getServerUrl().contains("test2")) "Test2"
        else if (PreferenceUtils.getServerUrl().contains("test3")) "Test3"
        else "Real"
    }

/**
 * 해당 서버들명
 */
fun getServerNames(): Array<String> {
    return arrayOf<String>(
        R.string.server_test2.toResString(),
        R.string.server_test3.toResString(),
        R.string.server_real.toResString()
    )
}
