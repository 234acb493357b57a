package kr.co.zenvotro.omp.v2.main

/**
 * Same key strings as the private copies in TradeScreenActivity.
 */
private const val KEY_INTENT_URL = "key.intent.url"
private const val KEY_INTENT_ENTP_NO = "key.intent.entp.no"
private const val KEY_INTENT_STOCK_CODE = "key.intent.stock.code"
