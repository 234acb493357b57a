package kr.co.zenvotro.omp

import com.sendbird.syncmanager.utils.PreferenceUtils
import kr.co.zenvotro.omp.data.local.LocalLoginData
import kr.co.zenvotro.omp.v2.api.login.LoginFetchr
import kr.co.zenvotro.omp.v2.main.AppState
import stubs.backend.BackendServer

/**
 * One backend stand-in for the whole test run: the app reads its server URL once per process
 * (ScreenUrl, RetrofitBuilder), so every test points the setting at the same server.
 */
object TestServer {
    val backend: BackendServer by lazy { BackendServer.start(0) }

    fun use(): BackendServer {
        PreferenceUtils.setServerUrl(backend.baseUrl())
        return backend
    }

    /**
     * A session for a new user, as the login screen leaves it (for tests whose job starts logged in).
     */
    fun logIn(email: String, password: String = "pw1234!", name: String = "홍길동"): LocalLoginData {
        use().addUser(email, password, name)
        val response = LoginFetchr.login(email, password, "", "").blockingFirst()
        return LocalLoginData().apply {
            userId = response.CLNT_NO!!
            userName = response.CNLT_NM!!
            serverToken = response.MOBILE_TOCKEN ?: ""
        }.also {
            BaseApplication.getInstance().localLoginData = it
            AppState.isLoggedIn = true
        }
    }
}
