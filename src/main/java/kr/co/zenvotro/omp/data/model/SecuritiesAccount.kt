/*
 * Holds a response made of a result code, a message and a list of stock account entries, and
 * builds its text form by reflection over those fields.
 */
package kr.co.zenvotro.omp.data.model

import java.io.Serializable

import org.apache.commons.lang3.builder.ToStringBuilder

class SecuritiesAccount {
    var rCode: String? = null
    var rMsg: String? = null
    var resultList_stockAccnt: List<AccountData>? = null

    override fun toString(): String{
        // AccountData has no toString of its own, so list entries here print in the default
        // class-name-and-hash form.
        return ToStringBuilder.reflectionToString(this)
    }

    /**
     * Only the entries implement Serializable; the outer response class does not.
     */
    class AccountData : Serializable {
        var ACCOUNT: String? = null
        var SECURITIES_COMPANY: String? = null
        var SECURITIES_COMPANY_NM: String? = null
        var STOCK_NAME: String? = null
        var STOCK_NO: String? = null
        var STOCK_PRI_YN: String? = null
    }
}
