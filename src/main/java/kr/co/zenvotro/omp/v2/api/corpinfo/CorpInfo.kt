package kr.co.zenvotro.omp.v2.api.corpinfo

/**
 * Every field is nullable and defaults to null, so a response may leave any of them out. The Y/N
 * flags are kept as strings.
 */
data class CorpInfo(
    var STK_CODE        : String?   = null // quote code.
    , var STK_NM        : String?   = null // quote name.
    , var STOCK_TP_CODE_NM : String? = null // quote market
    , var STD_PRICE     : Int?      = null // quote price.
    , var INC_PRICE     : Int?      = null // quote price change.
    , var INC_RATE      : Int?      = null // quote price change rate.
    , var MAEDOMIN      : Int?      = null
    , var MAESUMAX      : Int?      = null
    , var GEN_DT        : String?   = null // update date time.
    , var IS_TONGIL     : String?   = null // 개장/정규장 여부. 개장 : Y, 중장 : N
    , var BQ_YN         : String?   = null // 시한 종목여부, Y : 시한종목
    , var FAV_CORP_YN   : String?   = null // Y : 즐겨찾기한 기업
)
