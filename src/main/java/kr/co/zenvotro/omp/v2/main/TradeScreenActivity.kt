/*
 * Hosts a trade web page for one stock in a web fragment, under a header that shows only the
 * stock's exchange label, name and code. onCreate reads the URL and stock code extras and, on
 * first creation, adds the fragment with STK_CODE as its initial message. It then adjusts the
 * status bar window flags and requests the stock info through CorpInfoFetchr. The request runs on
 * the io scheduler, reports back on the main thread and is disposed in onStop.
 */
package kr.co.zenvotro.omp.v2.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.v2.api.processCommonResponseError
import kr.co.zenvotro.omp.v2.api.corpinfo.CorpInfoFetchr
import kr.co.zenvotro.omp.v2.util.setStatusBarWithSapphireBackground

private const val KEY_INTENT_URL = "key.intent.url"
private const val KEY_INTENT_STOCK_CODE = "key.intent.stock.code"

class TradeScreenActivity : WebV2ActivityBase() {

    private val disposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarWithSapphireBackground(this)
        setContentView(R.layout.activity_v2_trade_screen)

        findViewById<FrameLayout>(R.id.layout_back).setOnClickListener { onBackPressed() }

        if (savedInstanceState == null) {
            // Both extras are read with !!, so the activity must be started through newIntent,
            // which always sets them.
            val url: String = intent.getStringExtra(KEY_INTENT_URL)!!
            val stkCode = intent.getStringExtra(KEY_INTENT_STOCK_CODE)!!
            val map = hashMapOf<String, String>().apply { put("STK_CODE", stkCode) }
            val fragment = WebV2Fragment.newInstanceForModal(url, true, map)
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commitAllowingStateLoss()
        }

        // Lets the window draw the system bar backgrounds itself and turns off a translucent
        // status bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

        // 종목 기본 정보 조회 및 표시
        requestBasicStockInfo()
    }

    /**
     * Gives the base class the WebV2Fragment held in fragment_container.
     */
    override fun findWebFragment(): WebV2Fragment? {
        return supportFragmentManager.findFragmentById(R.id.fragment_container) as WebV2Fragment
    }

    override fun onStop() {
        super.onStop()
        // Disposes the info request so its callback cannot touch views after the activity stops.
        disposable.clear()
    }

    private fun requestBasicStockInfo() {
        val stkCode = intent.getStringExtra(KEY_INTENT_STOCK_CODE)!!
        disposable.add(
            CorpInfoFetchr.getCorpInfo(stkCode).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap { it.getFirstResultElement() }
                .subscribe({
                    // IS_TONGIL "Y" takes priority over BQ_YN "B"; anything else is labeled "Q".
                    val exchangeName = when {
                        (it.IS_TONGIL == "Y") -> "증"
                        (it.BQ_YN == "B") -> "B"
                        else -> "Q"
                    }

                    findViewById<TextView>(R.id.tv_is_otc).text = exchangeName
                    findViewById<TextView>(R.id.tv_stock_name).text = it.STK_NM
                    findViewById<TextView>(R.id.tv_stock_code).text = it.STK_CODE
                }, {
                    processCommonResponseError(this, it)
                })
        )
    }

    companion object {
        fun newIntent(packageContext: Context, url: String, stkCode: String): Intent {
            return Intent(packageContext, TradeScreenActivity::class.java)
                .apply {
                    putExtra(KEY_INTENT_URL, url)
                    putExtra(KEY_INTENT_STOCK_CODE, stkCode)
                }
        }
    }
}
