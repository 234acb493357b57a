package kr.co.zenvotro.omp.enums

// 매입계좌, 매도계좌 입력 페이지 - currentFunc 종류
enum class CurrentFuncType(val type: Int) {
    NONE(0),                    //아무것도 아닐 때
    SAVE_NEGOTIATION(1),        //계좌 정보 저장
    ACCEPT_NEGOTIATION(2);      //최종 조건, 약정 보내기

    companion object {
        @JvmStatic
        fun getType(type: Int?): CurrentFuncType {
            for (status in values()) {
                if (type != null) {
                    if (status.type == type) {
                        return status
                    }
                }
            }
            // Null or unmatched codes, such as 3, map to NONE, so an unknown code looks the same
            // as 0.
            return NONE
        }
    }
}
