/*
 * Shows one WebFragment under a four-tab strip and changes the page it loads as the selected tab
 * changes. onCreate either builds the fragment with the notice URL and any "webHashMap" intent
 * extra, or gets it back from the state that onSaveInstanceState stored. It then adds the tabs,
 * and selecting one runs tabPositionUpdate. isDetailMove records that intent data arrived, so the
 * first tab load keeps that data instead of clearing it. Back steps through the web view's history
 * before it leaves the screen.
 */
package kr.co.zenvotro.omp

import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem

import com.google.android.material.tabs.TabLayout

import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.activity_customer_center.*
import kotlinx.android.synthetic.main.activity_base.*

import kr.co.zenvotro.omp.base.BaseActivity
import kr.co.zenvotro.omp.constants.Constants
import kr.co.zenvotro.omp.custom.CustomTabView
import kr.co.zenvotro.omp.data.Injection
import kr.co.zenvotro.omp.data.ViewModelFactory
import kr.co.zenvotro.omp.enums.CustomerTabType
import kr.co.zenvotro.omp.enums.ToolbarType
import kr.co.zenvotro.omp.extension.toResString
import kr.co.zenvotro.omp.view.MyToolbarView

class CustomerCenterActivity : BaseActivity() {
    companion object {

    }

    override fun isToolbarStyle(): ToolbarType {
        return ToolbarType.BACK
    }

    private var fragment: WebFragment? = null

    /**
     * Set only when the intent carries "webHashMap". The next tabPositionUpdate clears it and
     * skips setWebHashData(null) once, so the passed data reaches the first loaded page.
     */
    var isDetailMove = false
    private val mHandler = Handler()
    private var viewModelFactory: ViewModelFactory? = null
    private val disposable = CompositeDisposable()

    override fun getContentViewResource(): Int {
        return R.layout.activity_customer_center
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        toolbar.initTitle(toResString(R.string.customer_title))

        viewModelFactory = Injection.provideViewModelFactory(this)

        // The fragment is built only on a fresh start. After recreation the fragment manager
        // restores it, and only the reference is looked up again.
        if (savedInstanceState == null) {
            val transaction = supportFragmentManager.beginTransaction()

            fragment = WebFragment()

            val bundle = Bundle()
            bundle.putString("url", Constants.URL_GONGJI)

            if (intent.getSerializableExtra("webHashMap") != null) {
                isDetailMove = true
                bundle.putSerializable("webHashMap",intent.getSerializableExtra("webHashMap"))
            }

            fragment?.arguments = bundle

            transaction.replace(R.id.subFragment, fragment!!)
            // commitAllowingStateLoss lets the commit go ahead even after state has been saved, at
            // the cost of that transaction possibly not being kept.
            transaction.commitAllowingStateLoss()
        } else {
            // The key is the WebFragment class name and must match the one used in
            // onSaveInstanceState.
            fragment = supportFragmentManager.getFragment(
                    savedInstanceState, WebFragment::class.java.name
            ) as WebFragment?
        }

        customTabView.setScrollableTab(true)
        customTabView.addTabItem(toResString(R.string.customer_tab_gongji))
        customTabView.addTabItem(toResString(R.string.customer_tab_service))
        customTabView.addTabItem(toResString(R.string.customer_tab_faq))
        customTabView.addTabItem(toResString(R.string.customer_tab_one_and_one))

        customTabView.addOnTabListener(object : CustomTabView.OnTabListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The tab index goes straight to CustomerTabType.getType, so the order of the
                // addTabItem calls above must match that mapping.
                tabPositionUpdate(tab!!.position)
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }
        })

        // Select the tab requested by the intent once the layout is ready
        subFragment.post {
            // Posted so it runs after layout. Index 0 is skipped because the notice URL is already
            // what the fragment was given.
            val selectedIndex = intent.getIntExtra("tab", 0)
            if (selectedIndex > 0) {
                customTabView.tabLayout.getTabAt(selectedIndex)?.select()
            }
        }

        initListener()
    }

    private fun initListener() {
        // Selecting the tab fires onTabSelected, which loads the page for that index.
        setOnPageTabMoveListener(object : BaseActivity.OnPageTabMoveListener {
            override fun onTabMove(position: Int) {
                customTabView.tabLayout.getTabAt(position)?.select()
            }
        })

        toolbar.setOnBackListner(object: MyToolbarView.OnBackListener{
            override fun onBack() {
                onBackPressed()
            }
        })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // putFragment needs a fragment that is currently added, hence the isAdded check.
        if (fragment != null && fragment!!.isAdded()) {
            supportFragmentManager.putFragment(
                    outState, WebFragment::class.java.name, fragment!!
            )
        }
    }

    /**
     * Clears history so Back won't return to the previous tab's page. It then resets or keeps the
     * hash data, loads the tab's URL, and re-attaches the same fragment instance with replace.
     */
    fun tabPositionUpdate(position: Int) {
        val transaction = supportFragmentManager.beginTransaction()

        fragment?.clearHistory()

        when (CustomerTabType.getType(position)) {
            CustomerTabType.GONGJI -> {
                if (!isDetailMove) {
                    fragment?.setWebHashData(null)
                } else {
                    isDetailMove = false
                }
                fragment!!.loadUrl(Constants.URL_GONGJI)
            }
            CustomerTabType.SERVICE -> {
                if (!isDetailMove) {
                    fragment?.setWebHashData(null)
                } else {
                    isDetailMove = false
                }
                fragment!!.loadUrl(Constants.URL_SERVICE_GUIDE)
            }
            CustomerTabType.FAQ -> {
                if (!isDetailMove) {
                    fragment?.setWebHashData(null)
                } else {
                    isDetailMove = false
                }
                fragment!!.loadUrl(Constants.URL_FAQ)
            }
            CustomerTabType.ONE_AND_ONE -> {
                if (!isDetailMove) {
                    fragment?.setWebHashData(null)
                } else {
                    isDetailMove = false
                }
                // The login id is added after the reset above, so this tab gets it whether or not
                // the other data was kept.
                fragment?.addWebHashData("LOGIN_ID", BaseApplication.getInstance().getLocalLoginData().userId)
                fragment!!.loadUrl(Constants.URL_ONE_AND_ONE_QUESTION)
            }
        }

        transaction.replace(R.id.subFragment, fragment!!)
        transaction.commitAllowingStateLoss()
    }

    /**
     * When tab 0 is current, this loads the page directly without moving the selection. For
     * example, position 2 loads the FAQ URL while tab 0 stays selected. Otherwise it selects the
     * tab and lets onTabSelected do the load.
     */
    fun tabMovePosition(position: Int) {
        if (customTabView.tabLayout.selectedTabPosition == 0) {
            tabPositionUpdate(position)
        } else {
            customTabView.tabLayout.getTabAt(position)?.select()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        return when {
            // Calls super.onBackPressed directly, so the toolbar home button skips the web-history
            // step in this class's onBackPressed.
            id == android.R.id.home -> {
                super.onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onStop() {
        super.onStop()
        // clear() disposes the current subscriptions but, unlike dispose(), leaves the container
        // usable after a later restart.
        disposable.clear()
        toolbar.dispose()
    }

    override fun onBackPressed() {
        // If the web view can go back, Back only moves back in its history. Otherwise, or when
        // there is no fragment, the activity's normal back runs with no transition animation.
        fragment?.run {
            if (webView!!.canGoBack()) {
                webView!!.goBack()
            } else {
                super.onBackPressed()
                overridePendingTransition(0, 0)
            }
        } ?: run {
            super.onBackPressed()
            overridePendingTransition(0, 0)
        }
    }
}
