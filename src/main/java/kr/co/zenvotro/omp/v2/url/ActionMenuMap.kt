/*
 * Resolves a menu item's displayed label to the ScreenUrl it opens. A single map is filled once,
 * when the object is first accessed, keying each label string obtained through toResString to a
 * screen. getApiUrl only reads that map afterwards. Several labels from the two menus lead to the
 * same screen.
 */
package kr.co.zenvotro.omp.v2.url

import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.extension.toResString

object ActionMenuMap {
    /**
     * Keys are the resolved label texts, not resource ids, so a lookup must pass the exact
     * displayed string.
     */
    private val menuMap: HashMap<String, ScreenUrl> = hashMapOf()

    /**
     * If two resources resolve to the same text, the later assignment replaces the earlier one.
     */
    init {
        // 사용자 Guide
        menuMap[R.string.hamburg_menu_customer_service_guide.toResString()] = ScreenUrl.ServiceGuide
        // FAQ
        menuMap[R.string.hamburg_menu_customer_service_faq.toResString()] = ScreenUrl.Faq
        // 공지사항
        menuMap[R.string.hamburg_menu_customer_service_notifications.toResString()] = ScreenUrl.Notice
        // 1:1 문의
        menuMap[R.string.hamburg_menu_customer_service_personal_qna.toResString()] = ScreenUrl.PersonalQna
        // 회원정보 수정
        menuMap[R.string.hamburg_menu_my_menu_modify_info.toResString()] = ScreenUrl.UserRegisteredInfo
        // 거래주문 조회/관리
        menuMap[R.string.hamburg_menu_my_menu_manage_orders.toResString()] = ScreenUrl.MyOrders
        // 보유종목 현황
        menuMap[R.string.hamburg_menu_my_menu_holding_stocks.toResString()] = ScreenUrl.MyHoldings
        // 전자기록물 관리
        menuMap[R.string.hamburg_menu_my_menu_references.toResString()] = ScreenUrl.DocumentManagement

        //개인정보수정 : 회원정보수정 메뉴이동
        menuMap[R.string.more_btn_modify_my_info.toResString()] = ScreenUrl.UserRegisteredInfo
        //보유종목조회 : 계좌현황 메뉴이동
        menuMap[R.string.more_menu_my_holdings.toResString()] = ScreenUrl.MyHoldings
        //주문내역조회 : 거래내역조회/관리 메뉴이동
        menuMap[R.string.more_menu_my_orders.toResString()] = ScreenUrl.MyOrders
        //알림함 : 이벤트정보제공 메뉴이동
        menuMap[R.string.more_menu_alarm_box.toResString()] = ScreenUrl.AlarmBox
        //협상내역 : 네고내역조회 메뉴이동
        menuMap[R.string.more_menu_my_nego.toResString()] = ScreenUrl.MyNego
        //체결내역 : 체결내역조회 메뉴이동
        menuMap[R.string.more_menu_my_contract.toResString()] = ScreenUrl.MyContract
        // 사용자 Guide
        menuMap[R.string.more_menu_service_guide.toResString()] = ScreenUrl.ServiceGuide
        // 공지사항
        menuMap[R.string.more_menu_notice.toResString()] = ScreenUrl.Notice
        // FAQ
        menuMap[R.string.more_menu_faq.toResString()] = ScreenUrl.Faq
    }

    /**
     * Returns null for any label not put in by init, including an empty string, so callers must
     * handle a menu entry with no screen.
     */
    fun getApiUrl(menuName: String): ScreenUrl? {
        return menuMap[menuName]
    }
}
