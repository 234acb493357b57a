/*
 * Declares the Retrofit endpoints the view models create through RetrofitBuilder. Each takes its
 * whole JSON body as one string map and returns a Flowable of its reply type. Order calls sit
 * under /api/order, and the negotiation and escrow calls under /api/chat.
 */
package kr.co.zenvotro.omp.data.viewmodel

import io.reactivex.Flowable
import kr.co.zenvotro.omp.data.model.Escrow
import kr.co.zenvotro.omp.data.model.OrderDetail
import kr.co.zenvotro.omp.data.model.OrderNego
import kr.co.zenvotro.omp.data.model.Response
import kr.co.zenvotro.omp.data.model.SecuritiesAccount
import kr.co.zenvotro.omp.data.model.Stock
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The v1 order screens' calls (OrderViewModel, and ChatViewModel's negotiation calls). Each POSTs
 * the keys its view model puts in the map; every call needs the session cookie.
 */
@JvmSuppressWildcards
interface OrderApi {

    /**
     * The matches come back in Stock's datas.resultList.
     */
    @POST("/api/order/searchStock")
    fun searchStock(@Body body: Map<String, String>): Flowable<Stock>

    @POST("/api/order/getCertiNum")
    fun getCertiNum(@Body body: Map<String, String>): Flowable<Response>

    /**
     * Replies with SecuritiesAccount, the same type as propertiesVerifi.
     */
    @POST("/api/order/orderSubmitVerifi")
    fun orderSubmitVerifi(@Body body: Map<String, String>): Flowable<SecuritiesAccount>

    /**
     * Receives only non-empty values, because OrderViewModel.submitOrder filters the map before
     * calling.
     */
    @POST("/api/order/submitOrder")
    fun submitOrder(@Body body: Map<String, String>): Flowable<Response>

    /**
     * A null stock code reaches this call as an empty STK_CODE.
     */
    @POST("/api/order/orderDetail")
    fun orderDetail(@Body body: Map<String, String>): Flowable<OrderDetail>

    @POST("/api/order/userVerification")
    fun userVerification(@Body body: Map<String, String>): Flowable<Response>

    @POST("/api/order/userAuthInfoVerification")
    fun userAuthInfoVerification(@Body body: Map<String, String>): Flowable<Response>

    @POST("/api/chat/propertiesVerifi")
    fun propertiesVerifi(@Body body: Map<String, String>): Flowable<SecuritiesAccount>

    @POST("/api/chat/requestNego")
    fun requestNego(@Body body: Map<String, String>): Flowable<OrderNego>

    @POST("/api/chat/getEscrow")
    fun getEscrow(@Body body: Map<String, String>): Flowable<Escrow>
}
