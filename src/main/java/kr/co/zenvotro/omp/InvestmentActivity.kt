/*
 * Shows investment content pages in a WebFragment and swaps the loaded URL when the user picks a
 * tab. On first launch onCreate builds the fragment with the business-info URL and the ENTP_NO
 * extra; after recreation it restores the fragment from saved state. Tab selection runs
 * tabPositionUpdate, which clears history, loads that tab's URL and commits the fragment into
 * subFragment again. Back presses close the end drawer first, then step back through WebView
 * history, then either finish or ask before exiting the app.
 */
package kr.co.zenvotro.omp

import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import androidx.core.view.GravityCompat
import com.google.android.material.tabs.TabLayout
import io.reactivex.disposables.CompositeDisposable
import java.util.HashMap
import kotlinx.android.synthetic.main.activity_investment.*
import kotlinx.android.synthetic.main.activity_base.*
import kr.co.zenvotro.omp.base.BaseActivity
import kr.co.zenvotro.omp.constants.Constants
import kr.co.zenvotro.omp.data.Injection
import kr.co.zenvotro.omp.data.ViewModelFactory
import kr.co.zenvotro.omp.enums.HomeContentsType
import kr.co.zenvotro.omp.enums.InvestTabType
import kr.co.zenvotro.omp.enums.ToolbarType
import kr.co.zenvotro.omp.extension.toResString
import kr.co.zenvotro.omp.util.ActivityUtil
import kr.co.zenvotro.omp.util.KosUtil
import kr.co.zenvotro.omp.view.MyToolbarView
import kr.co.zenvotro.omp.view.ViewUtils

class InvestmentActivity : BaseActivity() {

    companion object {
        /**
         * Set to this instance in onCreate and reset to null in onDestroy, so outside code can
         * reach the live screen only between those two calls.
         */
        var mainActivity : InvestmentActivity? = null
    }

    /**
     * 콘텐츠 화면
     */
    private var fragment: WebFragment? = null

    private var viewModelFactory: ViewModelFactory? = null
    private val mHandler = Handler()

    private val disposable: CompositeDisposable = CompositeDisposable()

    override fun isToolbarStyle() = ToolbarType.BACK

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        toolbar.initTitle(R.string.invest_title.toResString())
        // When homeContents is ORDER_SATUS the toolbar keeps its default back-button state.
        // onBackPressed later reads isBackButtonVisibility to choose between finishing and showing
        // the exit dialog.
        if(KosUtil.homeContents != HomeContentsType.ORDER_SATUS){
            if(intent.getBooleanExtra("isBackBtn", false)){
                toolbar.setBackButtonVisibility(true)
            }else{
                toolbar.setBackButtonVisibility(false)
            }
        }

        mainActivity = this

        viewModelFactory = Injection.provideViewModelFactory(this)
        // A null bundle means a fresh start, so the fragment is created here; otherwise the system
        // restores it and it is only looked up again.
        if (savedInstanceState == null) {
            val transaction = supportFragmentManager.beginTransaction()

            fragment = WebFragment()
            val extras = Bundle().apply {
                putString("url", Constants.URL_BUSINESS_INFO)
                // A missing ENTP_NO extra is sent as an empty string rather than left out of the
                // map.
                putSerializable("webHashMap", HashMap<String,String>().apply {put("ENTP_NO", intent.getStringExtra("ENTP_NO") ?: "")})
            }
            fragment!!.arguments = extras
            transaction.replace(R.id.subFragment, fragment!!)
            transaction.commitAllowingStateLoss()
        } else {
            // Uses the same class-name key as onSaveInstanceState; the result is null if the
            // fragment was not added when state was saved.
            fragment = supportFragmentManager.getFragment(savedInstanceState, WebFragment::class.java.name) as WebFragment?
        }

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Reselecting also reloads, so tapping the current tab returns it to that tab's start
            // page.
            override fun onTabReselected(tab: TabLayout.Tab) {
                tabPositionUpdate(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabSelected(tab: TabLayout.Tab) {
                tabPositionUpdate(tab.position)
            }
        })

        // Deferred until subFragment is laid out. Position 0 is skipped because the first tab is
        // selected by default and its URL was already passed to the fragment.
        subFragment.post {
            val pos = intent.getIntExtra("tab", 0)
            if (pos > 0) {
                tabLayout.getTabAt(pos)?.select()
            }
        }

        initListener()
    }

    private fun initListener(){
           // Selecting a tab here fires onTabSelected, which routes the request through
           // tabPositionUpdate.
           setOnPageTabMoveListener(object :OnPageTabMoveListener{
               override fun onTabMove(tabPosition: Int) {
                   tabLayout.getTabAt(tabPosition)?.select()
               }
           })

        toolbar.setOnBackListner(object : MyToolbarView.OnBackListener {
            override fun onBack() {
                onBackPressed()
            }
        })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        if (fragment != null && fragment!!.isAdded) {
            supportFragmentManager.putFragment(outState, WebFragment::class.java.name, fragment!!)
        }
    }

    /**
     * Throws if fragment is null, because every branch uses fragment!!.
     */
    fun tabPositionUpdate(position: Int) {
        val transaction = supportFragmentManager.beginTransaction()

        // Clearing history first stops the back button from returning to pages of the previous
        // tab.
        fragment?.clearHistory()

        when (InvestTabType.getType(position)) {
//            사업소개
            InvestTabType.BUSINESS_INFO -> {
                fragment!!.loadUrl(Constants.URL_BUSINESS_INFO)
            }
//            투자 전문가 진단
            InvestTabType.EXPERT -> {
                fragment!!.loadUrl(Constants.URL_EXPERT_DIAGNOSIS)
            }
//            기업홍보
            InvestTabType.CORPORATE_PROMOTION -> {
                fragment!!.loadUrl(Constants.URL_CORPORATE_PROMOTION)
            }
//            토론방
            InvestTabType.DISCUSSION_BOARD -> {
                fragment!!.loadUrl(Constants.URL_DISCUSSION_BOARD)
            }
//            뉴스
            InvestTabType.NEWS -> {
                fragment!!.loadUrl(Constants.URL_NEWS)
            }
//            특허
            InvestTabType.PATENT -> {
                fragment!!.loadUrl(Constants.URL_PATENT)
            }
        }

        transaction.replace(R.id.subFragment, fragment!!)
        transaction.commitAllowingStateLoss()
    }

    /**
     * With tab 0 selected the page is loaded directly and the indicator stays put. For example,
     * position 3 from tab 0 loads the discussion board while tab 0 still looks selected. From any
     * other tab, selecting the tab triggers the listener.
     */
    fun tabMovePosition(position: Int){
        if (tabLayout.selectedTabPosition == 0) {
            tabPositionUpdate(position)
        }else {
            tabLayout.getTabAt(position)?.select()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            // Calls super.onBackPressed, skipping this class's drawer and WebView history
            // handling.
            android.R.id.home -> {
                super.onBackPressed()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onStop() {
        super.onStop()
        // Pending subscriptions and toolbar resources are released on every stop, not only at
        // destroy.
        disposable.clear()
        toolbar.dispose()
    }

    override fun onDestroy() {
        super.onDestroy()
        mainActivity = null
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0) // activity 사라지는 animator 없앰
    }


    override fun getContentViewResource() = R.layout.activity_investment

    override fun onBackPressed() {
        // Checked in this order: the open end drawer, then WebView history, then leaving the
        // screen.
        if (baseDrawerLayout.isDrawerOpen(GravityCompat.END)) {
            baseDrawerLayout.closeDrawer(GravityCompat.END)
        } else {
            if (fragment != null) {
                // Throws if the fragment has no webView yet.
                if (fragment!!.webView!!.canGoBack()) {
                    fragment!!.webView!!.goBack()
                } else {
                    if(KosUtil.homeContents == HomeContentsType.ORDER_SATUS){
                        finish()
                    }else{
                        if(toolbar.isBackButtonVisibility){
                            finish()
                        }else{
                            // The first callback does nothing. The second starts the exit
                            // activity, so a root screen without a back button asks before closing
                            // the app.
                            ViewUtils.alertCustomDialog(this, R.string.drawer_shutdown_contents.toResString(), R.string.no.toResString(), R.string.yes.toResString(), {}, {
                                ActivityUtil.startExitActivity(this)
                            })
                        }
                    }
                }
            } else {
                // Same leave-or-confirm choice as above when no fragment exists.
                if(KosUtil.homeContents == HomeContentsType.ORDER_SATUS){
                    finish()
                }else{
                    if(toolbar.isBackButtonVisibility){
                        finish()
                    }else{
                        ViewUtils.alertCustomDialog(this, R.string.drawer_shutdown_contents.toResString(), R.string.no.toResString(), R.string.yes.toResString(), {}, {
                            ActivityUtil.startExitActivity(this)
                        })
                    }
                }
            }
        }
    }
}
