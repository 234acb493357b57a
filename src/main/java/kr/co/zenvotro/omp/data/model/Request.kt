package kr.co.zenvotro.omp.data.model

import com.squareup.moshi.Json
import org.apache.commons.lang3.builder.ToStringBuilder

/**
 * POST body of every backend call (v2/api Fetchrs). Moshi leaves null members out, so each call
 * sends only what its Fetchr sets. The wire names are the server's: members written in the
 * accessor style (sTK_CODE ...) carry the upper-case key in @Json. clnt_no, clientNo and CLNT_NO
 * are three different keys, as are STK_CODE and stkCode: each endpoint reads its own.
 */
class Request {

    /* 푸시 등록 (ChatFetchr.registPushToken) */
    var MTYPE: String? = null
    var userId: String? = null
    var deviceType: String? = null
    var deviceToken: String? = null
    var notificationAgreement: Boolean? = null
    var adAgreement: Boolean? = null
    var nightAdAgreement: Boolean? = null

    /* 채팅 (ChatFetchr) */
    var LOGIN_ID: String? = null
    var ORDER_NO: String? = null
    var CHANNEL_URL: String? = null
    var IS_TONGIL: String? = null

    /* 고객번호: 알림 건수·메인 조회는 clnt_no, 알림 목록·읽음은 clientNo, 로그아웃·회원정보는 CLNT_NO */
    var clnt_no: String? = null
    var clientNo: String? = null
    @Json(name = "CLNT_NO") var cLNT_NO: String? = null
    var seqno: String? = null

    /* 코드 조회 */
    var meta_code: String? = null

    /* 종목: 시세·관심종목은 STK_CODE, 차트는 stkCode */
    @Json(name = "STK_CODE") var sTK_CODE: String? = null
    var stkCode: String? = null
    @Json(name = "STK_TYPE") var sTK_TYPE: String? = null

    /* 로그인·회원정보 수정 */
    @Json(name = "CERTI_MTHD_TP") var cERTI_MTHD_TP: String? = null
    @Json(name = "CLNT_CNF_NO") var cLNT_CNF_NO: String? = null
    @Json(name = "CERTI_DATA") var cERTI_DATA: String? = null
    var privateKey: String? = null
    var encCertiData: String? = null
    @Json(name = "DEVICE_TP") var dEVICE_TP: String? = null
    var signData: String? = null
    var opCode: String? = null
    var snData: String? = null

    /* 앱 버전 */
    var DEVICE: String? = null

    override fun toString(): String {
        return ToStringBuilder.reflectionToString(this)
    }
}
