/*
 * Forms the shared base screen for the app's activities. It wraps each subclass's layout in a
 * common frame with a toolbar, a bottom tool bar and an end-side drawer, and it builds the
 * drawer's menu and search lists from string-array resources. It also owns the screen-wide
 * services: RxJava calls through three view models, collected in one CompositeDisposable that is
 * cleared in onDestroy; an unread-alarm refresh driven by a local broadcast; a custom number
 * keypad; and a progress dialog. The certificate sign-in runs as a chain: userVerification calls
 * the server, then authMyPass, then a Handler-driven sequence of initialize, version check and
 * sign steps, and finally onMyPassSignListener.
 */
package kr.co.zenvotro.omp.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sendbird.syncmanager.utils.ComUtil
import com.dalronia.openpass.interfacelib.SKCallback
import com.dalronia.openpass.interfacelib.SKCertManager
import com.dalronia.openpass.sksystemcrypto.SKSystemCertInfo
import com.dalronia.openpass.sksystemcrypto.SKUtil

import io.reactivex.android.schedulers.AndroidSchedulers.mainThread
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_base.*

import kr.co.zenvotro.omp.BaseApplication
import kr.co.zenvotro.omp.LoginActivity
import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.WebActivity
import kr.co.zenvotro.omp.adapter.BottomToolAdapter
import kr.co.zenvotro.omp.adapter.DrawerLeftMenuAdapter
import kr.co.zenvotro.omp.adapter.DrawerRelationSearchAdapter
import kr.co.zenvotro.omp.adapter.DrawerRightMenuAdapter
import kr.co.zenvotro.omp.callback.OnMyPassSignListener
import kr.co.zenvotro.omp.custom.CustomKbKeyPad
import kr.co.zenvotro.omp.data.Injection
import kr.co.zenvotro.omp.data.ViewModelFactory
import kr.co.zenvotro.omp.data.local.DrawerMenuData
import kr.co.zenvotro.omp.data.viewmodel.AlarmViewModel
import kr.co.zenvotro.omp.data.viewmodel.LoginViewModel
import kr.co.zenvotro.omp.data.viewmodel.OrderViewModel
import kr.co.zenvotro.omp.enums.ActivityTransition
import kr.co.zenvotro.omp.enums.CustomerTabType
import kr.co.zenvotro.omp.enums.DrawerMenuType
import kr.co.zenvotro.omp.enums.InvestTabType
import kr.co.zenvotro.omp.enums.MenuLocationType
import kr.co.zenvotro.omp.enums.MyPageTabType
import kr.co.zenvotro.omp.enums.NetworkType
import kr.co.zenvotro.omp.enums.SettingTabType
import kr.co.zenvotro.omp.enums.ToolbarType
import kr.co.zenvotro.omp.exception.RegistVerificationException
import kr.co.zenvotro.omp.extension.toResString
import kr.co.zenvotro.omp.extension.toVisible
import kr.co.zenvotro.omp.extension.toGone
import kr.co.zenvotro.omp.extension.toInvisible
import kr.co.zenvotro.omp.extension.hideKeyboard
import kr.co.zenvotro.omp.ui.login.LoginNewActivity
import kr.co.zenvotro.omp.ui.main.MainNewActivity
import kr.co.zenvotro.omp.util.ActivityUtil
import kr.co.zenvotro.omp.util.KosSharedPreferences
import kr.co.zenvotro.omp.util.KosUtil
import kr.co.zenvotro.omp.util.LogUtil
import kr.co.zenvotro.omp.view.MyDialog
import kr.co.zenvotro.omp.view.MyToolbarView
import kr.co.zenvotro.omp.view.ViewUtils

/**
 * Subclasses supply a content layout and a toolbar style, and the base class places that content
 * inside its own activity_base frame.
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * Layout resource inflated into layoutBaseContainer; returning 0 leaves the container empty.
     */
    abstract fun getContentViewResource(): Int
    /**
     * Read once in initToolbar to choose which toolbar views are visible.
     */
    abstract fun isToolbarStyle(): ToolbarType

    /**
     * Assigned by userVerification and invoked only after requestSign gets a successful signature,
     * so it must be set before authMyPass starts the sign steps.
     */
    var onMyPassSignListener: OnMyPassSignListener? = null

    /**
     * A second, detached inflation of activity_base, separate from the view tree set by
     * setContentView; showKbKeyPad hands it to CustomKbKeyPad.
     */
    private var mParentView: View? = null
    /**
     * Non-null while a keypad is open; onBackPressed checks it first, so Back closes the keypad
     * before the drawer or the screen.
     */
    var customKbKeyPad: CustomKbKeyPad? = null
    /**
     * Receives tab moves from both the bottom tool bar and the toolbar; null means those moves are
     * dropped.
     */
    internal var onPageTabMoveListener: OnPageTabMoveListener?   = null

    private lateinit var baseLoginViewModel: LoginViewModel
    private lateinit var baseOrderViewModel: OrderViewModel
    private lateinit var baseAlarmViewModel: AlarmViewModel
    /**
     * Built once in onCreate and used for all three view models, so the models are scoped to this
     * activity.
     */
    private lateinit var baseViewModelFactory: ViewModelFactory
    /**
     * Y position of the last ACTION_DOWN seen by setOnTouchListener; each later ACTION_MOVE
     * measures from it.
     */
    var originY = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before any synthetic view access, such as layoutBaseContainer or toolbar,
        // because those views come from this layout.
        setContentView(R.layout.activity_base)

        // Not attached to the window; only the keypad uses this copy.
        mParentView = layoutInflater.inflate(R.layout.activity_base, null)

        baseViewModelFactory = Injection.provideViewModelFactory(this)
        baseLoginViewModel      = ViewModelProviders.of(this, baseViewModelFactory).get(LoginViewModel::class.java)
        baseOrderViewModel      = ViewModelProviders.of(this, baseViewModelFactory).get(OrderViewModel::class.java)
        baseAlarmViewModel      = ViewModelProviders.of(this, baseViewModelFactory).get(AlarmViewModel::class.java)

        val contentViewResource = getContentViewResource()
        // Zero means the subclass has no content; the base frame still gets its toolbar, drawer
        // and listeners.
        if (contentViewResource != 0) {
            val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // attachToRoot is true, so the subclass views become children of the base container
            // and are reachable by id from this activity.
            inflater.inflate(contentViewResource, layoutBaseContainer, true)
        }

        // These run after the content is inflated, and in this order: initDrawerMenu fills the
        // adapters before the bottom tool view refreshes, and listeners are wired last.
        initToolbar()
        initDrawerMenu()
        customBottomToolView.refresh()
        initListener()

        //알람 수신
        if(this !is MainNewActivity || this !is WebActivity) {
            // Each "pushMessageReceived" local broadcast triggers searchAlarm; searchAlarm also
            // runs once now so the toolbar count is filled at start.
            LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, IntentFilter("pushMessageReceived"))
            searchAlarm()
        }

    }

    /**
     * Wires the click handlers of the base frame. The empty handlers on the popup and drawer
     * container consume taps so they do not reach the views underneath.
     */
    private fun initListener(){

        layoutMenu               .setOnClickListener{ openDrawerMenu() }
        layoutBack               .setOnClickListener{ onBackPressed()  }
        layoutBmuPopup           .setOnClickListener{ }
        layoutDrawerContainer    .setOnClickListener{ }

        tvBmuInfo.setOnClickListener {
            ActivityUtil.startInvestmentActivity(this, InvestTabType.BUSINESS_INFO.ordinal)
        }

        ivBmuQuestion.setOnClickListener {
            // The icon's selected state is the only record of whether the popup is open; each tap
            // flips it, and the popup visibility follows.
            ivBmuQuestion.isSelected = !ivBmuQuestion.isSelected
            ivBmuQuestion.isSelected.let {
                if(it) layoutBmuPopup.toVisible()
                else layoutBmuPopup.toGone()
            }
        }

        ivBmuClose.setOnClickListener {
            // Resetting the selected flag keeps the icon in step, so the next question tap opens
            // the popup rather than closing it.
            ivBmuQuestion.isSelected = false
            layoutBmuPopup.toGone()
        }

        customBottomToolView.addDrawerListener(object : BottomToolAdapter.OnDrawerListener{
            override fun onMenu() {
                // Opens the drawer directly, without the first-item refresh that openDrawerMenu
                // does.
                baseDrawerLayout.openDrawer(Gravity.END, true)
            }
            override fun onTabMove(position: Int) {
                onPageTabMoveListener?.onTabMove(position)
            }

            override fun onOrderRegistClick() {
                ActivityUtil.startOrderRegistActivity(this@BaseActivity)
            }
        })

        toolbar.addDrawerListener(object: MyToolbarView.OnDrawerListener{
            override fun onMenu() {
                baseDrawerLayout.openDrawer(Gravity.END, true)
            }

            override fun onTabMove(position: Int) {
                onPageTabMoveListener?.onTabMove(position)
            }
        })
    }

    /**
     * MAIN shows only layoutMainToolbar; BACK and EXCLUDE_BACK both show only toolbar; NONE hides
     * both. toolbar.initData runs in every case, even when the toolbar ends up hidden.
     */
    private fun initToolbar(){
        toolbar.initData(this)

        when(isToolbarStyle()){
            ToolbarType.MAIN         -> { layoutMainToolbar.toVisible(); toolbar.toGone() }
            ToolbarType.BACK         -> { layoutMainToolbar.toGone();    toolbar.toVisible() }
            ToolbarType.EXCLUDE_BACK -> { layoutMainToolbar.toGone();    toolbar.toVisible() }
            ToolbarType.NONE         -> { layoutMainToolbar.toGone();    toolbar.toGone() }
        }
    }

    /**
     * Lets a subclass tie a RecyclerView's vertical drags to the bottom tool bar, using originY as
     * the drag start.
     */
    fun setOnTouchListener(rv: RecyclerView) {
        rv.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {

                when (e.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Every new touch resets the start point, so the threshold is measured per
                        // gesture.
                        originY = e.y
                    }

                    MotionEvent.ACTION_MOVE -> {
                        val diff: Float = e.y - originY
                        // A drag must pass 120 px either way before anything changes. For example,
                        // down at y=300 and a move to y=450 gives diff 150, which shows the bar; a
                        // move to y=150 gives -150, which hides it; any move within ±120 changes
                        // nothing.
                        if (0 < diff && 120 < diff) {
                            //show
                            customBottomToolView.toVisible()
                        } else if (diff < 0 && diff < -120) {
                            //hide
                            customBottomToolView.toGone()
                        }
                    }
                }
                // Returning false never intercepts, so the list still scrolls and gets its own
                // clicks.
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
        })
    }

    /**
     * Fills the drawer from R.array.drawer_main_menu. Entry i becomes left item i and right item
     * i, whose sub-menu comes from getRightSubMenu(i); every sub-item is also copied into
     * listSearchData for the search box. Item 0 starts selected in both lists.
     */
    private fun initDrawerMenu(){

        // Shows the user name from the locally stored login data at the time the screen is
        // created.
        tvToolNickName.text = BaseApplication.getInstance().getLocalLoginData().userName

        // The close button appears only on the side that matches the configured menu location.
        if (KosUtil.menuLocation == MenuLocationType.MENU_LEFT) {
            tvToolBottomCloseLeft.toVisible()
            tvToolBottomCloseRight.toGone()
        } else {
            tvToolBottomCloseLeft.toGone()
            tvToolBottomCloseRight.toVisible()
        }

        var rv = rvSearchList
        rv.layoutManager = LinearLayoutManager(rv.context)
        rv.itemAnimator = DefaultItemAnimator()
        rv.adapter = adapterSearch

        rv = rvLeftMenu
        rv.layoutManager = LinearLayoutManager(rv.context)
        rv.itemAnimator = DefaultItemAnimator()
        rv.adapter = adapterLeft

        rv = rvRightMenu
        rv.layoutManager = LinearLayoutManager(rv.context)
        rv.itemAnimator = DefaultItemAnimator()
        rv.adapter = adapterRight

        // Starts selected because the right list starts at the top; the scroll listener below
        // keeps it in step.
        vLeftTopMargin.isSelected = true

        val mainMenuArray = resources.getStringArray(R.array.drawer_main_menu)

        // Clears the search source before refilling it, so the search list never holds the same
        // sub-item twice from this method.
        listSearchData.clear()
        mainMenuArray.forEachIndexed { index, title ->

            adapterLeft.addItem(DrawerMenuData().apply {
                this.title = title
                this.isSelectedMenu = index == 0
            })

            // Right Menu
            val listSubMenu = getRightSubMenuList(index)
            adapterRight.addItem(DrawerMenuData().apply {
                this.title = title
                this.isSelectedMenu = index == 0
                this.menuType = DrawerMenuType.getType(index)
                this.listSubMenu = listSubMenu
            })

            listSubMenu.forEach {
                listSearchData.add(DrawerMenuData().apply {
                    this.title = it.title
                    // Search text pairs the main title with the sub title through a format
                    // resource, e.g. main "Order" and sub "Buy" are both passed into
                    // R.string.drawer_search_contents.
                    this.searchName = String.format(toResString(R.string.drawer_search_contents), title, it.title)
                })
            }

        }

        // The adapters are notified once after the whole loop rather than after each added item.
        adapterLeft.notifyDataSetChanged()
        adapterRight.notifyDataSetChanged()

        rvRightMenu.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            // Keeps the left list's highlight in step with the section at the top of the right
            // list.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

                val lm = recyclerView.layoutManager as LinearLayoutManager
                val firstVisibleItem = lm.findFirstVisibleItemPosition()
                val canScrollDown = rvRightMenu.canScrollVertically(1)

                // Once the right list cannot scroll further down, the last section is selected
                // even if its header is not the first visible item, so a short final section can
                // still be highlighted.
                if (!canScrollDown) {
                    adapterLeft.setSelectedPosition(adapterLeft.getItems().size - 1)
                    adapterRight.setSelectedPosition(adapterLeft.getItems().size - 1)
                } else {
                    // Positions 0 and 1 (the margin view and the first section) both count as the
                    // top; there the margin view is marked selected and section 0 is highlighted.
                    if (firstVisibleItem < 2) {
                        if ( !vLeftTopMargin.isSelected ) vLeftTopMargin.isSelected = true
                    } else {
                        if (vLeftTopMargin.isSelected) vLeftTopMargin.isSelected = false
                    }

                    if (firstVisibleItem < 2 ) {
                        adapterLeft.setSelectedPosition(0)
                        adapterRight.setSelectedPosition(0)
                    } else {
                        // For example, a first visible position of 4 selects section 3 in both
                        // adapters.
                        adapterLeft.setSelectedPosition(firstVisibleItem - 1) //마진뷰때문에 1빼준다.
                        adapterRight.setSelectedPosition(firstVisibleItem - 1) //마진뷰때문에 1빼준다.
                    }
                }
            }
        })

        etToolSearch.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(p0: Editable?) {}
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            // Every change rebuilds the results. Empty text hides the result frame; otherwise the
            // sub-items whose title contains the text, with case counted, are listed, or the empty
            // message is shown when none match.
            override fun onTextChanged(str: CharSequence?, p1: Int, p2: Int, p3: Int) {

                if ( str.isNullOrEmpty() ) {
                    layoutSearchListFrame.toGone()
                } else {
                    layoutSearchListFrame.toVisible()

                    // Matching uses only title; searchName is what the result row is given to
                    // display.
                    val searchData = listSearchData.filter { it.title.contains(str!!) }

                    // The list is cleared and notified before the new results are added, so old
                    // results never linger.
                    adapterSearch.clearList()
                    adapterSearch.notifyDataSetChanged()

                    if ( searchData.isEmpty() ) {
                        rvSearchList.toGone()
                        tvSearchEmpty.toVisible()
                    } else {
                        rvSearchList.toVisible()
                        tvSearchEmpty.toGone()
                        // The typed text is passed to the adapter along with the rows.
                        adapterSearch.setSearchContents(str.toString())
                        searchData.forEach {adapterSearch.addItem(it)  }
                        adapterSearch.notifyDataSetChanged()
                    }
                }
            }
        })

        // Reports the search action as handled, so the keyboard's search key does nothing further;
        // results already update as the user types.
        etToolSearch.setOnEditorActionListener{ v, actionId, event -> var handled = false
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                handled = true
            }
            handled
        }

        // Every drawer shortcut closes the drawer before it navigates, so the drawer is shut if
        // the user comes back to this screen.
        ivToolHome             .setOnClickListener { closeDrawerMenu(); ActivityUtil.startHomeActivity(this) }
        tvToolLogout           .setOnClickListener {
            // Hides the keyboard before the logout dialog shows, so the two do not overlap.
            etToolSearch.hideKeyboard()
            ViewUtils.alertLogoutDialog(this, toResString(R.string.drawer_logout_contents)
                , BaseActivityLogOutAction(this))
        }

        ivToolAlarm            .setOnClickListener { closeDrawerMenu(); ActivityUtil.startMyPageActivity(this, MyPageTabType.ALARM.ordinal)   }
        ivToolSetting          .setOnClickListener { closeDrawerMenu(); ActivityUtil.startSettingNewActivity(this, SettingTabType.ALARM.ordinal) }
        tvToolBottomChat       .setOnClickListener { closeDrawerMenu(); ActivityUtil.startChatListActivity(this)            }
        tvToolBottomChat       .setOnClickListener { closeDrawerMenu(); ActivityUtil.startChatListActivity(this)            }
        tvToolBottomService    .setOnClickListener { closeDrawerMenu(); ActivityUtil.startCustomerCenterActivity(this, CustomerTabType.SERVICE.ordinal)    }
        tvToolBottomOneAndOne  .setOnClickListener { closeDrawerMenu(); ActivityUtil.startCustomerCenterActivity(this, CustomerTabType.ONE_AND_ONE.ordinal) }
        tvToolBottomQuick      .setOnClickListener { closeDrawerMenu(); ActivityUtil.startQuickMenuActivity(this)          }
        tvToolBottomCloseLeft  .setOnClickListener { closeDrawerMenu() }
        tvToolBottomCloseRight .setOnClickListener { closeDrawerMenu() }

        ivToolShutDown         .setOnClickListener {
            // The "no" button gets a no-op action and "yes" gets the exit action built with this
            // activity.
            ViewUtils.alertCustomDialog(this, toResString(R.string.drawer_shutdown_contents), toResString(R.string.no), toResString(R.string.yes)
                , BaseActivityNoOpAction, BaseActivityExitAction(this)) }
    }

    /**
     * Replaces any earlier listener; only one receives tab moves at a time.
     */
    fun setOnPageTabMoveListener(onPageTabMoveListener: (BaseActivity.OnPageTabMoveListener)  ) {
        this.onPageTabMoveListener = onPageTabMoveListener
    }

    interface OnPageTabMoveListener{
        fun onTabMove(position: Int)
    }

    /**
     * Turns sub-menu titles into items tagged with the same menu type as their parent index.
     */
    private fun getRightSubMenuList(index: Int)
            = getRightSubMenu(index).map { DrawerMenuData().apply {
                                                menuType    =   DrawerMenuType.getType(index)
                                              title       =   it
                                            } }.toMutableList()

    /**
     * Indexes are compared with each DrawerMenuType's type value; an index matching none of them
     * falls back to the order sub-menu.
     */
    private fun getRightSubMenu(index: Int): Array<String>{

        return when(index){
            DrawerMenuType.ORDER             .type      -> resources.getStringArray(R.array.drawer_order)
            DrawerMenuType.STOCK_INFO        .type      -> resources.getStringArray(R.array.drawer_stock_info)
            DrawerMenuType.MYPAGE            .type      -> resources.getStringArray(R.array.drawer_mypage)
            DrawerMenuType.CUSTOMER_CENTER   .type      -> resources.getStringArray(R.array.drawer_customer)
            DrawerMenuType.SETTING           .type      -> resources.getStringArray(R.array.drawer_setting)
            else                                        -> resources.getStringArray(R.array.drawer_order)
        }
    }

    /**
     * Lazy, so the adapters are built on first use in initDrawerMenu; each is given a listener
     * object holding this activity.
     */
    val adapterLeft  :  DrawerLeftMenuAdapter by lazy {  DrawerLeftMenuAdapter(BaseActivityAdapterLeftListener(this)) }
    val adapterRight :  DrawerRightMenuAdapter by lazy { DrawerRightMenuAdapter(BaseActivityAdapterRightListener(this)) }
    private val adapterSearch:  DrawerRelationSearchAdapter  by lazy {
        DrawerRelationSearchAdapter(
            BaseActivityAdapterSearchListener(this)
        )
    }

    /**
     * Flat list of every sub-menu item, built by initDrawerMenu; the search box filters this list
     * and never the adapters.
     */
    private val listSearchData = mutableListOf<DrawerMenuData>()

    private fun openDrawerMenu() {
        // Rebinds the first right-hand item each time the drawer is opened through layoutMenu.
        adapterRight.notifyItemChanged(0)
        baseDrawerLayout.openDrawer(Gravity.END, true)
    }

    /**
     * Closes only when the drawer is open, so callers can use it safely either way.
     */
    fun closeDrawerMenu() { if (baseDrawerLayout.isDrawerOpen(Gravity.END)) baseDrawerLayout.closeDrawer(Gravity.END, true) }

    fun closeKeyPad() {
        // Posted so the keypad ends after the current event finishes; the reference is cleared in
        // the same posted step, so onBackPressed sees it non-null until then.
        Handler().post {
            customKbKeyPad?.endKMVNumpad()
            customKbKeyPad = null
        }
    }

    /**
     * Back first closes an open keypad, then an open drawer, and only then leaves the screen.
     */
    override fun onBackPressed() {
        when {
            customKbKeyPad != null -> closeKeyPad()
            baseDrawerLayout.isDrawerOpen(Gravity.END) -> baseDrawerLayout.closeDrawer(Gravity.END, true)
            else -> super.onBackPressed()
        }
    }

    fun finish(transition: ActivityTransition) {
        // The transition is applied right after finish, because overridePendingTransition only
        // affects the transition that has just been started.
        super.finish()
        setTransitionAnimation(transition)
    }

    /**
     * Every transition helper below passes 0 for both animations, which turns the transition
     * animation off; values not matched leave the default.
     */
    fun setTransitionAnimation(transition: ActivityTransition) {
        when(transition) {
            ActivityTransition.IN_FROM_BOTTOM -> setInFromBottomTransition()
            ActivityTransition.OUT_TO_BOTTOM  -> setOutToBottomTransition()
            ActivityTransition.IN_FROM_RIGHT  -> setInFromRightTransition()
            ActivityTransition.OUT_TO_RIGHT   -> setOutToRightTransition()
            ActivityTransition.FADE           -> setFadeTransition()
            else -> {}
        }
    }

    private fun setOutToBottomTransition() = overridePendingTransition(0, 0)
    private fun setInFromBottomTransition() = overridePendingTransition(0, 0)
    private fun setInFromRightTransition() = overridePendingTransition(0, 0)
    private fun setOutToRightTransition() = overridePendingTransition(0, 0)
    private fun setFadeTransition() = overridePendingTransition(0, 0)

    fun showToast(title: String) {
        // Uses the application context, so the toast does not keep a reference to this activity.
        Toast.makeText(BaseApplication.getAppContext(), title, Toast.LENGTH_SHORT).show()
    }

    /**
     * INVISIBLE rather than GONE keeps the bar's layout space when hidden.
     */
    open fun showProgress(isShow: Boolean) { if(isShow) progress_bar_login.toVisible() else progress_bar_login.toInvisible()
    }

    private val tag: String = "Lifecycle"

    /**
     * Holds every Rx subscription made here, so clearing it in onDestroy stops callbacks from
     * touching views after the screen is gone.
     */
    private val baseDisposable = CompositeDisposable()


    override fun onDestroy() {
        baseDisposable.clear()

        // Only activities other than MainNewActivity unregister the alarm receiver here; for
        // MainNewActivity only its tag is logged.
        if(this !is MainNewActivity) {
            LogUtil.e(tag, "종료 메인이 아니다")
            LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver)
        }else{
            val tag = (this as MainNewActivity).tag
            LogUtil.e(tag, "종료 메인이 맞아!!!!")
        }
        super.onDestroy()
    }

    /**
     * Logs out on an IO thread and handles the result on the main thread; on success it clears the
     * saved login info and opens a fresh login screen. A failure is only printed, so the user
     * stays logged in.
     */
    internal fun logOut() {

        baseDisposable.add(baseLoginViewModel.logout(BaseApplication.getInstance().getLocalLoginData().userId)
            .subscribeOn(Schedulers.io())
            .observeOn(mainThread())
            .subscribe(
                { response ->
                    LogUtil.d(tag, "response : $response")
                    val pref = KosSharedPreferences(this)
                    pref.clearLoginInfo()
                    ActivityUtil.startCleanLoginActivity(this)
                },
                { t -> t.printStackTrace() }
            ))
    }

    /**
     * Open, so subclasses can replace how server errors and plain alerts are shown.
     */
    open fun showErrorMsg(code: String?, msg: String?) { ViewUtils.showErrorMsg(this, code, msg) }
    open fun alertDialog(msg: String) { ViewUtils.alertDialog(this, msg, BaseActivityAlertDialogAction) }

    /**
     * Step numbers of the MyPass sign sequence; each is sent as the Handler message's what value,
     * so the order of the values is the order of the steps.
     */
    private val _STEP_IDLE                          = -1
    private val _STEP_INITIALIZE                    = 0         // 공동인증 서비스 초기화
    private val _STEP_CHECK_VERSION                 = 1         // MyPass (Agent) 설치 버전 확인
    private val _STEP_SEND_CUSTOM_UI_RESOURCES      = 2         // 서명 요청
    private val _STEP_COMPLETED                     = 3

    /**
     * Starts at the idle value so that the first proceedNextStep lands on _STEP_INITIALIZE.
     */
    private var baseCurrentStep = _STEP_IDLE

    /**
     * Moves to the next step and dispatches it as a message, so each step runs in a later
     * main-loop turn rather than inside the SDK callback that finished the previous step.
     */
    private fun proceedNextStep() {
        baseCurrentStep++
        baseHandler.sendEmptyMessage(baseCurrentStep)
    }

    /**
     * Built when the activity is constructed, so it is bound to that thread's looper. Only steps 0
     * to 2 have handlers; returning false lets the message continue to the Handler's own
     * handleMessage.
     */
    private var baseHandler = Handler(object : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            when (msg.what) {
                _STEP_INITIALIZE            -> initializeMyPass()
                _STEP_CHECK_VERSION         -> checkMyPassVersion()
                _STEP_SEND_CUSTOM_UI_RESOURCES  -> requestSign()

            }
            return false
        }
    })

    /**
     * Always restarts from initialization: -1 goes to 0, and each successful step moves on, 0 to 1
     * to 2.
     */
    fun authMyPass() {
        baseCurrentStep = _STEP_IDLE
        proceedNextStep()
    }

    /** Step 01. 공동인증 서비스를 초기화 */
    private fun initializeMyPass() {
        // The dialog stays up until the SDK callback, or the immediate error check below,
        // dismisses it.
        showProgressDialog("", "초기화 중입니다.")

        // The return value reports a failure that happens at once, while the callback reports the
        // final result; success in the callback moves on to the version check.
        val ret = SKCertManager.initMyPass(this, LoginActivity.MY_LICENSE, LoginActivity.MY_LAUNCHMODE) { _, resultCode, message ->

            baseMainProgress?.dismiss()

            if (resultCode != 0) {
                // These three codes go to the SDK's own error popup, and any other non-zero code
                // is shown as a toast; in either case the sequence stops there.
                if (resultCode == 1103 || resultCode == 1110
                    || resultCode == 1111
                ) {
                    SKCertManager.showErrorPopup(resultCode)
                } else {
                    Toast.makeText(applicationContext, message, Toast.LENGTH_LONG).show()
                    baseMainProgress?.dismiss()
                }

            } else {
                proceedNextStep()
            }
        }

        // When the call itself fails, the codes 1103, 1110 and 1111 get the SDK popup, and any
        // other code closes this activity.
        if (ret != 0) {
            Toast.makeText(applicationContext, "MyPass 초기화 중 오류가 발생하였습니다.(" + ret + ")", Toast.LENGTH_SHORT).show()
            baseMainProgress?.dismiss()

            if (ret == 1103 || ret == 1110
                || ret == 1111
            ) {
                SKCertManager.showErrorPopup(ret)
            } else {
                finish()
            }
        }
    }

    /** Step 02. 설치 Agent의 버전을 확인 */
    private fun checkMyPassVersion() {
        // Any non-zero code stops the sequence; only 1103, 1110 and 1111 show a popup, so other
        // failures just end with the dialog dismissed.
        showProgressDialog("", "MyPass 버전을 확인합니다.")

        SKCertManager.getMyPassVersion(this) { _, resultCode, message ->
            baseMainProgress?.dismiss()

            if (resultCode != 0) {
                if (resultCode == 1103 || resultCode == 1110
                    || resultCode == 1111
                ) {
                    baseMainProgress?.dismiss()
                    SKCertManager.showErrorPopup(resultCode)
                }

            } else {
                // The version text reported by the SDK is shown to the user before signing starts.
                Toast.makeText(applicationContext, "설치된 MyPass의 버전은 " + message + " 입니다.", Toast.LENGTH_LONG).show()
                proceedNextStep()
            }
        }
    }

    /** Step. 03 서명 요청 */
    private fun requestSign() {
        // The last step of the sequence: it signs the bytes of a fixed string and, on success,
        // passes the signed data to onMyPassSignListener. It never calls proceedNextStep, so the
        // chain ends here.
        try {
            val serverRandom    = "ServerRandom"

            val plainText = serverRandom.toByteArray()

            SKCertManager.sign(104, null, plainText, 10, true, ComUtil.getPolicyMode(), null, SKCallback.SignCallback
            { _, resultCode, message, signData, certBase64, _ ->

                if (resultCode != 0) {
                    // 1108: 세션 만료
                    if (resultCode == 1108) {
                        Log.e(LoginActivity::class.java.simpleName, "RESULT_CODE_ERROR_SESSION_EXPIRED")
                    } else {
                        Toast.makeText(applicationContext, "[SKCertManager.sign()] ERR($resultCode\n$message)", Toast.LENGTH_SHORT).show()
                            // Both failure branches return from the callback, so the listener is
                            // never called unless the result code is 0.
                            return@SignCallback
                        }
                    return@SignCallback

                } else {
                    Log.d(LoginActivity::class.java.simpleName, signData)

                    // The certificate comes back as Base64 and is decoded to binary before it is
                    // parsed; its fields are only logged.
                    val certInfo = SKSystemCertInfo(SKUtil.b642bin(certBase64))
                    Log.d(LoginActivity::class.java.simpleName, "certInfo.issuerDN : " + certInfo.issuerDN)
                    Log.d(LoginActivity::class.java.simpleName, "certInfo.b64PublicKeyInfo : " + certInfo.b64PublicKeyInfo)
                    Log.d(LoginActivity::class.java.simpleName, "certInfo.subjectDN : " + certInfo.subjectDN)
                    Log.d(LoginActivity::class.java.simpleName, "certInfo.serialNumber : " + certInfo.serialNumber)
                    Log.d(LoginActivity::class.java.simpleName, "certInfo.certPolicyIdString : " + certInfo.certPolicyIdString)
                    val subjectDN = certInfo.subjectDN
                    Log.d(LoginActivity::class.java.simpleName, "certInfo.subjectDN : $subjectDN")

                    // The listener receives the certificate type constant, the signed data and the
                    // value "1"; a null listener means the signature is dropped.
                    onMyPassSignListener?.onMyPassSign(LoginNewActivity.CERTI_TYPE_ACCREDITED_CERTIFICATE, signData, "1")

                }
            })

        } catch (e: Exception) {
            // Exceptions thrown while starting the sign call are only printed, and no listener
            // call follows.
            e.printStackTrace()
        }
    }

    /**
     * Opens the custom keypad over the detached parent view; if textView is given, the keypad
     * shows its input there, and the listener receives the completed value.
     */
    fun showKbKeyPad(textView: TextView? = null, listener: (String, Int) -> Unit) {

        if( mParentView != null ) {
            // A new keypad is created on every call, replacing any earlier reference.
            customKbKeyPad = CustomKbKeyPad(this, mParentView!!)

            if (textView != null) customKbKeyPad?.setDisplayTextView(textView)
            customKbKeyPad?.addCompleteListener(BaseActivityKbKeyPadListener(listener, this))

            // Posted so the keypad opens after the current event has finished.
            Handler().post { customKbKeyPad?.showKeypad() }
        }
    }



    /**
     * One dialog is shared by all MyPass steps and reused after it is first created.
     */
    var baseMainProgress: MyDialog? = null
    /**
     * Creates the dialog on first use; later calls update its title and message and show it again.
     */
    private fun showProgressDialog(mTitle: String, mMessage: String) {
        if (baseMainProgress == null) {
            baseMainProgress = ViewUtils.showProgressDialog(this@BaseActivity, mTitle, mMessage, true)

        } else {
            baseMainProgress!!.title?.text = mTitle
            baseMainProgress!!.message?.text = mMessage
            baseMainProgress!!.show()
        }

        // An empty title hides the title view.
        if (mTitle.isEmpty()) baseMainProgress!!.title?.visibility = View.GONE
    }


    /**
     * Starts the certificate path. The listener is stored first, then the server check runs; on
     * success authMyPass begins the MyPass sequence, which ends in the listener. Known error codes
     * open dialogs that lead to other screens, and other errors use showErrorMsg.
     */
    fun userVerification(isTongil: String, onMyPassSignListener: OnMyPassSignListener?) {

        this.onMyPassSignListener = onMyPassSignListener

        showProgress(true)
        baseDisposable.add(baseOrderViewModel.userVerification(BaseApplication.getInstance().localLoginData.userId
            , BaseApplication.getInstance().localLoginData.serverToken, isTongil)
            .subscribeOn(Schedulers.io())
            .observeOn(mainThread())
            .subscribe(
                { response ->
                    LogUtil.d(tag, "response : $response")

                    when {
                        response.rCode == NetworkType.SUCCESS.type -> authMyPass()
                        else -> {

                            // The response code is wrapped in RegistVerificationException only to
                            // compare its code with the known error types; missing message or code
                            // become empty strings.
                            when(RegistVerificationException(response.rMsg ?: "", response.rCode ?: "").code){
                                RegistVerificationException.RegistVerificationErrType.ERR_USERINFO_MODIFY.type               -> ViewUtils.alertDialog(this, response.rMsg, BaseActivityMyPageJoinAction(this))
                                RegistVerificationException.RegistVerificationErrType.ERR_SECURITIES_ACCOUNT_MANAGEMENT.type -> ViewUtils.alertDialog(this, response.rMsg, BaseActivitySecuritiesAction(this))
                                else -> showErrorMsg(response.rCode, response.rMsg)
                            }
                        }
                    }
                    // The progress bar is hidden after any server reply, success or not; on
                    // success the MyPass steps then show their own dialog.
                    showProgress(false)
                },
                { t ->
                    showProgress(false)
                    t.printStackTrace()
                    alertDialog(toResString(R.string.network_error))
                }
            ))
    }

    /**
     * Sends a signature to the server with the given certificate type and opCode. On success it
     * stores the returned verification role in the shared login data, or an empty string when the
     * role is missing; two known error codes lead to dialogs with their own follow-up actions.
     */
    fun userAuthInfoVerification(certiType: String, signData: String, opCode: String) {

        showProgress(true)
        baseDisposable.add(baseOrderViewModel.userAuthInfoVerification(BaseApplication.getInstance().localLoginData.userId
            , BaseApplication.getInstance().localLoginData.serverToken, certiType, signData, opCode)
            .subscribeOn(Schedulers.io())
            .observeOn(mainThread())
            .subscribe(
                { response ->
                    LogUtil.d(tag, "response : $response")

                    when {
                            response.rCode == NetworkType.SUCCESS.type ->
                                BaseApplication.getInstance().localLoginData.verificationRole = response.s_VERIFICATION_ROLE ?: ""
                        else -> {

                            when(RegistVerificationException(response.rMsg ?: "", response.rCode ?: "").code) {
                                RegistVerificationException.RegistVerificationErrType.ERR_SERVICE_SIGN.type      -> ViewUtils.alertDialog(this, response.rMsg, BaseActivityEasyMembershipAction(this))
                                RegistVerificationException.RegistVerificationErrType.ERR_UPDATE_AUTH_INFO.type  -> ViewUtils.alertDialog(this, response.rMsg, BaseActivityWebUpdateAuthAction(this))
                                else -> showErrorMsg(response.rCode, response.rMsg)
                            }
                        }
                    }
                    showProgress(false)
                },
                { t ->
                    showProgress(false)
                    t.printStackTrace()
                    alertDialog(toResString(R.string.network_error))
                }
            ))
    }



    /**
     * Fetches the unread-alarm count for the logged-in user and gives it to the toolbar. Without a
     * user id it returns at once, so screens shown before login make no request.
     */
    fun searchAlarm(){

        if(BaseApplication.getInstance().localLoginData.userId.isNullOrEmpty()){
            return
        }

        baseDisposable.add(baseAlarmViewModel.searchNotReadCount(BaseApplication.getInstance().localLoginData.userId)
            .subscribeOn(Schedulers.io())
            .observeOn(mainThread())
            .subscribe(
                { response ->
                    Log.d(LoginActivity::class.java.simpleName, "response : $response")

                    // The toolbar is updated only when the code equals "0000"; any other reply
                    // leaves the last count in place.
                    if ("0000" == response.rCode) {
                        toolbar.setAlaramData(response)
                    }

                },

                { t -> t.printStackTrace() }
            ))
    }

    /**
     * Re-runs searchAlarm for each "pushMessageReceived" broadcast, so the toolbar count follows
     * incoming pushes while the receiver is registered.
     */
    private val messageReceiver: BroadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            Log.d("", "pushMessageReceived")

            searchAlarm()
        }
    }

    /**
     * Same signature as RecyclerView.OnScrollListener.onScrolled, declared here as its own
     * interface.
     */
    interface OnScrolledListener{ fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int ) }
}
