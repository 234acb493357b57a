package kr.co.zenvotro.omp.data.model

import org.apache.commons.lang3.builder.ToStringBuilder

/**
 * Reply of the escrow (settlement) inquiry (ChatViewModel.getEscrow). Amounts come as digit strings.
 */
class Escrow {
    var rCode: String? = null
    var rMsg: String? = null
    var resultMap: ResultMap? = null

    override fun toString(): String {
        return ToStringBuilder.reflectionToString(this)
    }

    class ResultMap {
        var POP_TITLE: String? = null
        var TRD_AMT: String? = null // 거래금액
        var TKOV_SYS_UTLFEE_RT: String? = null // 플랫폼 이용료
        var IS_SAME_SEC: String? = null // 매도·매수 증권사가 같으면 Y
        var TRSF_BNK_AMT: String? = null // 매도: 입금액
        var TRSF_SECURITIES_FEE_AMT: String? = null // 매도: 수수료
        var DEPOSIT_AMT: String? = null // 매수: 출금액
        var TKOV_SECURITIES_FEE_AMT: String? = null // 매수: 수수료
        var TKOV_ESCRO_SMSN_AMT: String? = null // 매수: 에스크로 수수료
        var VR_BNK_CODE_NM: String? = null // 가상계좌 은행
        var VR_ACCNT_NO: String? = null // 가상계좌 번호
        var DEPOSIT_CLOSE_DT: String? = null // 입금 마감일 yyyyMMdd
    }
}
