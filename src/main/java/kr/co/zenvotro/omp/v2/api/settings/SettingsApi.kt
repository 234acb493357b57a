/*
 * Declares two Retrofit POST endpoints, each sending a Request as the body and emitting the
 * server's Response through an RxJava Flowable.
 */
package kr.co.zenvotro.omp.v2.api.settings

import io.reactivex.Flowable
import kr.co.zenvotro.omp.data.model.Request
import kr.co.zenvotro.omp.data.model.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface SettingsApi {

    @POST("/api/naverCloudPlatform/getUserPUSH")
    fun getUserPush(@Body request: Request): Flowable<Response>

    @POST("/api/appUpdate")
    fun updateVersion(@Body request: Request): Flowable<Response>

}
