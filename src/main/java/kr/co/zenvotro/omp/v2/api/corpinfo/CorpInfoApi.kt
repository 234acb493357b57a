/*
 * Declares Retrofit POST calls for a company's quote info, its chart price data, and adding or
 * removing it as a favorite, each sending a Request body.
 */
package kr.co.zenvotro.omp.v2.api.corpinfo

import io.reactivex.Flowable
import kr.co.zenvotro.omp.data.model.Request
import kr.co.zenvotro.omp.v2.api.BMUEmptyData
import kr.co.zenvotro.omp.v2.api.BMUResponse
import retrofit2.http.Body
import retrofit2.http.POST

interface CorpInfoApi {

    @POST("/api/corpSaleSearch")
    fun getCorpInfo(@Body request: Request) : Flowable<BMUResponse<CorpInfo>>

    @POST("/api/tradeChartNewList")
    fun getCorpChartData(@Body request: Request) : Flowable<BMUResponse<CorpPriceData>>

    /**
     * Both favorite calls use the same BMUEmptyData response type and differ only in their path.
     */
    @POST("/mobile/favorite/stock/insert")
    fun addToFavorite(@Body request: Request) : Flowable<BMUResponse<BMUEmptyData>>

    @POST("/mobile/favorite/stock/delete")
    fun removeFromFavorite(@Body request: Request) : Flowable<BMUResponse<BMUEmptyData>>

}
