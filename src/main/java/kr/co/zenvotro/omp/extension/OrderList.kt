package kr.co.zenvotro.omp.extension

import android.widget.TextView
import kr.co.zenvotro.omp.BaseApplication
import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.enums.DealType

/**
 * True when the customer number is the logged-in user's.
 */
fun String?.isMe(): Boolean = !isNullOrEmpty() && this == BaseApplication.getInstance().localLoginData.userId

/**
 * The label of a DEAL_TP code: 10 sell, 20 buy, "" otherwise.
 */
fun String?.toDealType(): String = when (DealType.getType(this)) {
    DealType.SELL -> R.string.deal_type_sell.toResString()
    DealType.BUYING -> R.string.deal_type_buy.toResString()
    else -> ""
}

fun String?.toDealTypeBackground(textView: TextView) {
    textView.setBackgroundResource(when (DealType.getType(this)) {
        DealType.SELL -> R.drawable.rectangle_white_707fc6
        DealType.BUYING -> R.drawable.rectangle_white_ef508b
        else -> 0
    })
}
