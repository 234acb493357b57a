package kr.co.zenvotro.omp.v2.api.login

/**
 * All fields are nullable because any may be absent from the response.
 */
data class LoginUserInfo(
    var CLNT_HANGL_NM: String? = null, // 이름
    var CLNT_EMAIL: String? = null, // 이메일
    var CERTI_MP: String? = null, // 휴대전화
    var NICKNAME: String? = null, // 닉네임
    var CLNT_NO: String? = null, // 사용자 ID
    var CERTI_DATA: String? = null // 패스워드
)
