/*
 * Lists the web screens the app opens, each as a full address plus a flag telling whether a login
 * session is required. Every address is the current server base from PreferenceUtils followed by a
 * fixed path. ActionMenuMap and the launch helpers read the url and the flag from these constants.
 */
package kr.co.zenvotro.omp.v2.url

import com.sendbird.syncmanager.utils.PreferenceUtils

/**
 * isSessionNeeded defaults to true, and only ServiceGuide, Notice and Faq pass false. Enum
 * constants are built once, on first use of the class, so the server base is read at that moment
 * and a later change of server does not alter these urls.
 */
enum class ScreenUrl(val url: String, val isSessionNeeded: Boolean = true) {
    RecoveringPassword(PreferenceUtils.getServerUrl() + "/api/mobile/ompPwdFind"),
    ServiceSignUp(PreferenceUtils.getServerUrl() + "/mobile/join/regFormStep1"),

    // Home
    MainHome(PreferenceUtils.getServerUrl() + "/mobile/main/mobileMain"),
    MainSearch(PreferenceUtils.getServerUrl() + "/mobile/invst/stockSearch"),
    MainOrder(PreferenceUtils.getServerUrl() + "/mobile/invst/tradeList/stock"),
    MainDeal(PreferenceUtils.getServerUrl() + "/mobile/invst/dealList"),

    // Stock Detail info
    StockDetailInfoTotal(PreferenceUtils.getServerUrl() + "/mobile/corpinfo/corpSynthesis"),
    StockDetailInfoSell(PreferenceUtils.getServerUrl() + "/mobile/invst/invstSell"),
    StockDetailInfoBuy(PreferenceUtils.getServerUrl() + "/mobile/invst/invstBuy"),

    // Trade
    TradeSell(PreferenceUtils.getServerUrl() + "/mobile/stockTrade/tradeSell"),
    TradeBuy(PreferenceUtils.getServerUrl() + "/mobile/stockTrade/tradeBuy"),

    // 1:1 문의
    PersonalQna(PreferenceUtils.getServerUrl() + "/mobile/mypage/qaLst"),

    // 회원정보 수정
    UserRegisteredInfo(PreferenceUtils.getServerUrl() + "/mobile/mypage/joinInfoMng"),

    // 보유종목 현황
    MyHoldings(PreferenceUtils.getServerUrl() + "/mobile/mypage/invstMyPageMySecBalLstMng"),

    // 거래주문 조회/관리
    MyOrders(PreferenceUtils.getServerUrl() + "/mobile/mypage/invstMyPageMyOrdLstMng"),

    // 전자기록물 관리
    DocumentManagement(PreferenceUtils.getServerUrl() + "/mobile/mypage/evndDataMng"),

    AlarmBox(PreferenceUtils.getServerUrl() + "/mobile/mypage/evndDataMng"),
    MyNego(PreferenceUtils.getServerUrl() + "/mobile/mypage/invstMyPageMyNegoLstMng"),
    MyContract(PreferenceUtils.getServerUrl() + "/mobile/mypage/invstMyPageMyContLstMng"),

    // Guide
    ServiceGuide(PreferenceUtils.getServerUrl() + "/mobile/common/mServiceGuide", false),
    /**
     * Like ServiceGuide and Faq, it is opened with the flag false, so a launcher can load it
     * without a logged-in user.
     */
    Notice(PreferenceUtils.getServerUrl() + "/mobile/common/mClmtCntrLst", false),
    Faq(PreferenceUtils.getServerUrl() + "/mobile/common/mClmtCntrFaqLst", false),

    // 인증 갱신
    RenewalAuthInfo(PreferenceUtils.getServerUrl() + "/mobile/renew/invstSvJoinRenew"),

    // 서비스 해지
    UnregisterService(PreferenceUtils.getServerUrl() + "/mobile/mypage/svnAbndGuide")
}
