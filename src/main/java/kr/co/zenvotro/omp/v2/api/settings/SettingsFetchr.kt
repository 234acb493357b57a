/*
 * Lets callers pass one value instead of building a Request: each method sets one field on a new
 * Request and returns the API's Flowable as is.
 */
package kr.co.zenvotro.omp.v2.api.settings

import io.reactivex.Flowable
import kr.co.zenvotro.omp.data.model.Request
import kr.co.zenvotro.omp.data.model.Response
import kr.co.zenvotro.omp.v2.api.RetrofitBuilder

object SettingsFetchr {

    /**
     * Built on first use, so the shared Retrofit instance is only used once a request is first
     * made.
     */
    private val settingsApi: SettingsApi by lazy {
        RetrofitBuilder.retrofit.create(SettingsApi::class.java)
    }

    fun updateVersion(device: String): Flowable<Response> {
        val request = Request().apply {
            DEVICE = device
        }
        return settingsApi.updateVersion(request)
    }

    fun getUserPush(userId: String): Flowable<Response> {
        val request = Request().apply {
            this.userId = userId
        }
        return settingsApi.getUserPush(request)
    }
}
