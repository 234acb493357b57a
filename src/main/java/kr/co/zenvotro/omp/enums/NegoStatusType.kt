package kr.co.zenvotro.omp.enums

// 협상 상태 코드 (NEGO_SETT_STAT_CODE)
enum class NegoStatusType(val type: String) {
    NEGO_WAIT("201"),       // 협상대기
    NEGOTIATING("202"),     // 협상중
    BREAKDOWN("203"),       // 협상결렬
    AUTO_BREAKDOWN("208"),  // 자동결렬
    REQUEST_CANCEL("209"),  // 취소요청
    CONTRACT_CANCEL("210"), // 계약취소
    COMPLETE("406");        // 완료

    companion object {
        @JvmStatic
        fun getType(type: String?): NegoStatusType {
            // Null or unknown codes count as a negotiation in progress.
            return values().firstOrNull { it.type == type } ?: NEGOTIATING
        }
    }
}
