package kr.co.zenvotro.omp.v2.api.chat

import io.reactivex.Flowable
import kr.co.zenvotro.omp.data.model.Main
import kr.co.zenvotro.omp.data.model.Request
import kr.co.zenvotro.omp.data.model.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Chat side of the backend: push registration, the chat access token, and the deal actions a
 * chat channel offers. Every call needs the session cookie.
 */
interface ChatApi {

    /**
     * 푸시 등록: MTYPE, userId, deviceType, deviceToken, 수신 동의 3종
     */
    @POST("/api/naverCloudPlatform/regUserPUSH")
    fun registPushToken(@Body request: Request): Flowable<Response>

    /**
     * 매도자 서류 요청: LOGIN_ID, ORDER_NO, CHANNEL_URL
     */
    @POST("/api/chat/requestPaperOfSeller")
    fun requestPaperOfSeller(@Body request: Request): Flowable<Response>

    /**
     * 매수자 서류 요청: LOGIN_ID, ORDER_NO, CHANNEL_URL
     */
    @POST("/api/chat/requestPaperOfBuyer")
    fun requestPaperOfBuyer(@Body request: Request): Flowable<Response>

    /**
     * 채널 나가기: LOGIN_ID, ORDER_NO, CHANNEL_URL, IS_TONGIL
     */
    @POST("/api/chat/exitChannel")
    fun exitChannel(@Body request: Request): Flowable<Response>

    /**
     * 채팅 로그인: LOGIN_ID → ACCESS_TOKEN
     */
    @POST("/api/chat/login")
    fun login(@Body request: Request): Flowable<Response>

    /**
     * 메인 협상·체결 요약: clnt_no
     */
    @POST("/api/main/searchMain")
    fun searchMain(@Body request: Request): Flowable<Main>
}
