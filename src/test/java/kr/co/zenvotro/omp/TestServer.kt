package kr.co.zenvotro.omp

import com.sendbird.syncmanager.utils.PreferenceUtils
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
}
