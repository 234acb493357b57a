/*
 * Helpers that launch the app's screens and adjust an activity's window. Root launches clear the
 * task stack. startWebActivity alone filters rapid repeat taps through checkDuplicateClick, which
 * keeps the last accepted time per activity in lastCallTimeMap. The other starters pass their
 * arguments to the target as intent extras.
 */
package kr.co.zenvotro.omp.v2.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.graphics.Color
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import kr.co.zenvotro.omp.GroupChannelActivity
import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.extension.toResString
import kr.co.zenvotro.omp.v2.login.LoginV2Activity
import kr.co.zenvotro.omp.v2.main.ChatListV2Activity
import kr.co.zenvotro.omp.v2.main.MainV2Activity
import kr.co.zenvotro.omp.v2.main.WebV2Activity
import kr.co.zenvotro.omp.v2.url.ScreenUrl

/**
 * Key is the activity's toString and value is the time in milliseconds of its last accepted
 * launch.
 */
private val lastCallTimeMap = HashMap<String, Long>()

/**
 * 키보드 가림 처리
 */
fun hideKeyboard(activity: Activity) {
    val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Falls back to a new unattached View when nothing has focus, so a null currentFocus does not
    // throw.
    inputMethodManager.hideSoftInputFromWindow((activity.currentFocus ?: View(activity)).windowToken, 0)
}

/**
 *  root activity 호출
 */
fun startRootActivity(context: Context, intent: Intent) {
    // Assigning replaces any flags already on the intent; together these clear the existing task,
    // so the started activity becomes its sole root.
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
    context.startActivity(intent)
}

/**
 *  root Login activity 호출
 */
fun startRootLoginActivity(activity: Activity) {
    startRootActivity(activity, LoginV2Activity.newIntent(activity))
}

/**
 *  root Main activity 호출
 */
fun startRootMainActivity(activity: Activity) {
    startRootActivity(activity, MainV2Activity.newIntent(activity))
}

/**
 *  Common Web Url 호출
 */
fun startWebActivity(
    activity: Activity,
    title: String,
    url: String,
    isSessionNeeded: Boolean = false,
    hashMap: HashMap<String, String>? = null
) {
    // Only this launcher is throttled; the other starters launch on every call.
    if (checkDuplicateClick(activity)) {
        return
    }
    // isSessionNeeded defaults to false here, unlike in ScreenUrl, so callers pass
    // ScreenUrl.isSessionNeeded to keep its rule.
    activity.startActivity(WebV2Activity.newIntent(activity, title, url, isSessionNeeded, hashMap))
}

/**
 *  android 에서 0.9 초 내 중북클릭한 경우 return 하기
 */
private fun checkDuplicateClick(activity: Activity): Boolean {
    val key = activity.toString()
    val thisTime: Long = System.currentTimeMillis()
    val prevCallTime: Long = (lastCallTimeMap[key] ?: 0)
    if (prevCallTime == 0L) {
        lastCallTimeMap[key] = thisTime
        return false
    }
    // Trace: a first tap at t stores t and passes, a tap at t+500 is rejected without updating the
    // map, and a tap at t+1000 passes and stores t+1000. The 900 ms window counts from the last
    // accepted call, not from the last tap.
    if (thisTime - prevCallTime <= 900) {
        return true
    }
    lastCallTimeMap[key] = thisTime
    return false
}

/**
 *  Activity 를 name 을 통해서 생성한다.
 */
fun startActivityByName(activity: Activity, wantedActivityName: String, message: String = "") {
    try {
        // Needs a fully qualified class name. An unknown name, or a failure to start, lands in the
        // catch, so nothing opens and only the stack trace is printed.
        val activityClass = Class.forName(wantedActivityName)

        val intent = Intent(activity, activityClass)
        intent.putExtra("message", message)
        activity.startActivity(intent)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 *  ChatListV2Activity 를 호출한다.
 */
fun startChatListActivity(
    activity: Activity,
    channelUrl: String = "",
    channelTitle: String = "",
    orderNo: String = "",
    loginId: String = "",
    detailMove: Boolean = false,
    isTongil: String? = "N"
) {
    val intent = Intent(activity, ChatListV2Activity::class.java)
    intent.putExtra(ChatListV2Activity.INTENT_GROUPCHANNEL_URL, channelUrl)
    intent.putExtra(ChatListV2Activity.INTENT_GROUPCHANNEL_TITLE, channelTitle)
    intent.putExtra(ChatListV2Activity.INTENT_ORDER_NO, orderNo)
    intent.putExtra(ChatListV2Activity.INTENT_LOGIN_ID, loginId)
    // The isTongil extra, which may be null, is added only for detailMove, while
    // INTENT_DETAIL_MOVE is always set.
    if (detailMove) {
        intent.putExtra(ChatListV2Activity.INTENT_IS_TONGIL, isTongil)

    }
    intent.putExtra(ChatListV2Activity.INTENT_DETAIL_MOVE,detailMove) //상세에서들어가는 경우
    activity.startActivity(intent)
}

/**
 *  GroupChannelActivity 를 호출한다.
 */
fun startGroupChannelActivity(
    activity: Activity,
    groupChannelUrl: String = "",
    groupChannelTitle: String = "",
    orderNo: String = "",
    isTongil:String = "N"

) {
    val intent = Intent(activity, GroupChannelActivity::class.java)
    intent.putExtra("groupChannelUrl", groupChannelUrl)
    intent.putExtra("groupChannelTitle", groupChannelTitle)
    intent.putExtra("orderNo", orderNo)
    intent.putExtra("isTongil",isTongil)
    activity.startActivity(intent)
}

/**
 * 인증갱신 WebView
 */
fun startWebUpdateAuthInfo(activity: Activity, authType: String = "openpass") {
    val hashMap: HashMap<String, String> = hashMapOf()
    hashMap["authType"] = authType
    // Always opens with a session and with authType in the map, and skips the duplicate-click
    // check.
    activity.startActivity(
        WebV2Activity.newIntent(
            activity,
            R.string.login_renewal_auth_info_title.toResString(),
            ScreenUrl.RenewalAuthInfo.url,
            true,
            hashMap
        )
    )
}

/**
 * Android Market에서 검색해주는 함수
 */
fun startMarketSearch(activity: Activity, search: String = "") {
    try {
        // Tries the store app's market scheme first and, if no app handles it, opens the Play
        // Store web search instead. If the fallback also finds no handler, its exception reaches
        // the caller.
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=$search")))
    } catch (anfe: ActivityNotFoundException) {
        activity.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/search?q=$search")
            )
        )
    }
}

/**
 * 웹 브라우저 띄우기
 */
fun openWebBrowser(context: Context, url: String) {
    try {
        // Any failure, such as no app handling the url, is only printed, and the caller gets no
        // signal.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    } catch (t: Throwable) {
        t.printStackTrace()
    }
}

/**
 * 상태 바 사파이어 배경 (흰 아이콘)
 */
fun setStatusBarWithSapphireBackground(activity: Activity) {
    activity.window.statusBarColor = ContextCompat.getColor(activity, R.color.sapphire)
    // Clearing SYSTEM_UI_FLAG_LIGHT_STATUS_BAR while keeping the other bits gives white icons over
    // the sapphire color.
    activity.window.decorView.systemUiVisibility = activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
}

/**
 * 상태 바 기본 (흰 배경, 어두운 아이콘)
 */
fun setStatusBarToNormal(activity: Activity) {
    activity.window.statusBarColor = Color.WHITE
    // Setting the bit turns the icons dark so they stay visible on white.
    activity.window.decorView.systemUiVisibility = activity.window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
}
