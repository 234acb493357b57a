/*
 * A mutable holder for a Main model, a total count, the chosen tab types and the list rows. It
 * starts with no model, a count of zero, ORDER_STATUS and NONE.
 */
package kr.co.zenvotro.omp.data.local

import kr.co.zenvotro.omp.data.model.Main
import kr.co.zenvotro.omp.enums.MainOrderTab
import kr.co.zenvotro.omp.enums.NegoTiableMyTab

class MainTotalData {
    var main: Main? = null
    var totalCount: Int = 0
    var tabType: MainOrderTab = MainOrderTab.ORDER_STATUS
    var typeNegotiableMy: NegoTiableMyTab = NegoTiableMyTab.NONE
    var listMain: MutableList<MainListData> = mutableListOf()
}
