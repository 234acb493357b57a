/*
 * Holds an order-contract detail response: a result code and message plus a nested ResultMap whose
 * single result item carries the contract fields. Every property is nullable and starts as null,
 * so callers must null-check each level (datas, then result, then the field). Only
 * OrderContractDetailItem is Serializable.
 */
package kr.co.zenvotro.omp.data.model

import java.io.Serializable

import org.apache.commons.lang3.builder.ToStringBuilder

class OrderContractDetail {

    /* Member Variable */
    var rCode: String? = null
    var rMsg: String? = null
    /**
     * The item is reached as datas?.result; both steps can be null.
     */
    var datas: ResultMap? = null

    /* Inner Class */
    class ResultMap {
        var result: OrderContractDetailItem? = null
    }
    class OrderContractDetailItem: Serializable {

        var DEAL_DATE: String? = null
        var toDate: String? = null
        var fromDate: String? = null
        /**
         * Nullable Ints, so an absent limit stays null rather than becoming 0.
         */
        var startLimit: Int? = null
        var endLimit: Int? = null
        var negoSettStat: String? = null
        var NEGO_REQST_CLNT_NO: String? = null
        var MAESU: String? = null
        var searchValue: String? = null
        var MAEDO: String? = null
        var PUBLIC_YN: String? = null
        var CLNT_NO: String? = null
        var CHG_ID: String? = null
        var REG_ID: String? = null
        var LOGIN_ID: String? = null
        var STK_CODE: String? = null
        var CHG_DTTM_FORM: String? = null
        var DEAL_UPRC: Long? = null
        var CVNT_DATE: String? = null
        var REG_DTTM: String? = null
        var CVNT_DEAL_DATE: String? = null
        var MAEDO_NM: String? = null
        var FROM_DATE: String? = null
        var TO_DATE: String? = null
        var MAESU_NM: String? = null
        var DEAL_TP: String? = null
        var STK_NM: String? = null
        var SECRET_CRERTI_YN: String? = null
        var CORP_HANGL_NM: String? = null
        var NEGO_OBJ_CLNT_NO: String? = null
        var DEAL_QTY: Int? = null
        var CHANNEL_URL: String? = null
        var IS_TONGIL: String? = null
        var NEGO_SETT_STAT_CODE: String? = null
        var ORDER_NO: String? = null
        var NEGO_SETT_STAT: String? = null
        var STOCK_TP_CODE_NM: String? = null
        var SEC_KIND_DTL_TP_CODE: String? = null

        // 페이징 처리
        var ROWNUM: String? = null
        var pageNo: String? = null
        var TOTAL_COUNT: String? = null

    }

    override fun toString(): String {
        // Reflection lists only this object's fields; datas prints through ResultMap's default
        // toString, which is not overridden.
        return ToStringBuilder.reflectionToString(this)
    }
}
