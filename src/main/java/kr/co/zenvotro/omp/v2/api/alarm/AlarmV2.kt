package kr.co.zenvotro.omp.v2.api.alarm

/**
 * Every field is nullable with a null default, so absent values stay null.
 */
data class AlarmV2(

    // 알람 아이디
    var SEQNO: String? = null,

    // 자동 고객알림 구분 코드
    var ANC_TP_CODE: String? = null,

    // 자동 고객알림 구분 명
    var ANC_TP_NAME: String? = null,

    // 알림 내용
    var ANC_CNTS: String? = null,

    // 알림 수신 일시
    var ANC_DATE: String? = null,

    // 수신 여부
    var ANC_YN: String? = null,

    // 랜딩 URL
    var LANDING_URL: String? = null,

    // 등록 일시 포맷
    var REG_DTTM_FORM: String? = null
)
