package kr.co.zenvotro.omp.v2.main

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import kr.co.zenvotro.omp.BaseApplication
import kr.co.zenvotro.omp.enums.DealType
import kr.co.zenvotro.omp.extension.toGetJsonString
import kr.co.zenvotro.omp.v2.certificate.CertificateManager
import kr.co.zenvotro.omp.v2.login.LoginV2Activity
import kr.co.zenvotro.omp.v2.url.ScreenUrl
import kr.co.zenvotro.omp.view.DownloadManager
import org.json.JSONObject

/**
 * The page calls of a WebV2Fragment's pages, added to its WebView as "AndroidBridge". Each method
 * reads the page's JSON on the bridge thread (a required key that is missing throws JSONException back
 * to the page's script, and nothing runs), then runs its action on the UI thread.
 *
 * Page calls (the v1 bridge of WebFragment takes the same names: a call is named after its action,
 * for v1 the Runnable/Task class without that suffix, and takes the keys the v1 actions read;
 * "?" marks a key that may be left out):
 * - openAppScheme({APPSCHEME}): "LOGIN" opens the login screen; other values do nothing here
 * - openStockScreen({STK_CODE, ENTP_NO?, DEAL_TP?}): DEAL_TP as DealType, "10" sell, "20" buy, else
 *   the stock's info page; the main screen's overlay, elsewhere StockScreenActivity
 * - openTradeScreen({STK_CODE, DEAL_TP?}): "20" buy, else sell; overlay or TradeScreenActivity
 * - switchTabTo({TAB, URL?, PARAM?}): a main tab by MainTabBarItem name (main screen only)
 * - channelsLeave({ORDER_NO, CHANNEL_URL}): leaves the deal's chat channel, then the chat list
 * - confirmReqMaedo({ORDER_NO, CHANNEL_URL}), confirmReqMaeSU(…): the seller's / buyer's paper request
 * - fileDownload({file_path, org_file_name, sys_file_name}), excelDownload(): download, then a viewer
 * - ksSignRemote({CLNT_CNF_NO}): certificate signature, answered by getOpenPassData({DN, PUBLIC_KEY,
 *   NAME, XPIR_DATE, SIGN_DATA}); with no certificate on the device, the certificate import
 */
class WebV2Bridge(private val fragment: WebV2Fragment) {

    companion object {
        const val NAME = "AndroidBridge"

        /** opCode of the remote signature (the composite "$dn=…$data=…$r=…" form). */
        private const val OP_CODE_REMOTE = "4"
    }

    private val handler = Handler(Looper.getMainLooper())

    private fun onUi(action: () -> Unit) {
        handler.post { action() }
    }

    @JavascriptInterface
    fun openAppScheme(json: String) {
        val scheme = JSONObject(json).getString("APPSCHEME")
        onUi {
            if (scheme == "LOGIN") {
                // Pages outside the main screen have no startLogin of their own.
                if (fragment.requireActivity() is MainV2Activity) OpenAppSchemeLoginAction(fragment)()
                else fragment.startActivity(LoginV2Activity.newIntent(fragment.requireActivity()))
            }
        }
    }

    @JavascriptInterface
    fun openStockScreen(json: String) {
        val job = JSONObject(json)
        val stkCode = job.getString("STK_CODE")
        val entpNo = job.toGetJsonString("ENTP_NO")
        val option = when (DealType.getType(job.toGetJsonString("DEAL_TP"))) {
            DealType.SELL -> StockScreenOption.SELL
            DealType.BUYING -> StockScreenOption.BUY
            DealType.ALL -> StockScreenOption.INFO
        }
        onUi {
            val host = fragment.requireActivity()
            if (host is MainV2Activity) {
                host.openStockScreen(option, stkCode, entpNo)
            } else {
                val url = when (option) {
                    StockScreenOption.INFO -> ScreenUrl.StockDetailInfoTotal.url
                    StockScreenOption.SELL -> ScreenUrl.StockDetailInfoSell.url
                    StockScreenOption.BUY -> ScreenUrl.StockDetailInfoBuy.url
                }
                host.startActivity(StockScreenActivity.newIntent(host, url, stkCode, entpNo))
            }
        }
    }

    @JavascriptInterface
    fun openTradeScreen(json: String) {
        val job = JSONObject(json)
        val stkCode = job.getString("STK_CODE")
        val buy = DealType.getType(job.toGetJsonString("DEAL_TP")) == DealType.BUYING
        onUi {
            val host = fragment.requireActivity()
            if (host is MainV2Activity) {
                host.openTradeScreen(if (buy) StockScreenOption.BUY else StockScreenOption.SELL, stkCode)
            } else {
                val url = if (buy) ScreenUrl.TradeBuy.url else ScreenUrl.TradeSell.url
                host.startActivity(TradeScreenActivity.newIntent(host, url, stkCode))
            }
        }
    }

    @JavascriptInterface
    fun switchTabTo(json: String) {
        val job = JSONObject(json)
        val tab = MainTabBarItem.valueOf(job.getString("TAB"))
        val url = job.toGetJsonString("URL")
        val param = job.toGetJsonString("PARAM").ifEmpty { null }
        onUi {
            (fragment.requireActivity() as? MainV2Activity)?.switchTabTo(tab, url, param)
        }
    }

    @JavascriptInterface
    fun channelsLeave(json: String) {
        val job = JSONObject(json)
        onUi {
            fragment.exitChannel(job.toGetJsonString("ORDER_NO"), job.toGetJsonString("CHANNEL_URL"), ChannelsLeaveAction(fragment))
        }
    }

    @JavascriptInterface
    fun confirmReqMaedo(json: String) {
        val job = JSONObject(json)
        onUi {
            fragment.requestPaperOfSeller(job.toGetJsonString("ORDER_NO"), job.toGetJsonString("CHANNEL_URL"), ConfirmReqMaedoAction(fragment))
        }
    }

    @JavascriptInterface
    fun confirmReqMaeSU(json: String) {
        val job = JSONObject(json)
        onUi {
            fragment.requestPaperOfBuyer(job.toGetJsonString("ORDER_NO"), job.toGetJsonString("CHANNEL_URL"), ConfirmReqMaeSUAction)
        }
    }

    @JavascriptInterface
    fun fileDownload(json: String) {
        val job = JSONObject(json)
        val filePath = job.getString("file_path")
        val orgFileName = job.getString("org_file_name")
        val sysFileName = job.getString("sys_file_name")
        onUi {
            val login = BaseApplication.getInstance().localLoginData
            DownloadManager().download(filePath, orgFileName, sysFileName, login.userId, login.serverToken, FileDownloadFileOpener(fragment))
        }
    }

    @JavascriptInterface
    fun excelDownload() {
        onUi {
            val login = BaseApplication.getInstance().localLoginData
            DownloadManager().downloadExcel(login.userId, login.serverToken, ExcelDownloadFileOpener(fragment))
        }
    }

    @JavascriptInterface
    fun ksSignRemote(json: String) {
        val cntlCnfNo = JSONObject(json).getString("CLNT_CNF_NO")
        onUi {
            if (CertificateManager.getInstance(fragment.requireContext()).getCount() == 0) {
                KSSignRemoteAction(fragment)()
            } else {
                fragment.certLifeCycleObserver.requestSign(KSSignRemoteSignAction(fragment, OP_CODE_REMOTE, cntlCnfNo))
            }
        }
    }
}
