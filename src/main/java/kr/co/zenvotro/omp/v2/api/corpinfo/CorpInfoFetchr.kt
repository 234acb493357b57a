/*
 * Singleton front for CorpInfoApi: each method builds a new Request, copies the stock code (plus
 * the type when adding a favorite) into it and returns the service's Flowable unchanged, sharing
 * only the lazily created service.
 */
package kr.co.zenvotro.omp.v2.api.corpinfo

import io.reactivex.Flowable
import kr.co.zenvotro.omp.data.model.Request
import kr.co.zenvotro.omp.v2.api.BMUEmptyData
import kr.co.zenvotro.omp.v2.api.BMUResponse
import kr.co.zenvotro.omp.v2.api.RetrofitBuilder

object CorpInfoFetchr {
  /**
   * The service proxy is created on first access, not when the object loads.
   */
  private val corpInfoApi: CorpInfoApi by lazy { RetrofitBuilder.retrofit.create(CorpInfoApi::class.java) }

  fun getCorpInfo(stkCode: String): Flowable<BMUResponse<CorpInfo>> {
    val request = Request()
    request.sTK_CODE = stkCode
    return corpInfoApi.getCorpInfo(request)
  }

  fun getCorpChartData(stkCode: String): Flowable<BMUResponse<CorpPriceData>> {
    val request = Request()
    // Chart requests carry the code in stkCode, while the other calls here use sTK_CODE.
    request.stkCode = stkCode
    return corpInfoApi.getCorpChartData(request)
  }

  fun addToFavorite(stkCode: String, stkType: String): Flowable<BMUResponse<BMUEmptyData>> {
    val request = Request()
    request.sTK_CODE = stkCode
    request.sTK_TYPE = stkType

    return corpInfoApi.addToFavorite(request)
  }

  fun removeFromFavorite(stkCode: String): Flowable<BMUResponse<BMUEmptyData>> {
    val request = Request()
    request.sTK_CODE = stkCode
    return corpInfoApi.removeFromFavorite(request)
  }
}
