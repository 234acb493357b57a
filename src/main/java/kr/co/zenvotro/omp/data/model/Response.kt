package kr.co.zenvotro.omp.data.model

import org.apache.commons.lang3.builder.ToStringBuilder

/**
 * Flat reply of the backend for the calls that are not BMUResponse: login, logout, push, chat
 * login, paper requests, app version. rCode "0000" is success (NetworkType.SUCCESS); every member
 * may be absent, so all are nullable.
 */
class Response {

    var rCode: String? = null
    var rMsg: String? = null

    /* 로그인 */
    var CLNT_NO: String? = null // 고객번호 (userId)
    var CNLT_NM: String? = null // 고객명
    var MOBILE_TOCKEN: String? = null // 서버 토큰
    var s_VERIFICATION_ROLE: String? = null // 본인인증 여부
    var privateKey: String? = null // 자동로그인 키
    var encCertiData: String? = null // 자동로그인 인증 데이터

    /* 비공개 주문 인증번호 (OrderViewModel.getCertiNum) */
    var CERTI_NUM: String? = null

    /* 채팅 로그인 */
    var ACCESS_TOKEN: String? = null

    /* 인증서 서명 확인 (getOpenPassCertResult1): 서명한 인증서와 회원 */
    var DN: String? = null
    var PUBLIC_KEY: String? = null
    var NAME: String? = null
    var XPIR_DATE: String? = null
    var SIGN_DATA: String? = null

    /* 푸시 설정 조회, 앱 버전 */
    var datas: ResultMap? = null

    override fun toString(): String {
        return ToStringBuilder.reflectionToString(this)
    }

    class ResultMap {
        var notificationAgreement: Boolean? = null
        var adAgreement: Boolean? = null
        // /api/appUpdate sends one object here, not a list.
        var resultList: ResultItem? = null

        override fun toString(): String {
            return ToStringBuilder.reflectionToString(this)
        }
    }

    class ResultItem {
        var END_APP_VER: String? = null

        override fun toString(): String {
            return ToStringBuilder.reflectionToString(this)
        }
    }
}
