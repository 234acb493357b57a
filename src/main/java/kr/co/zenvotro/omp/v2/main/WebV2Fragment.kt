package kr.co.zenvotro.omp.v2.main

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

/**
 * These keys are private to this file, so other files cannot use them.
 */
private const val KEY_SERVER_URL = "server.url"
private const val KEY_WEB_HASHMAP = "web.hashmap"
private const val KEY_IS_SESSION_NEEDED = "is.session.needed"

/**
 * A WebView showing a server page. The page gets its values as query parameters: the session values
 * (when it needs a session and the user is logged in) and the fragment's hash data.
 */
open class WebV2Fragment : Fragment() {
    lateinit var webView: WebView

    /** Loaded whenever the view is (re)created, e.g. when the fragment comes back from the MORE tab. */
    var urlToBeLoaded: String = ""

    private var isSessionNeeded = true
    @set:JvmName("replaceWebHashData") protected var webHashData: HashMap<String, String>? = null
    private var argumentsApplied = false

    companion object {
        fun newInstanceForMain(url: String) = WebV2Fragment().apply {
            arguments = bundleOf(KEY_SERVER_URL to url)
        }

        fun newInstanceForModal(url: String, isSessionNeeded: Boolean, hashMap: HashMap<String, String>?) = WebV2Fragment().apply {
            arguments = bundleOf(KEY_SERVER_URL to url, KEY_IS_SESSION_NEEDED to isSessionNeeded, KEY_WEB_HASHMAP to hashMap)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment that comes back into a container keeps what was set on it since.
        if (argumentsApplied) {
            return
        }
        argumentsApplied = true
        arguments?.let {
            urlToBeLoaded = it.getString(KEY_SERVER_URL, "")
            isSessionNeeded = it.getBoolean(KEY_IS_SESSION_NEEDED, true)
            @Suppress("UNCHECKED_CAST")
            webHashData = it.getSerializable(KEY_WEB_HASHMAP) as HashMap<String, String>?
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        webView = WebView(requireContext()).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            webViewClient = WebViewClient()
        }
        if (urlToBeLoaded.isNotEmpty()) {
            loadUrl(urlToBeLoaded)
        }
        return webView
    }

    fun loadUrl(url: String) {
        urlToBeLoaded = url
        if (::webView.isInitialized) {
            webView.loadUrl(withPageValues(url))
        }
    }

    fun reloadCurrentUrl() {
        loadUrl(urlToBeLoaded)
    }

    fun clearHistory() {
        if (::webView.isInitialized) {
            webView.clearHistory()
        }
    }

    fun setWebHashData(hashMap: HashMap<String, String>?) {
        webHashData = hashMap
    }

    fun clearWebView() {
        urlToBeLoaded = ""
        webHashData = null
        if (::webView.isInitialized) {
            webView.loadUrl("about:blank")
            webView.clearHistory()
        }
    }

    private fun withPageValues(url: String): String {
        val values = LinkedHashMap<String, String>()
        if (isSessionNeeded && AppState.isLoggedIn) {
            values.putAll(AppState.webSessionInfo)
        }
        webHashData?.let { values.putAll(it) }
        return Uri.parse(url).buildUpon().apply {
            values.forEach { (key, value) -> appendQueryParameter(key, value) }
        }.build().toString()
    }
}
