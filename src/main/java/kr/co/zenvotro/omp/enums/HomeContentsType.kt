package kr.co.zenvotro.omp.enums

/**
 * What the home screen shows first: the order status or the business info.
 */
enum class HomeContentsType {
    ORDER_SATUS,
    BUSINESS_INFO;
}
