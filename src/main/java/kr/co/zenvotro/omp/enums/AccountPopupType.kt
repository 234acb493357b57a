package kr.co.zenvotro.omp.enums

// 고객 - 계좌선택 페이지
enum class AccountPopupType(val type: Int) {
    NEGO_REQUST_DEPOSIT_INQUIRY(0),         //0. 협상 요청 시 예수금 조회
    NEGO_REQUST_HOLDING_STOCK_INQUIRY(1),   //1. 협상 요청 시 보유현황 조회
    HOLDING_STOCK_INQUIRY(2),               //2. 보유현황 조회
    DEPOSIT_INQUIRY(3);                     //3. 예수금 조회

    companion object {
        @JvmStatic
        fun getType(type: Int?): AccountPopupType {
            for (status in values()) {
                if (type != null) {
                    if (status.type == type) {
                        return status
                    }
                }
            }
            // Null or unmatched codes, such as 7, fall back to NEGO_REQUST_DEPOSIT_INQUIRY rather
            // than failing.
            return NEGO_REQUST_DEPOSIT_INQUIRY
        }
    }
}
