package kr.co.zenvotro.omp.enums

/**
 * getType matches the type value exactly, not the ordinal. The values happen to run 0 to 13 in
 * declaration order.
 */
enum class CustomNegoStatusType(val type: Int) {
    /**
     * 0. 없음
     */
    NONE(0),

    /**
     * 1. 매수협상대기중 - 요청중
     */
    WAITING_TOBUY_NEGOTIATION(1),

    /**
     * 2. 매도협상대기중 - 소진.체결중
     */
    WAITING_TOSELL_NEGOTIATION(2),

    /**
     * 3. 협상중
     */
    NEGOTIATING(3),

    /**
     * 4. 협상중(잔량있음) - 스팟대기중
     */
    NEGOTIATING_BUTNO_REMAINING(4),

    /**
     * 5. 취소요청
     */
    CANCEL_REQUEST(5),

    /**
     * 6. 협상실패 - 수동협상결렬
     */
    BREAK_DOWN(6),

    /**
     * 7. 자동협상결렬
     */
    AUTOMATIC_BREAKDOWN(7),

    /**
     * 8. 전자서명 중
     */
    WAITING_FOR_SIGNATURE(8),

    /**
     * 9. 약정 전자서명 완료
     */
    CONTRACT(9),

    /**
     * 10. 매입예수금 이체대기중
     */
    WAITING_FOR_DEPOSIT(10),

    /**
     * 11. 대금이체중, 대금 이체 대기
     */
    CONCLUSION(11),

    /**
     * 12. 취소완료
     */
    CANCEL(12),

    /**
     * 13. 최종처리완료
     */
    COMPLETE(13);

    companion object {
        @JvmStatic
        fun getType(type: Int?): CustomNegoStatusType {
            for (status in values()) {
                if (type != null) {
                    if (status.type == type) {
                        return status
                    }
                }
            }
            // Null or any code outside 0 to 13, such as 14, returns NONE, the same as code 0.
            return NONE
        }
    }
}
