package kr.co.zenvotro.omp

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.dalronia.openpass.interfacelib.SKCertManager
import com.google.gson.Gson
import com.sendbird.syncmanager.utils.ComUtil
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kr.co.zenvotro.omp.data.model.Stock
import kr.co.zenvotro.omp.enums.NetworkType
import kr.co.zenvotro.omp.extension.toResString
import kr.co.zenvotro.omp.v2.api.did.DidFetchr
import kr.co.zenvotro.omp.v2.util.showAlert
import org.json.JSONObject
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

    // ---- the v1 page calls (WebFragmentBridge, in place of WebV2Fragment's) and what their actions call ----

    private val didCalls = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        super.onCreateView(inflater, container, savedInstanceState).also {
            webView.addJavascriptInterface(WebFragmentBridge(this), AB_TAG)
        }

    /** Step 01 of a MyPass signature: initialises the SDK; next runs once it answers 0. */
    fun initializeMyPass(next: () -> Unit) {
        val context = requireActivity().applicationContext
        val ret = SKCertManager.initMyPass(requireActivity(), LoginActivity.MY_LICENSE, LoginActivity.MY_LAUNCHMODE) { _, resultCode, message ->
            when (resultCode) {
                0 -> next()
                1103, 1110, 1111 -> SKCertManager.showErrorPopup(resultCode)
                else -> Toast.makeText(context, message, Toast.LENGTH_LONG).show()
            }
        }
        if (ret != 0) {
            Toast.makeText(context, "MyPass 초기화 중 오류가 발생하였습니다.($ret)", Toast.LENGTH_SHORT).show()
            if (ret == 1103 || ret == 1110 || ret == 1111) SKCertManager.showErrorPopup(ret)
        }
    }

    /** resultCertify, whose answer also goes to the page (getOpenPassData) before callback. */
    fun resultCertifyDID(opCode: String, signData: String, clntCnfNo: String, callback: (String?, String, String, String, String, String) -> Unit) {
        resultCertify(opCode, signData, clntCnfNo) { rCode, dn, signature, publicKey, name, xpirDate ->
            OpenPassRemoteCallback(this)(rCode, dn, signature, publicKey, name, xpirDate)
            callback(rCode, dn, signature, publicKey, name, xpirDate)
        }
    }

    /** A DID nonce from the server for type: callback gets (didNonce, didSvcPublic, date, seq, type). */
    fun getSkdid(type: String, callback: (String, String, String, String, String) -> Unit) {
        didCall(DidFetchr.getSkdid(type), GetSkdidRefusedCallback, GetSkdidFailedCallback) {
            callback(it.getString("DID_NONCE"), it.getString("DID_SVC_PUBLIC"), it.getString("DATE"), it.getString("SEQ"), it.getString("TYPE"))
        }
    }

    /**
     * Asks the DID wallet app to answer the nonce. Its answer comes back to this screen's onNewIntent
     * (WebMainActivity), which hands pairwiseDID and publicKey through ComUtil.handler to callback.
     */
    fun getIntentData(didNonce: String, didSvcPublic: String, type: String, callback: (String, String) -> Unit) {
        ComUtil.setDidResultListener { pairwiseDID, publicKey -> callback(pairwiseDID ?: "", publicKey ?: "") }
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("didauth://request"))
            .putExtra("didNonce", didNonce)
            .putExtra("didSvcPublic", didSvcPublic)
            .putExtra("type", type)
            .putExtra("callbackPackage", requireContext().packageName)
            .putExtra("callbackActivity", requireActivity().javaClass.name))
    }

    /** What the wallet presented for didNonce: callback gets (name, expiry date). */
    fun getSkDidInfo(didNonce: String, type: String, date: String, seq: String, callback: (String, String) -> Unit) {
        didCall(DidFetchr.getSkDidInfo(didNonce, type, date, seq), GetSkDidInfoRefusedCallback, GetSkDidInfoFailedCallback) {
            callback(it.getString("NAME"), it.getString("XPIR_DATE"))
        }
    }

    /** A refusal shows the server's message, a failed call the network error; each alert's dismiss is its own. */
    private fun didCall(call: Flowable<JSONObject>, onRefused: () -> Unit, onFailed: () -> Unit, onOk: (JSONObject) -> Unit) {
        didCalls.add(call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            if (it.optString("rCode") == NetworkType.SUCCESS.type) onOk(it) else showAlert(requireActivity(), it.optString("rMsg"), onRefused)
        }, { showAlert(requireActivity(), R.string.api_data_error.toResString(), onFailed) }))
    }

    override fun onDestroy() {
        didCalls.clear()
        super.onDestroy()
    }

    /** 100: the stock picked in the stock search; 101: the identity check's values. Both go to the page. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK || data == null) return
        when (requestCode) {
            100 -> (data.getSerializableExtra("stock") as? Stock.ResultMap)?.let { evaluateJavascript("getStockSearchData", Gson().toJson(it)) }
            101 -> evaluateJavascript("getNiceCheckData", JSONObject().apply {
                data.extras?.let { extras -> extras.keySet().forEach { put(it, extras.get(it)?.toString()) } }
            }.toString())
        }
    }
}
