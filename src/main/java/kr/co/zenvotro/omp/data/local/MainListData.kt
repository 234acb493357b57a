package kr.co.zenvotro.omp.data.local

/**
 * One row of the main list: a negotiation or a contract of the main summary.
 */
class MainListData {
    var item: Any? = null
}
