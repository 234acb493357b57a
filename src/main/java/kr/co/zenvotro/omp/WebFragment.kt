package kr.co.zenvotro.omp

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import kr.co.zenvotro.omp.v2.main.WebV2Fragment

private const val AB_TAG = "AndroidBridge"

/**
 * The v1 screens' web page: WebV2Fragment (server page with the session values and the hash data as
 * query parameters) built from the arguments "url" (the page) and "webHashMap" (HashMap<String, String>).
 */
class WebFragment : WebV2Fragment() {

    private var v1ArgumentsApplied = false

    val lifecycleActivity: FragmentActivity?
        get() = activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (v1ArgumentsApplied) return
        v1ArgumentsApplied = true
        arguments?.let {
            urlToBeLoaded = it.getString("url", "")
            @Suppress("UNCHECKED_CAST")
            setWebHashData(it.getSerializable("webHashMap") as HashMap<String, String>?)
        }
    }

    /** Adds one value to what the next page load sends. */
    fun addWebHashData(key: String, value: String) {
        setWebHashData((webHashData ?: HashMap()).apply { put(key, value) })
    }

    /** The search text the next page load sends (SRCH_VAL). */
    fun setSearchContents(contents: String) {
        addWebHashData("SRCH_VAL", contents)
    }
}
