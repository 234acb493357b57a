/*
 * Singleton that puts a meta code into a Request and posts it through a lazily created CodeApi.
 */
package kr.co.zenvotro.omp.v2.api.code

import io.reactivex.Flowable
import kr.co.zenvotro.omp.data.model.Request
import kr.co.zenvotro.omp.v2.api.BMUResponse
import kr.co.zenvotro.omp.v2.api.RetrofitBuilder

object CodeFetchr {
    private val codeApi: CodeApi by lazy {
        RetrofitBuilder.retrofit.create(CodeApi::class.java)
    }

    /**
     * Nothing is sent until the returned Flowable is subscribed.
     */
    fun searchCode(metaCode: String) : Flowable<BMUResponse<CodeItem>> {
        val request = Request()
        request.meta_code = metaCode
        return codeApi.searchCode(request)
    }
}
