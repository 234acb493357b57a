/*
 * Acts as a plain function that starts the clean login screen from the fragment's attached
 * activity.
 */
package kr.co.zenvotro.omp

import kr.co.zenvotro.omp.util.ActivityUtil

class StartCleanLoginAction(private val fragment: WebFragment) : () -> Unit {

    override fun invoke() {
        ActivityUtil.startCleanLoginActivity(fragment.requireActivity())
    }
}
