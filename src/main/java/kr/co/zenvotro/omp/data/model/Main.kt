package kr.co.zenvotro.omp.data.model

import java.io.Serializable

import org.apache.commons.lang3.builder.ToStringBuilder

/**
 * Reply of the main summary (ChatFetchr.searchMain): the negotiations waiting for the user's
 * answer and the user's contracts, as the main header pagers show them.
 */
class Main {

    var rCode: String? = null
    var rMsg: String? = null
    var resultList_nego: List<Nego>? = null
    var resultList_contract: List<NegoContract>? = null

    override fun toString(): String {
        return ToStringBuilder.reflectionToString(this)
    }

    class Nego : Serializable {
        var CORP_HANGL_NM: String? = null
        var STOCK_TP_CODE_NM: String? = null
        var SEC_KIND_DTL_TP_CODE: String? = null // 02 상환, 03 전환
        var DEAL_QTY: String? = null
        var DEAL_UPRC: String? = null
        var NEGO_REQST_CLNT_NM: String? = null
    }

    class NegoContract : Serializable {
        var STK_NM: String? = null
        var STOCK_TP_CODE_NM: String? = null
        var SEC_KIND_DTL_TP_CODE: String? = null
        var DEAL_QTY: String? = null
        var DEAL_UPRC: String? = null
        var NEGO_REQST_CLNT_NM: String? = null
        var PUBLIC_YN: String? = null
        var NEGO_SETT_STAT_CODE: String? = null // 204, 206 체결
    }
}
