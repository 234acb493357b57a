package kr.co.zenvotro.omp.enums

/**
 * Tabs of the my page; the ordinal is the tab index.
 */
enum class MyPageTabType {
    ALARM,
    SECURITIES_ACCOUNT_MANAGEMENT;
}
