/*
 * Payload of getCorpChartData; both fields nullable, defaulting to null.
 */
package kr.co.zenvotro.omp.v2.api.corpinfo

data class CorpPriceData(
    var GEN_DT: String? = null,
    var STD_PRICE: Int? = null
)
