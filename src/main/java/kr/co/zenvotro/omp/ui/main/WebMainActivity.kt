/*
 * Hosts the main web screen: a WebFragment loaded with the main web URL fills the content area,
 * with a logo, back layout, alarm badge and progress bar around it. onCreate builds or restores
 * the fragment, hands a ViewModelFactory to WebMainPresenter, sets the back layout's visibility,
 * wires the logo and routes any pending deep link. Each resume reloads the fragment and asks the
 * presenter for alarms, whose answer arrives through setAlarmCount; a local pushMessageReceived
 * broadcast triggers the same query. Back presses close the drawer first, then walk web history,
 * then finish or ask to exit.
 */
package kr.co.zenvotro.omp.ui.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ContentLoadingProgressBar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.sendbird.syncmanager.utils.ComUtil

import io.reactivex.disposables.CompositeDisposable

import kr.co.zenvotro.omp.DeepLinker
import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.WebFragment
import kr.co.zenvotro.omp.base.BaseActivity
import kr.co.zenvotro.omp.constants.Constants
import kr.co.zenvotro.omp.custom.CustomBottomToolView
import kr.co.zenvotro.omp.data.Injection
import kr.co.zenvotro.omp.data.ViewModelFactory
import kr.co.zenvotro.omp.data.model.Alarm
import kr.co.zenvotro.omp.enums.HomeContentsType
import kr.co.zenvotro.omp.enums.ToolbarType
import kr.co.zenvotro.omp.extension.isVisible
import kr.co.zenvotro.omp.extension.toGone
import kr.co.zenvotro.omp.extension.toInvisible
import kr.co.zenvotro.omp.extension.toResString
import kr.co.zenvotro.omp.extension.toVisible
import kr.co.zenvotro.omp.ui.main.contract.WebMainContract
import kr.co.zenvotro.omp.util.ActivityUtil
import kr.co.zenvotro.omp.util.KosUtil
import kr.co.zenvotro.omp.util.LogUtil
import kr.co.zenvotro.omp.view.ViewUtils

class WebMainActivity : BaseActivity(), WebMainContract.View {
    internal val tag = this@WebMainActivity.javaClass.simpleName

    companion object {
        /**
         * Set to the newest instance in onCreate so other code can reach this activity statically.
         */
        var mainActivity: WebMainActivity? = null
    }

    override fun isToolbarStyle(): ToolbarType = ToolbarType.MAIN
    override fun getContentViewResource(): Int = R.layout.activity_web

    private lateinit var viewModelFactory: ViewModelFactory

    private var webFragment: WebFragment? = null
    private val mHandler = Handler()
    private val deepLinker = DeepLinker
    private val disposable = CompositeDisposable()
    /**
     * Built on first use, which is the initViewModel call in onCreate; every later call shares
     * that instance.
     */
    private val presenter by lazy { WebMainPresenter(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainActivity = this
        viewModelFactory = Injection.provideViewModelFactory(this)

        // A fresh start builds a new fragment; after recreation the fragment manager has already
        // restored it, so only the reference stored by onSaveInstanceState is looked up, which
        // avoids adding a second copy.
        if (savedInstanceState == null) {
            initWebView()
        } else {
            // Stays null when nothing was stored under this key, because onSaveInstanceState
            // stores the fragment only while it is added.
            webFragment = supportFragmentManager.getFragment(savedInstanceState, WebFragment::class.java.name) as WebFragment?
        }

        // Must come after viewModelFactory is assigned, because reading a lateinit property before
        // assignment throws.
        presenter.initViewModel(viewModelFactory)

        init()
        initListener()
        processDeepLink()

        // Paired with the unregister call in onDestroy; each broadcast only re-queries the alarm
        // count.
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, IntentFilter("pushMessageReceived"))
    }

    private fun init() {
        // The back layout shows when home contents is BUSINESS_INFO or the launching intent sets
        // isBackBtn, and is hidden otherwise; backPress reads this visibility to choose between
        // finishing and the exit dialog.
        if (KosUtil.homeContents == HomeContentsType.BUSINESS_INFO)
            findViewById<ConstraintLayout>(R.id.layoutBack).toVisible()
        else if (intent.getBooleanExtra("isBackBtn", false))
            findViewById<ConstraintLayout>(R.id.layoutBack).toVisible()
        else
            findViewById<ConstraintLayout>(R.id.layoutBack).toGone()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.ivLogo).setOnClickListener { refresh() }
    }

    private fun initWebView() {
        // Each call creates a new fragment and replaces whatever is in the container, so refresh
        // reloads the page from Constants.URL_WEB_MAIN.
        val transaction = supportFragmentManager.beginTransaction()
        webFragment = WebFragment()
        val bundle = Bundle()
        bundle.putString("url", Constants.URL_WEB_MAIN)

        // The optional webHashMap extra is copied into the fragment arguments only when the intent
        // carries it.
        if (intent.getSerializableExtra("webHashMap") != null) {
            bundle.putSerializable("webHashMap", intent.getSerializableExtra("webHashMap"))
        }

        webFragment!!.arguments = bundle
        transaction.replace(R.id.webFragment, webFragment!!)
        // Allowing state loss lets this run after state has been saved, at the cost that the
        // replacement may be dropped if the activity is later restored.
        transaction.commitAllowingStateLoss()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // putFragment needs the fragment attached to this manager, so a fragment that is not added
        // is skipped.
        if (webFragment != null) {
            if (webFragment!!.isAdded)
                supportFragmentManager.putFragment(outState, WebFragment::class.java.name, webFragment!!)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here; the Home/Up button closes this screen.
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun processDeepLink() {
        // The screen, tab and message come from DeepLinker; another activity is started only when
        // the screen name is non-empty.
        val screen = deepLinker.subscribeScreen()
        deepLinker.subscribeUrl()
        val tab = deepLinker.subscribeTab()
        val message = deepLinker.subscribeMessage()

        if (!screen.isNullOrEmpty()) {
            ActivityUtil.startClassForName(this, screen, tab, message)
        }
    }

    override fun setAlarmCount(alarm: Alarm) {
        // The badge shows only a count above zero. For example, result 3 shows "3", while result
        // 0, a null result or null datas hides it.
        if (alarm.datas == null) {
            findViewById<TextView>(R.id.tvAlarm).toInvisible()
        } else {
            // A null result counts as 0 here, so it hides the badge.
            if ((alarm.datas?.result ?: 0) > 0) {
                findViewById<TextView>(R.id.tvAlarm).toVisible()
                findViewById<TextView>(R.id.tvAlarm).text = alarm.datas?.result.toString()
            } else {
                findViewById<TextView>(R.id.tvAlarm).toInvisible()
                findViewById<TextView>(R.id.tvAlarm).text = ""
            }
        }
    }

    /**
     * Called on every resume and on a logo tap; it rebuilds the web fragment and re-queries
     * alarms.
     */
    override fun refresh() {
        initWebView()
        presenter.searchAlarm()
    }

    override fun showProgress(isShow: Boolean) {
        if (isShow)
            findViewById<ContentLoadingProgressBar>(R.id.progress_bar_login).toVisible()
        else
            findViewById<ContentLoadingProgressBar>(R.id.progress_bar_login).toInvisible()
    }

    override fun alertDialog(msg: String) {
        ViewUtils.alertDialog(this, msg) {
        }
    }

    override fun showErrorMsg(code: String?, msg: String?) {
        ViewUtils.showErrorMsg(this, code, msg)
    }

    override fun finish() {
        super.finish()
        // Passing zeros turns off the exit animation for every finish, including those from back
        // presses and the home button.
        overridePendingTransition(0, 0)
    }

    private fun backPress() {
        // In BUSINESS_INFO mode the screen always closes directly; otherwise a visible back layout
        // closes it, and a hidden one asks for confirmation, where yes starts the exit activity
        // and no does nothing.
        if (KosUtil.homeContents == HomeContentsType.BUSINESS_INFO) {
            finish()
            return
        }

        if (findViewById<ConstraintLayout>(R.id.layoutBack).isVisible()) {
            finish()
        } else {
            ViewUtils.alertCustomDialog(this, toResString(R.string.drawer_shutdown_contents), toResString(R.string.no), toResString(R.string.yes), {
            }, {
                ActivityUtil.startExitActivity(this)
            })
        }
    }

    override fun onBackPressed() {
        // Order of priority: an open end drawer closes first, then web history goes back one page,
        // and only then does backPress run.
        if (findViewById<DrawerLayout>(R.id.baseDrawerLayout).isDrawerOpen(Gravity.END)) {
            findViewById<DrawerLayout>(R.id.baseDrawerLayout).closeDrawer(Gravity.END)
        } else {
            if (webFragment != null) {
                val webView = webFragment!!.webView!!

                if (webView.canGoBack()) {
                    webView.goBack()
                } else {
                    backPress()
                }
            } else {
                backPress()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Also runs on the first resume after onCreate, so the fragment built there is replaced
        // right away.
        refresh()
        findViewById<CustomBottomToolView>(R.id.customBottomToolView).refresh()
    }

    override fun onStop() {
        super.onStop()
        // Clearing keeps the container usable for subscriptions added after the activity restarts.
        disposable.clear()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Log.d("WebMainActivity", "fun onNewIntent")
        // A null intent makes all four values null; only pairwiseDID and publicKey are passed on
        // to ComUtil.handler, and the other two are only logged.
        val pairwiseDID = intent?.getStringExtra("pairwiseDID")
        val publicKey = intent?.getStringExtra("publicKey")
        val clientName = intent?.getStringExtra("clientName")
        val signature = intent?.getStringExtra("signature")

        Log.d("WebMainActivity","pairwiseDID : " + pairwiseDID)
        Log.d("WebMainActivity","publicKey : " + publicKey)
        Log.d("WebMainActivity","clientName : " + clientName)
        Log.d("WebMainActivity","signature : " + signature)
        ComUtil.handler(pairwiseDID, publicKey)
    }

    override fun onDestroy() {
        // Unregisters the receiver added in onCreate; the presenter logs out and detaches before
        // super.onDestroy runs.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver)
        MainNewActivity.mainActivity = null
        presenter.logOut()
        presenter.detachView()
        super.onDestroy()
    }

    /**
     * Created along with the activity, so the receiver exists before onCreate registers it; local
     * broadcasts reach onReceive on the main thread.
     */
    private val messageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            LogUtil.d(tag, "pushMessageReceived")
            presenter.searchAlarm()
        }
    }
}
