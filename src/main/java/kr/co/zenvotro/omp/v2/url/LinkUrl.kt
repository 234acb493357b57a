package kr.co.zenvotro.omp.v2.url

import com.sendbird.syncmanager.utils.PreferenceUtils

/**
 * 하위 링크 URL 모음
 */
object LinkUrl {

    // 회원정보 수정
    val URL_JOIN_INFO_MNG = PreferenceUtils.getServerUrl() + "/mobile/mypage/joinInfoMng"

}
