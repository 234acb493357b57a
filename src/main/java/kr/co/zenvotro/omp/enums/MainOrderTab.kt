/*
 * Declares two constants; ORDER_STATUS has ordinal 0.
 */
package kr.co.zenvotro.omp.enums

enum class MainOrderTab {
    ORDER_STATUS,
    CONCLUSION_STATUS;
}
