/*
 * Builds Request bodies for push-token registration, chat-channel paper requests and exits, chat
 * login and the main-screen lookup, and passes each to the matching ChatApi call. The ChatApi
 * proxy is created lazily from RetrofitBuilder.retrofit and shared by every method. Each call
 * builds a fresh Request.
 */
package kr.co.zenvotro.omp.v2.api.chat

import io.reactivex.Flowable
import kr.co.zenvotro.omp.data.model.Main
import kr.co.zenvotro.omp.data.model.Request
import kr.co.zenvotro.omp.data.model.Response
import kr.co.zenvotro.omp.v2.api.RetrofitBuilder

object ChatFetchr {

    private val chatApi by lazy { RetrofitBuilder.retrofit.create(ChatApi::class.java) }

    fun registPushToken(userId: String, deviceToken: String, isNotificationAgreement: Boolean, isAdAgreement: Boolean): Flowable<Response> {
        return chatApi.registPushToken(Request().apply {
            // MTYPE and deviceType are fixed strings, so callers supply only the user, token and
            // agreement flags.
            this.MTYPE = "regUserPUSH"
            this.userId = userId
            this.deviceType = "GCM"
            this.deviceToken = deviceToken
            this.notificationAgreement = isNotificationAgreement
            this.adAgreement = isAdAgreement
            // The night-time ad agreement is always sent as true, whatever the caller passes for
            // isAdAgreement.
            nightAdAgreement = true
        })
    }

    fun requestPaperOfSeller(loginId: String, orderNo: String, channelUrl: String): Flowable<Response> {
        return chatApi.requestPaperOfSeller(Request().apply {
            this.LOGIN_ID = loginId
            this.ORDER_NO = orderNo
            this.CHANNEL_URL = channelUrl
        })
    }

    fun requestPaperOfBuyer(loginId: String, orderNo: String, channelUrl: String): Flowable<Response> {
        return chatApi.requestPaperOfBuyer(Request().apply {
            this.LOGIN_ID = loginId
            this.ORDER_NO = orderNo
            this.CHANNEL_URL = channelUrl
        })
    }

    fun exitChannel(loginId: String, orderNo: String, channelUrl: String, isTongil: String): Flowable<Response> {
        return chatApi.exitChannel(Request().apply {
            this.LOGIN_ID = loginId
            this.ORDER_NO = orderNo
            this.CHANNEL_URL = channelUrl
            // isTongil is a String, not a Boolean, and is copied as given.
            this.IS_TONGIL = isTongil
        })
    }

    fun login(loginId: String): Flowable<Response> {
        return chatApi.login(Request().apply {
            this.LOGIN_ID = loginId
        })
    }

    fun searchMain(userId: String): Flowable<Main> {
        return chatApi.searchMain(Request().apply {
            // The userId argument goes into clnt_no, the same field the alarm unread count uses.
            this.clnt_no = userId
        })
    }
}
