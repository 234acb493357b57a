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
     * Built at each access, from the user logged in now and the login type now.
     */
    val webSessionInfo get() = run {
        hashMapOf<String, String>().also {
            it["LOGIN_ID"] = BaseApplication.getInstance().localLoginData.userId
            it["authType"] = PreferenceUtils.getLoginType()
        }
    }
}
