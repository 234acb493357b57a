package kr.co.zenvotro.omp

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import kr.co.zenvotro.omp.base.BaseActivity
import org.json.JSONObject

/**
 * The page calls of WebFragment's pages (the v1 screens), added to its WebView as "AndroidBridge" in
 * place of WebV2Fragment's. Each method hands the page's JSON to the tree's action for it and runs the
 * action on the UI thread; the action reads the JSON there. The answers go back through
 * WebFragment.evaluateJavascript(fn, json).
 *
 * Page calls: the calls with a v2 twin keep WebV2Bridge's names; the others are named after their
 * action, less its Runnable/Task/Callback/Handler/Action suffix ("?" marks a key that may be left out):
 * - openAppScheme({APPSCHEME, ...}): each APPSCHEME value's screen (OpenAppSchemeRunnable); NICE_CHECK's
 *   identity check answers getNiceCheckData(its result values)
 * - openChatModalChannel({CHANNEL_URL, CHANNEL_TITLE, ORDER_NO, LOGIN_ID, IS_TONGIL}), openChatModalChannelList({LOGIN_ID})
 * - channelsLeave({ORDER_NO, CHANNEL_URL}), confirmReqMaedo(…), confirmReqMaeSU(…)
 * - fileDownload({file_path, org_file_name, sys_file_name}), excelDownload()
 * - openNltdAllSearch(): the stock search, answered by getStockSearchData({STK_CODE, STK_NM, ...})
 * - openPassRemote({CLNT_CNF_NO}), openPassRemoteL({}), didRemote({CLNT_CNF_NO}): MyPass signature,
 *   answered by getOpenPassData({DN, PUBLIC_KEY, NAME, XPIR_DATE})
 * - didRemoteJ(), didRemoteL(): DID wallet, answered by getOpenPassData({DN, PUBLIC_KEY, NAME[, XPIR_DATE]})
 * - openKeyPad(): the secure number pad, answered by fnGetKeyPad({CERTI_DATA, PAD_COUNT})
 * - myAccntMngTab({TAB?}), tabMove({TAB}), startCleanLogin()
 */
class WebFragmentBridge(private val fragment: WebFragment) {
    private val handler = Handler(Looper.getMainLooper())

    private fun onUi(action: Runnable) {
        handler.post(action)
    }

    private fun tab(json: String) = JSONObject(json).optInt("TAB")

    @JavascriptInterface
    fun openAppScheme(json: String) = onUi(OpenAppSchemeRunnable(json, fragment))

    @JavascriptInterface
    fun openChatModalChannel(json: String) = onUi(OpenChatModalChannelRunnable(json, fragment))

    @JavascriptInterface
    fun openChatModalChannelList(json: String) = onUi(OpenChatModalChannelListRunnable(json, fragment))

    @JavascriptInterface
    fun channelsLeave(json: String) = onUi(ChannelsLeaveRunnable(json, fragment))

    @JavascriptInterface
    fun confirmReqMaedo(json: String) = onUi(ConfirmReqMaedoRunnable(json, fragment))

    @JavascriptInterface
    fun confirmReqMaeSU(json: String) = onUi(ConfirmReqMaeSURunnable(json, fragment))

    @JavascriptInterface
    fun fileDownload(json: String) = onUi(FileDownloadRunnable(json, fragment))

    @JavascriptInterface
    fun excelDownload() = onUi(ExcelDownloadRunnable(fragment))

    @JavascriptInterface
    fun openNltdAllSearch() = onUi(OpenNltdAllSearchRunnable(fragment))

    @JavascriptInterface
    fun openPassRemote(json: String) = onUi(OpenPassRemoteTask(json, fragment))

    @JavascriptInterface
    fun openPassRemoteL(json: String) = onUi(OpenPassRemoteLTask(json, fragment))

    @JavascriptInterface
    fun didRemote(json: String) = onUi(DidRemoteTask(json, fragment))

    @JavascriptInterface
    fun didRemoteJ() = onUi(DidRemoteJTask(fragment))

    @JavascriptInterface
    fun didRemoteL() = onUi(DidRemoteLTask(fragment))

    @JavascriptInterface
    fun openKeyPad() = onUi { (fragment.lifecycleActivity as? BaseActivity)?.showKbKeyPad(null, OpenKeyPadCallback(fragment)) }

    @JavascriptInterface
    fun myAccntMngTab(json: String) = onUi { MyAccntMngTabCallback(fragment)(tab(json)) }

    @JavascriptInterface
    fun tabMove(json: String) = onUi { TabMoveHandler(fragment)(tab(json)) }

    @JavascriptInterface
    fun startCleanLogin() = onUi { StartCleanLoginAction(fragment)() }
}
