package kr.co.zenvotro.omp.data.model

import java.io.Serializable

import org.apache.commons.lang3.builder.ToStringBuilder

/**
 * Reply of the stock search (OrderViewModel.searchStock). ResultMap is also what the order entry
 * takes (OrderRegistActivity's "stock" extra, a page's ORDER_SUBMIT payload read by Gson).
 */
class Stock {
    var rCode: String? = null
    var rMsg: String? = null
    var datas: ResultList? = null

    override fun toString(): String {
        return ToStringBuilder.reflectionToString(this)
    }

    class ResultList {
        var resultList: List<ResultMap>? = null
    }

    class ResultMap : Serializable {
        var STK_CODE: String? = null
        var STK_NM: String? = null
        var IS_TONGIL: String? = null
        var ENTP_NO: String? = null
        var TRSF_ABLE_QTY: String? = null // 양도 가능 수량 (매도 상한)
        var FAV_CORP_NO: String? = null // 관심종목이면 값이 있음
    }
}
