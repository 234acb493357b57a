package kr.co.zenvotro.omp.constants

import com.sendbird.syncmanager.utils.PreferenceUtils
import kr.co.zenvotro.omp.v2.url.ScreenUrl

object Constants {
    // 회원정보 수정
    val URL_SIGNINFO_MODIFY = ScreenUrl.UserRegisteredInfo.url

    // The v1 screens' server pages; the same page as a v2 ScreenUrl where there is one.
    val URL_WEB_MAIN = ScreenUrl.MainHome.url
    val URL_PASSWORD_FIND = ScreenUrl.RecoveringPassword.url
    val URL_EASY_MEMBERSHIP_REGIST = ScreenUrl.ServiceSignUp.url
    val URL_JOIN_INFO_MNG = ScreenUrl.UserRegisteredInfo.url
    val URL_STOCK_INFO = ScreenUrl.StockDetailInfoTotal.url

    // 고객센터: 공지사항, 이용가이드, 자주하는질문, 1:1문의
    val URL_GONGJI = ScreenUrl.Notice.url
    val URL_SERVICE_GUIDE = ScreenUrl.ServiceGuide.url
    val URL_FAQ = ScreenUrl.Faq.url
    val URL_ONE_AND_ONE_QUESTION = ScreenUrl.PersonalQna.url

    // 투자정보: 사업소개, 투자 전문가 진단, 기업홍보, 토론방, 뉴스, 특허
    val URL_BUSINESS_INFO = PreferenceUtils.getServerUrl() + "/mobile/corpinfo/bizIntro"
    val URL_EXPERT_DIAGNOSIS = PreferenceUtils.getServerUrl() + "/mobile/corpinfo/expertDiagnosis"
    val URL_CORPORATE_PROMOTION = PreferenceUtils.getServerUrl() + "/mobile/corpinfo/corpPromotion"
    val URL_DISCUSSION_BOARD = PreferenceUtils.getServerUrl() + "/mobile/corpinfo/discussionBoard"
    val URL_NEWS = PreferenceUtils.getServerUrl() + "/mobile/corpinfo/news"
    val URL_PATENT = PreferenceUtils.getServerUrl() + "/mobile/corpinfo/patent"

    // 마이페이지, 설정
    val URL_SECURITIES_ACCOUNT_MANAGEMENT = PreferenceUtils.getServerUrl() + "/mobile/mypage/secAccntMng"
    val URL_USERINFO_POLICY = PreferenceUtils.getServerUrl() + "/mobile/common/privacyPolicy"

    // 본인인증 (웹 페이지의 NICE_CHECK)
    val URL_NICE_CHECK = PreferenceUtils.getServerUrl() + "/mobile/common/niceCheck"
}
