package kr.co.zenvotro.omp.data.model

import java.io.Serializable

/**
 * A row of the contract (conclusion) tab of the order list.
 */
class OrderContract {

    class OrderContractItem : Serializable {
        var ORDER_NO: String? = null
        var CORP_HANGL_NM: String? = null
        var STOCK_TP_CODE_NM: String? = null
        var PUBLIC_YN: String? = null
        var DEAL_QTY: Long? = null
        var DEAL_UPRC: Long? = null
        var IS_TONGIL: String? = null
        var DEAL_TP: String? = null
        var PBLS_CLNT_NO: String? = null
        var NEGO_SETT_STAT_CODE: String? = null
    }
}
