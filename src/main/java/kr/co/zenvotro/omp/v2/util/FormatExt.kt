/*
 * Kotlin extensions and Java-callable wrappers that format numbers through DecimalFormat with
 * grouping or two decimals, using the default locale's symbols and returning "" when formatting or
 * parsing fails.
 */
package kr.co.zenvotro.omp.v2.util

import java.text.DecimalFormat

fun Float.roundOff(): String { val df = DecimalFormat("#,###.##"); return df.format(this) }

fun Int.decimalFormat(): String { return try { val df = DecimalFormat("#,###"); df.format(this) } catch (e: Exception) { "" } }

@JvmName("decimalFormatOf")
fun decimalFormat(value: Int) = value.decimalFormat()
@JvmName("rateFormatOf")
fun rateFormat(value: Int) = value.rateFormat()

/**
 * Treats the Int as hundredths, so 1234 becomes "12.34" and 1250 becomes "12.5", because # digits
 * drop trailing zeros.
 */
fun Int.rateFormat(): String { return try { val df = DecimalFormat("##.##"); df.format(this / 100.0) } catch (e: Exception) { "" } }

fun String.decimalFormat(): String { return try { val num = Integer.parseInt(this); val df = DecimalFormat("#,###"); df.format(num) } catch (e: Exception) { "" } }
