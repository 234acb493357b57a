/*
 * Runs the main screen: a title bar, a five-item tab bar over one shared web fragment, a side
 * drawer menu, and two overlay screens (stock info and trade) that sit above the tabs. Taps on
 * tabs, drawer entries, deep calls from the overlay fragments (through switchTabTo and the
 * open/close methods) and the chat-screen result all end in replaceTabFragment, which tracks the
 * selected tab in currentTabBarItem. Login state comes from AppState and drives the drawer, the
 * login guide overlay, the alarm badge refresh and what is cleared on logout or exit. Network
 * calls run on the io scheduler, deliver on the main thread and are collected in disposable.
 */
package kr.co.zenvotro.omp.v2.main

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.sendbird.syncmanager.utils.PreferenceUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.HashMap
import kr.co.zenvotro.omp.BaseApplication
import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.extension.isVisible
import kr.co.zenvotro.omp.extension.toGone
import kr.co.zenvotro.omp.extension.toInvisible
import kr.co.zenvotro.omp.extension.toResString
import kr.co.zenvotro.omp.extension.toVisible
import kr.co.zenvotro.omp.util.KosSharedPreferences
import kr.co.zenvotro.omp.v2.alarm.AlarmActivity
import kr.co.zenvotro.omp.v2.api.alarm.AlarmFetchr
import kr.co.zenvotro.omp.v2.api.login.LoginFetchr
import kr.co.zenvotro.omp.v2.certificate.CertMainActivity
import kr.co.zenvotro.omp.v2.login.LoginV2Activity
import kr.co.zenvotro.omp.v2.url.ActionMenuMap
import kr.co.zenvotro.omp.v2.url.ScreenUrl
import kr.co.zenvotro.omp.v2.util.hideKeyboard
import kr.co.zenvotro.omp.v2.util.startActivityByName
import kr.co.zenvotro.omp.v2.util.startRootActivity
import kr.co.zenvotro.omp.v2.util.startWebActivity
import kr.co.zenvotro.omp.v2.util.getServerNames
import kr.co.zenvotro.omp.v2.util.simpleServerName
import kr.co.zenvotro.omp.v2.util.showAlert
import kr.co.zenvotro.omp.v2.util.showCustomAlert
import kr.co.zenvotro.omp.v2.util.setStatusBarToNormal
import kr.co.zenvotro.omp.v2.util.setStatusBarWithSapphireBackground

/**
 * (메인 화면)
 */
class MainV2Activity : BaseSessionActivity() {
    /**
     * Holds the logout and alarm-count subscriptions started by doLogOut, doTestLogOut and
     * checkAlarm.
     */
    private val disposable = CompositeDisposable()

    private var chatScreenPresented = false // 채팅 목록 or 채팅방이 채널 목록 단독으로 띄워져 있는지
    /**
     * Registered in onCreate, because an ActivityResult launcher has to be registered before the
     * activity reaches the started state.
     */
    private lateinit var chatScreenLauncher: ActivityResultLauncher<Intent>

    /**
     * Groups the views and icon pair of one drawer main menu entry, so one click handler can turn
     * every entry off and then turn the tapped one on.
     */
    class MenuRelatedItems (
        val mainMenu: ViewGroup,
        val subMenu: ViewGroup,
        val mainMenuIconImageView: ImageView,
        val mainMenuTextView: TextView,
        val mainMenuOnIcon: Int,
        val mainMenuOffIcon: Int
    )

    companion object {
        // Builds a plain intent for this activity; doLogOut passes it to startRootActivity to
        // start the main screen over again.
        fun newIntent(packageContext: Context) : Intent {
            return Intent(packageContext, MainV2Activity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be set first, because every init step below looks its views up with
        // findViewById.
        setContentView(R.layout.activity_v2_main)

        // The tab bar must be set up before highlightSelectedTabBarItem runs below, since
        // highlighting walks tabBarLayouts.
        initTitleBarItems()
        initTabBarItems()
        initDrawerItems()

        // 로그인 버튼
        findViewById<Button>(R.id.login_button).setOnClickListener {
            startLogin()
        }

        // On every creation, a recreated one too, the fragments are created, the stock/trade
        // fragments looked up from the layout and the receiver registered, as they belong to this
        // instance. After recreation the tab content starts again on HOME.
        // 웹뷰 프래그먼트 추가
        webFragment = WebV2Fragment.newInstanceForMain(MainTabBarItem.HOME.url)
        // Created here once and reused, so switching to MORE and back swaps the same two fragment
        // instances rather than making new ones.
        moreFragment = MoreTabFragment.newInstance()

        // Commits allowing state loss, so a commit made after state is saved is not rejected.
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.web_fragment, webFragment)
            commitAllowingStateLoss()
        }

        // Top HOME 등록 & 초기화
        currentTabBarItem = MainTabBarItem.HOME
        // Setting HOME here means a first tap on the HOME tab counts as a reselect and only
        // reloads the web view.
        highlightSelectedTabBarItem(currentTabBarItem)

        // 종목 정보 & 매매 화면 초기화
        stockInfoFragment = supportFragmentManager.findFragmentById(R.id.stock_info_top_view) as StockScreenFragment
        // The overlay fragments get a back reference to this activity, so they can call the public
        // open, close and switch methods.
        stockInfoFragment.mainV2Activity = this
        stockInfoWebViewFragment = supportFragmentManager.findFragmentById(R.id.stock_info_webview) as WebV2Fragment

        tradeScreenFragment = supportFragmentManager.findFragmentById(R.id.trade_screen_top_view) as TradeScreenFragment
        tradeScreenFragment.mainV2Activity = this
        tradeStockWebViewFragment = supportFragmentManager.findFragmentById(R.id.trade_stock_webview) as WebV2Fragment

        // 채팅 알림 브로드캐스트 등록
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(messageReceiver, IntentFilter("pushMessageReceived"))

        // The chat list returns RESULT_OK when the user should land on the ORDER tab; any other
        // result leaves the current tab as it is.
        chatScreenLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                switchTabTo(MainTabBarItem.ORDER)
            }
        }

        // 공동인증서 공유폴더 이용제한 안내 (최초 1회)
        var prefs = KosSharedPreferences(this)
        // The flag is set before the alert is shown, so the notice appears only once even if the
        // alert is never dismissed.
        if (prefs.getBoolean("notice.android.10.applied.seen") == false) {
            prefs.setBoolean("notice.android.10.applied.seen", true)
            showAlert(this, "2021.11월부터 구글 정책 변경으로 인해\n안드로이드폰 내 공동인증서 공유폴더가\n이용제한 됩니다.\n\n이에 따라 2021.11월부터 기존에 저장된\n공동인증서가 보이지 않을 수 있습니다.\n\n[인증센터 -> 인증서 가져오기]를 통해\n인증서를 BMU 앱에 저장 후 이용 바랍니다.")
        }

    }

    //
    // region Main Screen Init
    //

    private fun initTitleBarItems() {
        // The chat and alarm buttons do nothing while logged out; a chat launch marks
        // chatScreenPresented so onResume can refresh the DEAL tab afterwards.
        findViewById<FrameLayout>(R.id.layout_menu).setOnClickListener {
            openDrawerMenu()
        }
        findViewById<FrameLayout>(R.id.layout_chat).setOnClickListener {
            if (AppState.isLoggedIn()) {
                chatScreenPresented = true
                launchChatListActivity()
            }
        }
        findViewById<ConstraintLayout>(R.id.layout_alarm).setOnClickListener {
            if (AppState.isLoggedIn()) {
                startActivity(AlarmActivity.newIntent(this))
            }
        }
    }

    private val tabBarLayouts: MutableList<Pair<MainTabBarItem, ViewGroup>> = mutableListOf<Pair<MainTabBarItem, ViewGroup>>()

    /**
     * The order of these pairs sets the order in which highlightSelectedTabBarItem styles the
     * tabs; each tab click goes through replaceTabFragment, so a reselect reloads rather than
     * being ignored.
     */
    private fun initTabBarItems() {
        tabBarLayouts.add(Pair(MainTabBarItem.HOME, findViewById<ConstraintLayout>(R.id.layout_tabitem_home)))
        tabBarLayouts.add(Pair(MainTabBarItem.SEARCH, findViewById<ConstraintLayout>(R.id.layout_tabitem_search)))
        tabBarLayouts.add(Pair(MainTabBarItem.ORDER, findViewById<ConstraintLayout>(R.id.layout_tabitem_order)))
        tabBarLayouts.add(Pair(MainTabBarItem.DEAL, findViewById<ConstraintLayout>(R.id.layout_tabitem_deal)))
        tabBarLayouts.add(Pair(MainTabBarItem.MORE, findViewById<ConstraintLayout>(R.id.layout_tabitem_more)))

        for ((item, layout) in tabBarLayouts) {
            layout.setOnClickListener {
                replaceTabFragment(item)
            }
        }
    }

    /**
     * Drawer text and menu visibility are set once here from the login state at creation time;
     * after logout the activity is started anew, which runs this again.
     */
    private fun initDrawerItems() {
        updateDrawUI()

        findViewById<FrameLayout>(R.id.layout_hide_button).setOnClickListener {
            closeDrawerMenu()
        }
        findViewById<TextView>(R.id.tv_login_logout).setOnClickListener {
            // The button's current label chooses the action, so it must match the text that
            // updateDrawUI wrote into it.
            val action = (it as TextView).text
            closeDrawerMenu()
            hideKeyboard(this)

            if (action == getString(R.string.login_login)) {
                startLogin()
            } else {
                showCustomAlert(
                    this,
                    getString(R.string.drawer_logout_contents),
                    toResString(R.string.no),
                    toResString(R.string.confirm),
                    null,
                ) {
                    doLogOut()
                }
            }
        }

        // The four drawer sections behave as exclusive tabs: only one sub-menu is visible at a
        // time.
        val menuRelatedItems = arrayOf<MenuRelatedItems>(
            MenuRelatedItems(
                    findViewById<LinearLayout>(R.id.layout_trade_otc),
                    findViewById<ViewGroup>(R.id.layout_sub_menus_trade_otc),
                    findViewById<ImageView>(R.id.iv_trade_otc),
                    findViewById<TextView>(R.id.tv_trade_otc),
                    R.drawable.ic_trade_otc_on,
                    R.drawable.ic_trade_otc_off),
            MenuRelatedItems(
                    findViewById<LinearLayout>(R.id.layout_my_menu),
                    findViewById<ViewGroup>(R.id.layout_sub_menus_my_menu),
                    findViewById<ImageView>(R.id.iv_my_menu),
                    findViewById<TextView>(R.id.tv_my_menu),
                    R.drawable.ic_my_menu_on,
                    R.drawable.ic_my_menu_off),
            MenuRelatedItems(
                    findViewById<LinearLayout>(R.id.layout_cert_center),
                    findViewById<ViewGroup>(R.id.layout_sub_menus_cert_center),
                    findViewById<ImageView>(R.id.iv_cert_center),
                    findViewById<TextView>(R.id.tv_cert_center),
                    R.drawable.ic_cert_center_on,
                    R.drawable.ic_cert_center_off),
            MenuRelatedItems(
                    findViewById<LinearLayout>(R.id.layout_customer_service),
                    findViewById<ViewGroup>(R.id.layout_sub_menus_customer_service),
                    findViewById<ImageView>(R.id.iv_customer_service),
                    findViewById<TextView>(R.id.tv_customer_service),
                    R.drawable.ic_customer_service_on,
                    R.drawable.ic_customer_service_off)
        ).toList()

        for (menu in menuRelatedItems) {
            setMenuActionListeners(menu.subMenu)

            menu.mainMenu.setOnClickListener {
                // The guide text appears on the first section tap and stays shown from then on.
                findViewById<TextView>(R.id.tv_sub_menu_guide).toVisible()

                // Every section is reset first, including the tapped one, and only then is the
                // tapped one turned on; this keeps exactly one section highlighted.
                menuRelatedItems.forEach { m ->
                    m.let {
                        it.subMenu.toInvisible()
                        it.mainMenuIconImageView.background = ContextCompat.getDrawable(this, it.mainMenuOffIcon)
                        it.mainMenuTextView.setTextColor(Color.parseColor("#66ffffff"))
                    }
                }

                menu.subMenu.toVisible()
                menu.mainMenuIconImageView.background = ContextCompat.getDrawable(this, menu.mainMenuOnIcon)
                menu.mainMenuTextView.setTextColor(Color.parseColor("#ffffff"))
            }
        }
    }

    /**
     * Walks a sub-menu tree depth first and gives each tagged view a click action. A tagged view
     * is not searched further, so tags inside it are ignored. Untagged views that are not
     * ViewGroups get nothing.
     */
    private fun setMenuActionListeners(layout: ViewGroup) {
        // 태그가 있는 하위 뷰에 메뉴 동작 연결 (하위 ViewGroup 은 재귀 탐색)

        val childCount = layout.childCount
        // An empty group ends the recursion here.
        if (childCount <= 0) return

        for (pos in 0 until childCount) {
            val child = layout.getChildAt(pos)
            if (child.tag != null) {
                setMenuOnClickListener(child, child.tag.toString())
            } else if (child is ViewGroup) {
                setMenuActionListeners(child)
            }
        }
    }

    /**
     * Maps one menu tag to an action, picked by the tag's prefix, in this order: switch tab, open
     * a connected screen, start an activity by class name, otherwise look the whole tag up as a
     * web menu. For the prefixed forms, the part after the first ':' is the target; with "a:b:c"
     * the target is "b".
     */
    private fun setMenuOnClickListener(view: View, tag: String) {
        view.setOnClickListener {
            // 메뉴 아래 목록 닫음
            closeDrawerMenu()

            if (tag.startsWith(MAIN_PREFIX_TO_TAB)) {
                // Tab targets other than the three listed do nothing, apart from the drawer having
                // been closed.
                when (tag.split(":")[1]) {
                    MAIN_TAB_SEARCH -> replaceTabFragment(MainTabBarItem.SEARCH)
                    MAIN_TAB_ORDER -> replaceTabFragment(MainTabBarItem.ORDER)
                    MAIN_TAB_DEAL -> replaceTabFragment(MainTabBarItem.DEAL)
                }
                return@setOnClickListener
            } else if (tag.startsWith(MAIN_PREFIX_CONNECTED_SCREEN)) {
                val screen = tag.split(":")[1]
                // Only the "chat" screen is handled; any other connected-screen target just closes
                // the drawer.
                if (screen == "chat") {
                    chatScreenPresented = true
                    launchChatListActivity()
                }
                return@setOnClickListener
            } else if (tag.startsWith(MAIN_PREFIX_CREATE_ACTIVITY)) {
                val clazzName = tag.split(":")[1]
                // Names containing "Cert" all open CertMainActivity, with the last dot segment as
                // its argument; for example "x.y.CertImport" passes "CertImport".
                if (clazzName.contains("Cert")) {
                    startActivity(CertMainActivity.newIntent(this, clazzName.split(".").last()).apply {
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    })
                } else {
                    // A class that cannot be started shows an alert with its name instead of
                    // crashing the click.
                    try {
                        startActivityByName(this, clazzName
                        )
                    } catch (e: Exception) {
                        showAlert(this, "$clazzName"+"를 생성할 수 없습니다.")
                    }
                }
                return@setOnClickListener
            } else {

                // 메뉴 태그에 매핑된 URL 이 있으면 웹 화면으로 이동
                ActionMenuMap.getApiUrl(tag)?.let {
                    startWebActivity(this, tag, it.url, it.isSessionNeeded)
                } ?: run {
                    // 존재하지 않는 URL일 경우 임시처리
                    showAlert(this, toResString(R.string.msg_developing))
                }
            }
        }
    }

    /**
     * Switches the drawer header and menu block between the logged-in and logged-out forms; the
     * logged-out form hides the honorific completely but keeps the menu block's space.
     */
    private fun updateDrawUI() {
        AppState.run {
            if (isLoggedIn()) {
                findViewById<TextView>(R.id.tv_user_name).apply { text = BaseApplication.getInstance().localLoginData.userName }
                findViewById<TextView>(R.id.tv_name_honorific).apply { toVisible() }
                findViewById<TextView>(R.id.tv_login_logout).apply { text = getString(R.string.drawer_logout) }
                findViewById<ConstraintLayout>(R.id.layout_drawer_menus).apply { toVisible() }
            } else {
                findViewById<TextView>(R.id.tv_user_name).apply { text = getString(R.string.hamburg_user_name_placeholder) }
                findViewById<TextView>(R.id.tv_name_honorific).apply { toGone() }
                findViewById<TextView>(R.id.tv_login_logout).apply { text = getString(R.string.login_login) }
                findViewById<ConstraintLayout>(R.id.layout_drawer_menus).apply { toInvisible() }
            }
        }
    }

    private fun openDrawerMenu() {
        // The drawer opens from the start edge with animation.
        findViewById<DrawerLayout>(R.id.baseDrawerLayout).openDrawer(Gravity.START, true)
    }

    private fun closeDrawerMenu() {
        findViewById<DrawerLayout>(R.id.baseDrawerLayout).closeDrawer(Gravity.START, true)
    }

    private var currentTabBarItem: MainTabBarItem = MainTabBarItem.NONE

    private lateinit var webFragment: WebV2Fragment
    private lateinit var stockInfoWebViewFragment: WebV2Fragment
    private lateinit var tradeStockWebViewFragment: WebV2Fragment

    // 탭바 탭전환 및 콘텐츠 교체
    private fun replaceTabFragment(tabBarItem: MainTabBarItem, url: String? = null, paramString: String? = null) {
        // The order matters here: overlays close first, the URL is built next, and only then is
        // the reselect or switch decided.
        var fullUrl = ""

        // 스콕 문서 및 매매 상세 화면 내리기
        if (isShowingStockInfo()) {
            closeStockScreen()
        }

        if (isShowingTradeScreen()) {
            closeTradeScreen()
        }


        // url 파라미터 여기서 붙임
        url?.let {
            // A non-null but empty url falls back to the tab's own url, the same as passing null;
            // for example url "" on SEARCH loads SEARCH's url.
            fullUrl = "${tabBarItem.url}"
            if (it.isNotEmpty()) {
                fullUrl = "$it"
            }
        } ?: run {
            fullUrl = "${tabBarItem.url}"
        }

        // The query string is appended when given. E.g. a tab url "…/home" with paramString "a=1"
        // gives "…/home?a=1".
        paramString?.let { fullUrl = "$fullUrl?$it" }

        // 선택된 탭바 아이템 재선택시, 웹뷰 새로고침/이동
        if (currentTabBarItem == tabBarItem) {
            // Reselecting MORE does nothing, because MORE shows a native fragment rather than the
            // web view.
            if (tabBarItem != MainTabBarItem.MORE) {
                webFragment.loadUrl(fullUrl)
            }
            return
        }

        // 타이틀 설정
        changeTabTitle(tabBarItem.tabTitle)

        // 미로그인 상태 가이드 표시 || 가이드 숨김
        if (tabBarItem == MainTabBarItem.HOME || tabBarItem == MainTabBarItem.MORE || AppState.isLoggedIn()) {
            findViewById<ConstraintLayout>(R.id.login_guide_overlay).toGone()
        } else {
            findViewById<ConstraintLayout>(R.id.login_guide_overlay).toVisible()
            findViewById<TextView>(R.id.tv_guide_msg).text = getString(tabBarItem.loginGuideMsgId)
        }

        // MORE 탭아이템 선택
        // > 만약 MORE 프래그먼트가 보여지고 있었다면, MORE 프래그먼트 숨기고, 웹뷰 재로딩
        // > HOME/SEARCH/DEAL/ORDER 탭아이템 선택 > 이려면, 웹뷰 교체
        if (tabBarItem == MainTabBarItem.MORE) {
            supportFragmentManager.beginTransaction().apply {
                replace(R.id.web_fragment, moreFragment)
                commitAllowingStateLoss()
            }
        } else if (currentTabBarItem == MainTabBarItem.MORE) {
            supportFragmentManager.beginTransaction().apply {
                replace(R.id.web_fragment, webFragment)
                commitAllowingStateLoss()
            }
            // The web fragment is being reattached by a transaction that has not run yet, so the
            // URL is stored in urlToBeLoaded instead of being loaded straight away.
            webFragment.urlToBeLoaded = fullUrl
        } else {
            webFragment.loadUrl(fullUrl)
        }

        // 탭아이템 하이라이트
        currentTabBarItem = tabBarItem
        highlightSelectedTabBarItem(tabBarItem)
    }

    private lateinit var moreFragment: MoreTabFragment

    /**
     * An empty title shows the logo instead of text.
     */
    private fun changeTabTitle(title: String) {
        if (title.isEmpty()) {
            findViewById<ImageView>(R.id.iv_logo).toVisible()
            findViewById<TextView>(R.id.tv_title).toInvisible()
        } else {
            findViewById<ImageView>(R.id.iv_logo).toInvisible()
            findViewById<TextView>(R.id.tv_title).toVisible()
            findViewById<TextView>(R.id.tv_title).text = title
        }
    }

    private fun highlightSelectedTabBarItem(selectedTabBarItem: MainTabBarItem) {
        for ((tabBarItem, layout) in tabBarLayouts) {
            setTabBarItemStyle(tabBarItem, layout, tabBarItem == selectedTabBarItem)
        }
    }

    /**
     * Styles only the direct children of the tab layout: image views get the highlight or normal
     * icon, text views get the selected or unselected color, and anything else is skipped.
     */
    private fun setTabBarItemStyle(tabBarItem: MainTabBarItem, layout: ViewGroup, isSelected: Boolean) {
        val childCount = layout.childCount
        if (childCount <= 0) return

        for (pos: Int in 0 until childCount) {
            val child = layout.getChildAt(pos)
            when (child) {
                is ImageView -> {
                    if (isSelected) {
                        child.setImageResource(tabBarItem.htResId)
                    } else {
                        child.setImageResource(tabBarItem.norResId)
                    }
                }
                is TextView -> {
                    if (isSelected) {
                        child.setTextColor(Color.parseColor("#000826"))
                    } else {
                        child.setTextColor(Color.parseColor("#caccd7"))
                    }
                }
                else -> continue
            }
        }
    }

    // endregion Main Screen Init
    //

    //
    // region Login / Logout / Alarm / Chatting Event Listeners
    //

    fun startLogin() {
        // Overlays are closed first, so returning from login shows the tab content rather than a
        // stale stock or trade screen.
        closeStockOrTradeScreen()
        startActivity(LoginV2Activity.newIntent(this))
    }

    /**
     * Logs out on the server and, only on success, clears the chat connection flag, AppState and
     * stored login info, then restarts the main screen after the alert. On failure the error is
     * only printed and the local login state is kept.
     */
    fun doLogOut() {
        closeStockOrTradeScreen()

        disposable.add(LoginFetchr.doLogout(
            userId = BaseApplication.getInstance().localLoginData.userId
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    PreferenceUtils.setConnected(false)
                    AppState.setLoggedIn(false)
                    KosSharedPreferences(this).clearLoginInfo()

                    showAlert(this, toResString(R.string.main_logout_message)) {
                        // MainV2Activity 를 새로 시작한다.
                        startRootActivity(this, newIntent(this))
                    }
                }
                ,
                { it.printStackTrace() }
            )
        )
    }

    // endregion Login / Logout / Alarm / Chatting Event Listeners
    //

    //
    // region Back Button Event Listeners
    //

    override fun onBackPressed() {
        // Back is handled in this order: stock info overlay, trade overlay, then the tab content.
        // Each overlay web view steps back through its history before the overlay closes.
        if (isShowingStockInfo()) {
            if (stockInfoWebViewFragment.webView.canGoBack()) {
                stockInfoWebViewFragment.webView.goBack()
            } else {
                closeStockScreen()
            }
            return
        }

        if (isShowingTradeScreen()) {
            if (tradeStockWebViewFragment.webView.canGoBack()) {
                tradeStockWebViewFragment.webView.goBack()
            } else {
                closeTradeScreen()
            }
            return
        }

        // The MORE tab has no web history to walk back, so back goes straight to the exit prompt.
        if (currentTabBarItem == MainTabBarItem.MORE) {
            closeMainScreen()
        } else {
            if (webFragment.webView.canGoBack()) {
                webFragment.webView.goBack()
            } else {
                closeMainScreen()
            }
        }
    }

    /**
     * Asks for confirmation before leaving. When auto-login is off, the login state is cleared
     * before the activity finishes, so the next start begins logged out.
     */
    private fun closeMainScreen() {
        showCustomAlert(this,
                getString(R.string.main_close_app)
        ) {
            if (!KosSharedPreferences(this).getBoolean("key.pref.login.autologin") && AppState.isLoggedIn()) {
                PreferenceUtils.setConnected(false)
                AppState.setLoggedIn(false)
                KosSharedPreferences(this).clearLoginInfo()
            }

            // This calls the activity's own super implementation, bypassing the overridden
            // onBackPressed and its checks.
            super.onBackPressed()
        }
    }

    // endregion Back Button Event Listeners
    //

    //
    // region Push Message / Alarm
    //

    private val messageReceiver = object : BroadcastReceiver() {
        // Runs for each "pushMessageReceived" local broadcast, whatever the login state, and
        // refreshes the alarm badge.
        override fun onReceive(context: Context?, intent: Intent?) {
            checkAlarm()
            checkMainData()
        }
    }

    /**
     * Refreshes the badge each time the screen comes back while logged in. After a chat screen was
     * launched, the DEAL tab is reloaded once and the flag is cleared.
     */
    override fun onResume() {
        super.onResume()
        if (AppState.isLoggedIn()) {
            checkAlarm()
            checkMainData()

            if (currentTabBarItem == MainTabBarItem.DEAL && chatScreenPresented) {
                chatScreenPresented = false
                webFragment.reloadCurrentUrl()
            }

        }
    }

    /**
     * The badge is hidden before the request starts, so a failed request leaves it hidden. A null
     * or zero count shows the plain icon; 1 to 100 shows the number, and 101 or more shows "100+".
     */
    private fun checkAlarm() {
        findViewById<TextView>(R.id.tv_alarm_count).toInvisible()

        disposable.add(AlarmFetchr.getAlarmCountNotReadingYet(
            clientNo = BaseApplication.getInstance().localLoginData.userId
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    val count = it.datas?.result ?: 0

                    if (count > 0) {
                        findViewById<TextView>(R.id.tv_alarm_count).text = if (count <= 100) count.toString() else "100+"
                        findViewById<TextView>(R.id.tv_alarm_count).toVisible()
                        findViewById<ImageView>(R.id.iv_alarm).setImageResource(R.drawable.ic_main_alarm_ht)
                    } else {
                        findViewById<TextView>(R.id.tv_alarm_count).toGone()
                        findViewById<ImageView>(R.id.iv_alarm).setImageResource(R.drawable.ic_main_alarm)
                    }
                }
                ,
                { it.printStackTrace() }
            )
        )
    }

    private fun checkMainData() {
    }

    // endregion Push Message / Alarm
    //

    //
    // region Switch Tab Card Event
    //

    fun switchTabTo(tabBarItem: MainTabBarItem, url: String? = null, paramString: String? = null) {
        // The public entry point used by other screens; it goes through the same path as a tab
        // tap, including closing the overlays.
        replaceTabFragment(tabBarItem, url, paramString);
    }

    // endregion Switch Tab Card Event
    //

    //
    // region Parallel Stock Infomation Screen Events
    //

    fun openStockScreen(screenOption: StockScreenOption, stkCode: String, entpNo: String = "") {
        // -------------------------------------------------------------------------------------------------------------
        // 종목 상세 정보/ 현재가/ 매수/ 매도 오픈
        // -------------------------------------------------------------------------------------------------------------

        // 상태 바 색 변경
        setStatusBarWithSapphireBackground(this)

        // 기본 정보 요청
        stockInfoFragment.run {
            // The code and enterprise number are set before requestBasicStockInfo, which is called
            // right after them in this run block.
            this.stkCode = stkCode
            this.entpNo = entpNo
            requestBasicStockInfo()
        }

        // Show
        findViewById<ConstraintLayout>(R.id.layout_stock_info).toVisible()

        // 화면 로드
        val hashMap: HashMap<String, String> = HashMap<String, String>()
        // STK_CODE is always sent; ENTP_NO is sent only when it is non-empty.
        hashMap["STK_CODE"] = stkCode
        if (entpNo.length > 0) {
            hashMap["ENTP_NO"] = entpNo
        }

        val url = when (screenOption) {
            StockScreenOption.INFO -> ScreenUrl.StockDetailInfoTotal.url
            StockScreenOption.SELL -> ScreenUrl.StockDetailInfoSell.url
            StockScreenOption.BUY -> ScreenUrl.StockDetailInfoBuy.url
        }

        // History is cleared before loading, so back from this stock does not return to a stock
        // opened earlier.
        stockInfoWebViewFragment.clearHistory()
        stockInfoWebViewFragment.setWebHashData(hashMap)
        stockInfoWebViewFragment.loadUrl(url)
    }

    /**
     * Overlay state is not stored in a field; it is read from the layout's visibility, so showing
     * or hiding the layout is what opens or closes the screen.
     */
    private fun isShowingStockInfo(): Boolean {
        return findViewById<ConstraintLayout>(R.id.layout_stock_info).isVisible()
    }

    /**
     * If a favorite changed while the overlay was open and the tab is HOME or SEARCH, the main web
     * view is reloaded so those tabs show the new favorite state. The overlay web view is cleared
     * and the status bar restored before the layout is hidden.
     */
    fun closeStockScreen() {
        // -------------------------------------------------------------------------------------------------------------
        // 종목 상세 정보/ 현재가/ 매수/ 매도 닫기
        // -------------------------------------------------------------------------------------------------------------

        // 즐겨찾기 변경된 상태 시 메인화면(홈,종목검색)<-해당 동작을 통해, 새로고침되게끔 수정
        if(stockInfoFragment.isFavoriteStateChanged()){
            if(currentTabBarItem == MainTabBarItem.HOME || currentTabBarItem == MainTabBarItem.SEARCH){
                webFragment.reloadCurrentUrl()
            }
        }

        // 웹뷰 초기화
        stockInfoWebViewFragment.clearWebView()

        // Hide
        setStatusBarToNormal(this)
        findViewById<ConstraintLayout>(R.id.layout_stock_info).toGone()
    }

    /**
     * Same steps as openStockScreen but without an enterprise number.
     */
    fun openTradeScreen(screenOption: StockScreenOption, stkCode: String) {
        // -------------------------------------------------------------------------------------------------------------
        // 매매 화면 오픈
        // -------------------------------------------------------------------------------------------------------------

        // 상태 바 색 변경
        setStatusBarWithSapphireBackground(this)

        // 기본 정보 요청
        tradeScreenFragment.run {
            this.stkCode = stkCode
            requestBasicStockInfo()
        }

        // Show
        findViewById<ConstraintLayout>(R.id.layout_trade_screen).toVisible()

        // 화면 로드
        val hashMap: HashMap<String, String> = HashMap<String, String>()
        hashMap["STK_CODE"] = stkCode

        // INFO has no trade page of its own and opens the sell page, the same as SELL.
        val url = when (screenOption) {
            StockScreenOption.INFO -> ScreenUrl.TradeSell.url
            StockScreenOption.SELL -> ScreenUrl.TradeSell.url
            StockScreenOption.BUY -> ScreenUrl.TradeBuy.url
        }

        tradeStockWebViewFragment.clearHistory()
        tradeStockWebViewFragment.setWebHashData(hashMap)
        tradeStockWebViewFragment.loadUrl(url)
    }

    private fun isShowingTradeScreen(): Boolean {
        return findViewById<ConstraintLayout>(R.id.layout_trade_screen).isVisible()
    }

    /**
     * Clears the trade web view and restores the status bar before hiding the layout, which
     * isShowingTradeScreen then reads as closed.
     */
    fun closeTradeScreen() {
        // -------------------------------------------------------------------------------------------------------------
        // 매매 화면 닫기
        // -------------------------------------------------------------------------------------------------------------

        tradeStockWebViewFragment.clearWebView()

        // Hide
        setStatusBarToNormal(this)
        findViewById<ConstraintLayout>(R.id.layout_trade_screen).toGone()
    }

    /**
     * Either overlay, or both, may be open; each one is closed only if it is visible.
     */
    fun closeStockOrTradeScreen() {
        // -------------------------------------------------------------------------------------------------------------
        // 종목 정보 / 매매 화면 닫기
        // -------------------------------------------------------------------------------------------------------------

        if (isShowingStockInfo()) {
            closeStockScreen()
        }
        if (isShowingTradeScreen()) {
            closeTradeScreen()
        }
    }

    private lateinit var stockInfoFragment: StockScreenFragment
    private lateinit var tradeScreenFragment: TradeScreenFragment
    // endregion  Parallel Stock Infomation Screen Events
    //

    //
    // region TEST Server selection for DEV / QAS / STG
    //

    private fun initTestServerSelection() {
        // The label shows the current simple server name and opens a picker of server names.
        findViewById<TextView>(R.id.tv_select_test_server).toVisible()
        findViewById<TextView>(R.id.tv_select_test_server).text = simpleServerName

        findViewById<TextView>(R.id.tv_select_test_server).setOnClickListener {
            val builder = AlertDialog.Builder(this)
            builder.setTitle("Server Select")
            // The picked index maps to a server address; any index other than 0 and 1 falls to the
            // last address.
            builder.setItems(getServerNames()) { _, which ->
                var selectedServer = when (which) {
                    0 -> "https://test2.stockapp.example"
                    1 -> "https://test3.stockapp.example"
                    else -> "https://stockapp.example"
                }

                // Picking the server already in use does nothing. A change while logged in logs
                // out first; when logged out, the new server is stored at once, and both ways end
                // the app after the alert.
                if (PreferenceUtils.getServerUrl() != selectedServer) {
                    if (AppState.isLoggedIn()) {
                        doTestLogOut(selectedServer)
                    } else {
                        PreferenceUtils.setServerUrl(selectedServer)
                        showAlert(this, toResString(R.string.server_exit_contents)) {
                            terminateApp()
                        }
                    }
                }
            }
            builder.show()
        }
    }

    //Test용 로그아웃 후 서버 변경
    private fun doTestLogOut(selectedServer: String) {
        // Same as doLogOut, but the new server is stored only after a successful logout; on
        // failure neither login state nor server changes.
        disposable.add(LoginFetchr.doLogout(
            userId = BaseApplication.getInstance().localLoginData.userId
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    PreferenceUtils.setConnected(false)
                    AppState.setLoggedIn(false)
                    KosSharedPreferences(this).clearLoginInfo()

                    PreferenceUtils.setServerUrl(selectedServer)

                    showAlert(this, toResString(R.string.server_exit_contents)) {
                        terminateApp()
                    }
                }
                ,
                { it.printStackTrace() }
            )
        )
    }

    /**
     * Removes the task and then kills the process, so no part of the running session carries over
     * to the next start.
     */
    internal fun terminateApp() {
        finishAndRemoveTask()
        android.os.Process.killProcess(android.os.Process.myPid())
    }

    // endregion TEST Server selection for DEV / QAS / STG
    //

    //
    // region Main Alarm / Main Chatting Entry Event
    //

    private fun launchChatListActivity() {
        // The extra is set to false, and the result comes back through chatScreenLauncher.
        val intent = Intent(this, ChatListV2Activity::class.java).apply {
            putExtra(ChatListV2Activity.INTENT_DETAIL_MOVE, false)
        }
        chatScreenLauncher.launch(intent)
    }

    // endregion Main Alarm / Main Chatting Entry Event
    //

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the receiver that onCreate registered, so every creation is paired with one
        // destroy.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver)
    }
}
