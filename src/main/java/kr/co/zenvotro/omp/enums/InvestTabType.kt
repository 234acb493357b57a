/*
 * Each tab maps from its type index. getType falls back to BUSINESS_INFO for null or an unknown
 * index such as 7.
 */
package kr.co.zenvotro.omp.enums

/**
 * Tabs of InvestmentActivity; the ordinal is the tab index.
 */
enum class InvestTabType(val type: Int) {
    BUSINESS_INFO(0),
    EXPERT(1),
    CORPORATE_PROMOTION(2),
    DISCUSSION_BOARD(3),
    NEWS(4),
    PATENT(5);

    companion object {
        @JvmStatic
        fun getType(type: Int?): InvestTabType {
            for (eType in values()) {
                if (eType.type == type) {
                    return eType
                }
            }
            return BUSINESS_INFO
        }
    }
}
