package kr.co.zenvotro.omp.v2.main

import com.sendbird.syncmanager.utils.PreferenceUtils

import kr.co.zenvotro.omp.BaseApplication

object AppState {
    @get:JvmName("loggedIn") @set:JvmName("loggedIn")
    var isLoggedIn: Boolean = false

    fun isLoggedIn() = isLoggedIn

    fun setLoggedIn(loggedIn: Boolean) {
        isLoggedIn = loggedIn
    }


    /**
     * Built on first access, so a later change of user ID or login type is not reflected here.
     */
    val webSessionInfo by lazy {
        hashMapOf<String, String>().also {
            it["LOGIN_ID"] = BaseApplication.getInstance().localLoginData.userId
            it["authType"] = PreferenceUtils.getLoginType()
        }
    }
}
