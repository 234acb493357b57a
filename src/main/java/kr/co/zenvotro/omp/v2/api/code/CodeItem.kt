package kr.co.zenvotro.omp.v2.api.code

/**
 * One row of a system meta code table (/api/getSysMetaMgmtList).
 */
data class CodeItem(
    var META_CODE: String? = null, // 메타 코드
    var CODE: String? = null, // 코드
    var CODE_NM: String? = null // 코드명
)
