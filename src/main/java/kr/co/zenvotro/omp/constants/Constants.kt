package kr.co.zenvotro.omp.constants

import kr.co.zenvotro.omp.v2.url.ScreenUrl

object Constants {
    // 회원정보 수정
    val URL_SIGNINFO_MODIFY = ScreenUrl.UserRegisteredInfo.url
}
