/*
 * Declares a Retrofit POST call that sends a Request body and emits the resulting code list as a
 * Flowable.
 */
package kr.co.zenvotro.omp.v2.api.code

import io.reactivex.Flowable
import kr.co.zenvotro.omp.data.model.Request
import kr.co.zenvotro.omp.v2.api.BMUResponse
import retrofit2.http.Body
import retrofit2.http.POST

interface CodeApi {

    @POST("/api/getSysMetaMgmtList")
    fun searchCode(@Body request: Request): Flowable<BMUResponse<CodeItem>>

}
