/*
 * Lists three stock screen options: INFO, SELL and BUY.
 */
package kr.co.zenvotro.omp.v2.main

enum class StockScreenOption {
    INFO, SELL, BUY
}
