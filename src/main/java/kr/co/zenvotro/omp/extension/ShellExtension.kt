/*
 * Thin wrappers over the shared extension helpers: a resource colour, bold or normal weight on the
 * TextView's current typeface, and dp to pixels.
 */
package kr.co.zenvotro.omp.extension

import android.content.Context
import android.graphics.Typeface
import android.widget.TextView

fun toResColor(id: Int): Int = id.toResColor()

fun TextView.toBold(context: Context) {
    setTypeface(Typeface.create(typeface, Typeface.BOLD))
}

fun TextView.toNormal(context: Context) {
    setTypeface(Typeface.create(typeface, Typeface.NORMAL))
}

@JvmName("intDpToPx")
fun Int.dpToPx(): Int = dpToPx(this)
