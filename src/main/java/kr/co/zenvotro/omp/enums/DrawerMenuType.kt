package kr.co.zenvotro.omp.enums

/**
 * Groups of the right drawer's menu, in the order of R.array.drawer_main_menu.
 */
enum class DrawerMenuType(val type: Int) {
    ORDER(0),
    STOCK_INFO(1),
    MYPAGE(2),
    CUSTOMER_CENTER(3),
    SETTING(4);

    companion object {
        @JvmStatic
        fun getType(type: Int?): DrawerMenuType {
            for (eType in values()) {
                if (eType.type == type) {
                    return eType
                }
            }
            return ORDER
        }
    }
}
