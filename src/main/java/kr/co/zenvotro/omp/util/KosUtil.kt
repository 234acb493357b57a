package kr.co.zenvotro.omp.util

import kr.co.zenvotro.omp.enums.HomeContentsType
import kr.co.zenvotro.omp.enums.MenuLocationType

/**
 * App-wide choices the v1 screens read: what the home shows and where the drawer's close button sits.
 */
object KosUtil {
    var homeContents: HomeContentsType = HomeContentsType.ORDER_SATUS
    var menuLocation: MenuLocationType = MenuLocationType.MENU_RIGHT
}
