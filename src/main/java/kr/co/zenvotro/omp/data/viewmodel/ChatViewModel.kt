package kr.co.zenvotro.omp.data.viewmodel

import androidx.lifecycle.ViewModel
import io.reactivex.Flowable
import kr.co.zenvotro.omp.data.model.Escrow
import kr.co.zenvotro.omp.data.model.OrderNego
import kr.co.zenvotro.omp.data.model.Response
import kr.co.zenvotro.omp.data.model.SecuritiesAccount
import kr.co.zenvotro.omp.v2.api.RetrofitBuilder
import kr.co.zenvotro.omp.v2.api.chat.ChatFetchr

class ChatViewModel : ViewModel() {

    fun registPushToken(userId: String, deviceToken: String, pushAgree: Boolean, adAgree: Boolean): Flowable<Response> =
        ChatFetchr.registPushToken(userId, deviceToken, pushAgree, adAgree)

    private val orderApi: OrderApi by lazy { RetrofitBuilder.retrofit.create(OrderApi::class.java) }

    /**
     * Before a negotiation request: the user is verified (9101 otherwise) and has securities
     * accounts (9103 otherwise), which are listed.
     */
    fun propertiesVerifi(userId: String, orderNo: String): Flowable<SecuritiesAccount> =
        orderApi.propertiesVerifi(mapOf("CLNT_NO" to userId, "ORDER_NO" to orderNo))

    /**
     * Asks to negotiate another member's order with one of the user's accounts and its password
     * from the secure keypad (envData).
     */
    fun requestNego(userId: String, orderNo: String, channelUrl: String, isTongil: String, securitiesCompany: String,
                    envData: String, account: String): Flowable<OrderNego> =
        orderApi.requestNego(mapOf("CLNT_NO" to userId, "ORDER_NO" to orderNo, "CHANNEL_URL" to channelUrl, "IS_TONGIL" to isTongil,
            "SECURITIES_COMPANY" to securitiesCompany, "ENV_DATA" to envData, "ACCOUNT" to account))

    fun getEscrow(userId: String, orderNo: String, channelUrl: String, isTongil: String): Flowable<Escrow> =
        orderApi.getEscrow(mapOf("CLNT_NO" to userId, "ORDER_NO" to orderNo, "CHANNEL_URL" to channelUrl, "IS_TONGIL" to isTongil))
}
