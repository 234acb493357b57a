package kr.co.zenvotro.omp.data.local

// 로그인 후 로컬에서 보여줘야 하는 유저 정보
class LocalLoginData {
    /**
     * Every field starts as an empty string, never null, until it is set.
     */
    var verificationRole: String = "" // 로그인 유저 권한
    var userId: String = "" // 로그인 유저 아이디
    var userName: String = "" // 로그인 유저 이름
    var serverToken: String = "" // 서버 토큰
}
