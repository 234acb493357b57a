package kr.co.zenvotro.omp.extension

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Html
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import kr.co.zenvotro.omp.BaseApplication
import org.json.JSONObject

fun View.toVisible() {
    visibility = View.VISIBLE
}

fun View.toGone() {
    visibility = View.GONE
}

fun View.toInvisible() {
    visibility = View.INVISIBLE
}

fun View.isVisible(): Boolean = visibility == View.VISIBLE

/**
 * The activity the fragment is attached to.
 */
fun Fragment.getLifecycleActivity(): FragmentActivity? = activity

fun View.hideKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(windowToken, 0)
}

/**
 * Resources are read through the application, so these work where no Context is at hand.
 */
fun Int.toResString(): String = BaseApplication.getAppContext().getString(this)

@JvmName("resString")
fun toResString(id: Int): String = id.toResString()

fun Int.toResColor(): Int = ContextCompat.getColor(BaseApplication.getAppContext(), this)

fun Int.toDrawable(): Drawable = ContextCompat.getDrawable(BaseApplication.getAppContext(), this)!!

fun TextView.toTextfromHtml(html: String) {
    text = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
}

fun TextView.setDrawLeftResource(id: Int) {
    setCompoundDrawablesWithIntrinsicBounds(id, 0, 0, 0)
}

/**
 * The part of an e-mail address after '@' ("a@b.com" gives "b.com"); the whole string if it has none.
 */
val String.emailtoDomain: String
    get() = substringAfter('@')

@JvmName("emailDomain")
fun String.getEmailtoDomain(): String = emailtoDomain

/**
 * The value under key as a string; "" when the key is missing or null, where getString would throw.
 */
fun JSONObject.toGetJsonString(key: String): String = if (isNull(key)) "" else getString(key)
