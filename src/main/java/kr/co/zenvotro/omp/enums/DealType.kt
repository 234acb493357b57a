/*
 * Maps string codes to deal types, and getType returns the matching entry or ALL.
 */
package kr.co.zenvotro.omp.enums

// 기초자산 - 10: 풋옵션매도, 20: 콜옵션매수
enum class DealType(val type: String) {
    ALL(""),
    SELL("10"),
    BUYING("20");
    
    companion object {
        @JvmStatic
        fun getType(type:String?):DealType {
            // Null or empty input skips the search and yields ALL, and an unknown code such as
            // "30" also ends at ALL.
            if(!type.isNullOrEmpty()) {
                for(status in values()) {
                    if(status.type == type) {
                        return status
                    }
                }
            }
            return ALL
        }
    }
}
