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
import androidx.fragment.app.createViewModelLazy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kr.co.zenvotro.omp.BaseApplication
import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.data.model.Response
import kr.co.zenvotro.omp.enums.NetworkType
import kr.co.zenvotro.omp.extension.toResString
import kr.co.zenvotro.omp.v2.api.chat.ChatFetchr
import kr.co.zenvotro.omp.v2.api.checkSessionExpired
import kr.co.zenvotro.omp.v2.api.login.LoginFetchr
import kr.co.zenvotro.omp.v2.api.processCommonResponseError
import kr.co.zenvotro.omp.v2.certificate.CertLifeCycleObserver
import kr.co.zenvotro.omp.v2.certificate.viewmodel.CertSignViewModel
import kr.co.zenvotro.omp.v2.util.showAlert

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

    /** Signs for the page's certificate call (what `by viewModels()` stands for, written out). */
    val certSignViewModel: CertSignViewModel by createViewModelLazy(CertSignViewModel::class, ViewModelStoreProducer(FragmentOwnerProducer(this)))

    /** Opens the certificate list for a signature; its callback runs once one is chosen with its password. */
    lateinit var certLifeCycleObserver: CertLifeCycleObserver

    private val disposable = CompositeDisposable()

    companion object {
        fun newInstanceForMain(url: String) = WebV2Fragment().apply {
            arguments = bundleOf(KEY_SERVER_URL to url)
        }

        fun newInstanceForModal(url: String, isSessionNeeded: Boolean, hashMap: HashMap<String, String>?) = WebV2Fragment().apply {
            arguments = bundleOf(KEY_SERVER_URL to url, KEY_IS_SESSION_NEEDED to isSessionNeeded, KEY_WEB_HASHMAP to hashMap)
        }
    }

    override fun onDestroy() {
        disposable.clear()
        super.onDestroy()
    }

    /** Answers the page: runs its function fn with json (an object literal) as the argument. */
    fun evaluateJavascript(fn: String, json: String) {
        webView.evaluateJavascript("$fn($json)", null)
    }

    /**
     * Has the backend check a certificate signature of the logged-in user (cntlCnfNo: the member the
     * page asks for). The callback gets rCode, the certificate's DN, the signature, the public key, the
     * member's name and the certificate's expiry. A refusal shows the server's message.
     */
    fun resultCertify(opCode: String, signData: String, cntlCnfNo: String, callback: (String?, String, String, String, String, String) -> Unit) {
        disposable.add(LoginFetchr.resultCertMyPass(opCode, signData, cntlCnfNo)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (checkSessionExpired(requireActivity(), it.rCode)) return@subscribe
                if (it.rCode == NetworkType.SUCCESS.type) {
                    callback(it.rCode, it.DN ?: "", it.SIGN_DATA ?: "", it.PUBLIC_KEY ?: "", it.NAME ?: "", it.XPIR_DATE ?: "")
                } else {
                    showAlert(requireActivity(), it.rMsg ?: "", ResultCertifyRefusedAction)
                }
            }, {
                showAlert(requireActivity(), R.string.api_data_error.toResString(), ResultCertifyFailedAction)
            }))
    }

    /** Leaves the deal's chat channel on the server, then runs callback; a refusal shows the server's message. */
    fun exitChannel(orderNo: String, channelUrl: String, callback: () -> Unit) {
        chatCall(ChatFetchr.exitChannel(userId(), orderNo, channelUrl, "")) {
            if (it.rCode == NetworkType.SUCCESS.type) callback() else showAlert(requireActivity(), it.rMsg ?: "")
        }
    }

    /** The seller's paper request: the server's message goes to callback; a refusal shows it. */
    fun requestPaperOfSeller(orderNo: String, channelUrl: String, callback: (String?) -> Unit) {
        chatCall(ChatFetchr.requestPaperOfSeller(userId(), orderNo, channelUrl)) {
            if (it.rCode == NetworkType.SUCCESS.type) callback(it.rMsg) else showAlert(requireActivity(), it.rMsg ?: "")
        }
    }

    /** The buyer's paper request: the server's message shows; callback runs when it is confirmed after success. */
    fun requestPaperOfBuyer(orderNo: String, channelUrl: String, callback: () -> Unit) {
        chatCall(ChatFetchr.requestPaperOfBuyer(userId(), orderNo, channelUrl)) {
            showAlert(requireActivity(), it.rMsg ?: "", if (it.rCode == NetworkType.SUCCESS.type) callback else null)
        }
    }

    private fun userId() = BaseApplication.getInstance().localLoginData.userId

    private fun chatCall(call: Flowable<Response>, onResponse: (Response) -> Unit) {
        disposable.add(call
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (!checkSessionExpired(requireActivity(), it.rCode)) onResponse(it)
            }, {
                processCommonResponseError(requireActivity(), it)
            }))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        certLifeCycleObserver = CertLifeCycleObserver(requireActivity().activityResultRegistry, requireActivity())
        lifecycle.addObserver(certLifeCycleObserver)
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
            addJavascriptInterface(WebV2Bridge(this@WebV2Fragment), WebV2Bridge.NAME)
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
