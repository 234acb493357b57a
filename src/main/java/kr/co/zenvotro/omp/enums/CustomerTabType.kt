/*
 * Maps the integer codes 0 to 3 to customer center tabs, and getType resolves a code back to its
 * tab.
 */
package kr.co.zenvotro.omp.enums

enum class CustomerTabType(val type: Int) {
    /**
     * 고객가치센터 - 공지사항
     */
    GONGJI(0),

    /**
     * 고객가치센터 - 이용가이드
     */
    SERVICE(1),

    /**
     * 고객가치센터 - 자주하는질문
     */
    FAQ(2),

    /**
     * 고객가치센터 - 1:1문의
     */
    ONE_AND_ONE(3);

    companion object {
        @JvmStatic
        fun getType(type: Int?): CustomerTabType {
            for (status in values()) {
                if (type != null) {
                    if (status.type == type) {
                        return status
                    }
                }
            }
            // A null or unmatched code, such as 7, falls back to GONGJI.
            return GONGJI
        }
    }
}
