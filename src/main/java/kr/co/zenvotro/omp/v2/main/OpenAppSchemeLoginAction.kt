package kr.co.zenvotro.omp.v2.main

class OpenAppSchemeLoginAction(private val webFragment: WebV2Fragment) : () -> Unit {

    /**
     * The host activity must be a MainV2Activity, or the cast throws.
     */
    override fun invoke() {
        (webFragment.lifecycleActivity as MainV2Activity).startLogin()
    }
}
