package kr.co.zenvotro.omp.enums

// 주문 목록 탭: 주문현황, 체결현황
enum class OrderListTab {
    ORDER_STATUS,
    CONCLUSION_STATUS
}
