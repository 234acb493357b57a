/*
 * Starts login through the hosting activity, which must be a MainV2Activity, or the cast throws.
 */
package kr.co.zenvotro.omp.v2.main

import kr.co.zenvotro.omp.extension.getLifecycleActivity

class OpenAppSchemeLoginAction(private val webFragment: WebV2Fragment) : () -> Unit {

    override fun invoke() {
        (webFragment.getLifecycleActivity() as MainV2Activity).startLogin()
    }
}
