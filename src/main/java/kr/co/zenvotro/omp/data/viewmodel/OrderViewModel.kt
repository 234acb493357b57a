package kr.co.zenvotro.omp.data.viewmodel

import androidx.lifecycle.ViewModel
import io.reactivex.Flowable
import kr.co.zenvotro.omp.data.model.OrderDetail
import kr.co.zenvotro.omp.data.model.Response
import kr.co.zenvotro.omp.data.model.SecuritiesAccount
import kr.co.zenvotro.omp.data.model.Stock
import kr.co.zenvotro.omp.v2.api.RetrofitBuilder

/**
 * Stock search, order entry and order detail calls of the v1 screens, and the user checks that
 * BaseActivity runs before an order.
 */
class OrderViewModel : ViewModel() {

    private val orderApi: OrderApi by lazy { RetrofitBuilder.retrofit.create(OrderApi::class.java) }

    /**
     * type: TongilType (P all, T unified only, F favourites); idx: position of the initial letter
     * (0 가 .. 13 하, 14 A-Z), null for none; word: part of a name or code.
     */
    fun searchStock(userId: String, type: String, idx: String?, word: String): Flowable<Stock> {
        return orderApi.searchStock(mapOf("CLNT_NO" to userId, "STK_TYPE" to type, "IDX" to (idx ?: ""), "SRCH_WORD" to word))
    }

    /**
     * The certification number of a private (non-public) order, in CERTI_NUM.
     */
    fun getCertiNum(userId: String, serverToken: String): Flowable<Response> {
        return orderApi.getCertiNum(mapOf("CLNT_NO" to userId, "MOBILE_TOCKEN" to serverToken))
    }

    /**
     * Checks the user may order and lists the securities accounts.
     */
    fun orderSubmitVerifi(userId: String, serverToken: String, isTongil: String): Flowable<SecuritiesAccount> {
        return orderApi.orderSubmitVerifi(mapOf("CLNT_NO" to userId, "MOBILE_TOCKEN" to serverToken, "IS_TONGIL" to isTongil))
    }

    /**
     * password: the certification number of a private order; e2eData: the account password from
     * the secure keypad. Values the screen leaves empty are not sent.
     */
    fun submitOrder(price: String, dealTp: String, message: String, userName: String, userId: String, count: String,
                    stkCode: String, orderDate: String, publicYn: String, password: String, isTongil: String,
                    account: String, securitiesCompany: String, negoClntNo: String, e2eData: String,
                    etc1: String, etc2: String, etc3: String, etc4: String,
                    certiType: String, signData: String, opCode: String): Flowable<Response> {
        val body = mapOf("DEAL_UPRC" to price, "DEAL_TP" to dealTp, "MESSAGE" to message, "CLNT_NM" to userName,
            "CLNT_NO" to userId, "DEAL_QTY" to count, "STK_CODE" to stkCode, "ORD_DATE" to orderDate,
            "PUBLIC_YN" to publicYn, "CERTI_NUM" to password, "IS_TONGIL" to isTongil, "ACCOUNT" to account,
            "SECURITIES_COMPANY" to securitiesCompany, "NEGO_CLNT_NO" to negoClntNo, "E2E_DATA" to e2eData,
            "ETC1" to etc1, "ETC2" to etc2, "ETC3" to etc3, "ETC4" to etc4,
            "CERTI_MTHD_TP" to certiType, "signData" to signData, "opCode" to opCode)
        return orderApi.submitOrder(body.filterValues { it.isNotEmpty() })
    }

    fun orderDetail(orderNo: String, pblsClntNo: String, stkCode: String?, isTongil: String): Flowable<OrderDetail> {
        return orderApi.orderDetail(mapOf("ORDER_NO" to orderNo, "PBLS_CLNT_NO" to pblsClntNo, "STK_CODE" to (stkCode ?: ""), "IS_TONGIL" to isTongil))
    }

    /**
     * Before an order: the user is verified (9101 otherwise) and has a securities account (9103).
     */
    fun userVerification(userId: String, serverToken: String, isTongil: String): Flowable<Response> {
        return orderApi.userVerification(mapOf("CLNT_NO" to userId, "MOBILE_TOCKEN" to serverToken, "IS_TONGIL" to isTongil))
    }

    /**
     * The signature names the user (9001 otherwise); gives s_VERIFICATION_ROLE.
     */
    fun userAuthInfoVerification(userId: String, serverToken: String, certiType: String, signData: String, opCode: String): Flowable<Response> {
        return orderApi.userAuthInfoVerification(mapOf("CLNT_NO" to userId, "MOBILE_TOCKEN" to serverToken,
            "CERTI_MTHD_TP" to certiType, "signData" to signData, "opCode" to opCode))
    }
}
