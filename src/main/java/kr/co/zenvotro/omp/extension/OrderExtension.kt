package kr.co.zenvotro.omp.extension

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Html
import android.util.TypedValue
import android.widget.TextView
import kr.co.zenvotro.omp.BaseApplication
import java.text.DecimalFormat

/**
 * "Y" (any case) is yes; null, empty and anything else are no.
 */
fun isY(value: String?): Boolean = "Y".equals(value, ignoreCase = true)

@JvmName("isYes")
fun String?.isY(): Boolean = isY(this)

fun TextView.setAppearance(context: Context, style: Int) {
    setTextAppearance(style)
}

fun Int.toResStyle(textView: TextView) {
    textView.setAppearance(BaseApplication.getAppContext(), this)
}

@JvmName("resStyle")
fun toResStyle(id: Int, textView: TextView) = id.toResStyle(textView)

fun toDrawable(id: Int): Drawable = id.toDrawable()

fun dpToPx(dp: Int): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), BaseApplication.getAppContext().resources.displayMetrics).toInt()

/**
 * Thousands separators, no decimals: 1234567 gives "1,234,567".
 */
fun Number.toStringNumberFormat(): String = DecimalFormat("#,##0").format(this)

fun Float.toNumberFormat(): String = toStringNumberFormat()

/**
 * "20240131" gives "2024.01.31"; anything not eight digits is shown as it is ("" for null).
 */
fun String?.toYYYYMMDD(): String {
    val s = this ?: return ""
    return if (s.length == 8 && s.all { it.isDigit() }) "${s.substring(0, 4)}.${s.substring(4, 6)}.${s.substring(6)}" else s
}

/**
 * The format string's %s / %d are filled with args before the HTML is read.
 */
fun TextView.toTextfromHtml(format: String, vararg args: Any?) {
    toTextfromHtml(String.format(format, *args))
}
