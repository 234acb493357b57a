/*
 * Turns a JSON message from the web layer into a native screen change, and chooses the branch by
 * the message's APPSCHEME string. run() parses arg once, reads the extra keys that the chosen
 * branch needs, and hands them to ActivityUtil, ViewUtils or the hosting WebFragment. The fragment
 * supplies the activity that screens start from and also receives identity results. Unknown
 * schemes reach an empty branch and change nothing. run() calls requireActivity() and
 * lifecycleActivity, so it must execute while the fragment is attached; "LOGIN" alone uses a safe
 * call and does nothing when lifecycleActivity is null.
 */
package kr.co.zenvotro.omp

import com.google.gson.Gson
import org.json.JSONObject
import kr.co.zenvotro.omp.constants.Constants
import kr.co.zenvotro.omp.data.model.Stock
import kr.co.zenvotro.omp.enums.CustomerTabType
import kr.co.zenvotro.omp.enums.DealType
import kr.co.zenvotro.omp.extension.toResString
import kr.co.zenvotro.omp.util.ActivityUtil
import kr.co.zenvotro.omp.util.KosSharedPreferences
import kr.co.zenvotro.omp.view.ViewUtils

/**
 * 웹에서 전달된 JSON의 APPSCHEME 값에 따라 앱 화면 이동을 처리하는 class
 */
class OpenAppSchemeRunnable(
    private val arg: String,
    private val webFragment: WebFragment
) : Runnable {

    override fun run() {
        // A malformed arg throws JSONException here, before any screen changes, and run() does not
        // catch it.
        val json = JSONObject(arg)

        // getString throws if APPSCHEME is absent, so every message must carry it, and each branch
        // needs an exact string match.
        when (json.getString("APPSCHEME")) {
            "TRADE_LIST" -> {
                // isNull is true both for a missing key and for an explicit JSON null, so either
                // case gives an empty name instead of an exception.
                val stockName = if (json.isNull("STK_NM")) "" else json.getString("STK_NM")
                val stockCode = if (json.isNull("STK_CODE")) "" else json.getString("STK_CODE")
                // DEAL_TP is required because getString throws without it. Its value is compared
                // with each DealType's type string, and any other value opens the combined list.
                when (json.getString("DEAL_TP")) {
                    // 매도리스트
                    DealType.SELL.type -> {
                        ActivityUtil.startOrderListActivity(
                            webFragment.requireActivity(),
                            dealType = DealType.SELL,
                            stockName = stockName,
                            stockCode = stockCode
                        )
                    }
                    // 매수리스트
                    DealType.BUYING.type -> {
                        ActivityUtil.startOrderListActivity(
                            webFragment.requireActivity(),
                            dealType = DealType.BUYING,
                            stockName = stockName,
                            stockCode = stockCode
                        )
                    }
                    // 전체 리스트
                    else -> {
                        // No dealType is passed here, so startOrderListActivity uses whatever
                        // default it declares for that parameter.
                        ActivityUtil.startOrderListActivity(
                            webFragment.requireActivity(),
                            stockName = stockName,
                            stockCode = stockCode)
                    }
                }
            }
            "NEWS_LIST" -> ActivityUtil.startDrawerType(
                webFragment.requireActivity(),
                R.string.drawer_contents_news.toResString(),
                TabMoveHandler(webFragment))
            "NICE_CHECK" -> ActivityUtil.startIdentityActivityResult(webFragment.requireActivity(), webFragment, 101)
            "MAIN" -> ActivityUtil.startClearHomeActivity(webFragment.lifecycleActivity!!)
            "LOGIN" -> webFragment.lifecycleActivity?.finish()
            "LOGIN_TOKEN" -> {
                // The !! throws if lifecycleActivity is null. The move to the login screen is left
                // to StartCleanLoginAction, which is handed to the dialog, and is not done here.
                ViewUtils.alertDialog(webFragment.lifecycleActivity!!,
                    "세션이 만료되었습니다.\n로그인 페이지로 이동합니다.",
                    StartCleanLoginAction(webFragment)
                )
            }
            "CLMT_CNTR" -> when {
                // The || short-circuits, so getInt runs only when SEQNO is present and not null. A
                // missing SEQNO or a value of 0 or below opens the notice tab with no detail map,
                // while SEQNO 15 takes the else branch.
                json.isNull("SEQNO") || json.getInt("SEQNO") <= 0 -> {
                    // Passes null as the extra map and an empty lambda as the last argument.
                    ActivityUtil.startCustomerCenterActivity(webFragment.requireActivity(), CustomerTabType.GONGJI.ordinal, null
                    ) {}
                }
                else -> {
                    // For example, SEQNO 15 becomes the map {"SEQNO": "15"}, because the value is
                    // read again with getInt and stored as a string;
                    // AppSchemeNoticeDetailTabIgnore replaces the empty lambda.
                    ActivityUtil.startCustomerCenterActivity(webFragment.requireActivity(), CustomerTabType.GONGJI.ordinal, HashMap<String, String>().apply {
                        put("SEQNO", json.getInt("SEQNO").toString())
                    },
                        AppSchemeNoticeDetailTabIgnore
                    )
                }
            }
            "QA_LIST" -> {
                when {
                    // Follows the same rule as the notice branch, keyed on INVST_INQ_SEQNO on the
                    // one-to-one tab. Each sub-branch passes its own object as the last argument.
                    json.isNull("INVST_INQ_SEQNO") || json.getInt("INVST_INQ_SEQNO") <= 0 -> {
                        ActivityUtil.startCustomerCenterActivity(webFragment.requireActivity(), CustomerTabType.ONE_AND_ONE.ordinal, null,
                            AppSchemeQaListTabIgnore
                        )
                    }
                    else -> {
                        ActivityUtil.startCustomerCenterActivity(webFragment.requireActivity(), CustomerTabType.ONE_AND_ONE.ordinal, HashMap<String, String>().apply {
                            put("INVST_INQ_SEQNO", json.getInt("INVST_INQ_SEQNO").toString())
                        }, AppSchemeQaDetailTabIgnore)
                    }
                }
            }
            "CORP_INFO" -> {
                // SRCH_VAL is required. The search text is set on the fragment before any tab
                // switch.
                webFragment.setSearchContents(json.getString("SRCH_VAL"))
                // Only an InvestmentActivity host is moved to tab 0; under any other host, only
                // the search text changes.
                if (webFragment.lifecycleActivity is InvestmentActivity) {
                    (webFragment.lifecycleActivity as InvestmentActivity).tabMovePosition(0)
                }
            }
            "ORDER_SUBMIT" -> {
                // Gson parses the raw arg, not the JSONObject, so Stock.ResultMap is filled by
                // field name from the same top-level keys, and keys it does not declare are
                // skipped.
                val bean = Gson().fromJson(arg, Stock.ResultMap::class.java)
                ActivityUtil.startOrderRegistActivity(
                    webFragment.requireActivity(),
                    bean
                )
            }
            "CLMT_FAQ" -> when {
                // Follows the same SEQNO rule as CLMT_CNTR, but on the FAQ tab and with an empty
                // lambda in both sub-branches.
                json.isNull("SEQNO") || json.getInt("SEQNO") <= 0 -> {
                    ActivityUtil.startCustomerCenterActivity(webFragment.requireActivity(), CustomerTabType.FAQ.ordinal, null
                    ) {}
                }
                else -> {
                    ActivityUtil.startCustomerCenterActivity(webFragment.requireActivity(), CustomerTabType.FAQ.ordinal, HashMap<String, String>().apply {
                        put("SEQNO", json.getInt("SEQNO").toString())
                    }
                    ) {}
                }
            }
            "FN_GUIDE" -> ActivityUtil.startWebActivity(
                webFragment.requireActivity(),
                title = R.string.web_title_stock_info.toResString(),
                url = Constants.URL_STOCK_INFO,
                map = HashMap<String, String>().apply {
                    // All three keys are read with getString, so a missing key throws before
                    // startWebActivity runs, and no screen opens.
                    put("IS_TONGIL", json.getString("IS_TONGIL"))
                    put("STK_CODE", json.getString("STK_CODE"))
                    put("ENTP_NO", json.getString("ENTP_NO"))
                }
            )
            "LOGOUT" -> {
                // 로그인 정보 삭제 후 로그인 화면으로 이동
                KosSharedPreferences(webFragment.requireContext()).clearLoginInfo()
                // Login info is cleared first, so the login screen starts with the stored login
                // already removed.
                ActivityUtil.startCleanLoginActivity(webFragment.requireActivity())
            }
            else -> {
            }
        }
    }
}
