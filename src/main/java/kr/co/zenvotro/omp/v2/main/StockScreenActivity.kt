/*
 * Shows one stock's summary header and a small price chart above a web fragment, and lets the user
 * toggle the stock as a favorite. onCreate reads the URL, stock code and optional ENTP_NO extras.
 * On first creation it adds the web fragment, then it resets the header to placeholders and starts
 * two background requests through CorpInfoFetchr: one fills the header via updateStockData, the
 * other draws the chart via updateStockChart. The info response sets isFavorite and stkType, and
 * setFavorite later reads them to choose between removing and adding the favorite. The info and
 * chart requests are held in a CompositeDisposable that onStop clears.
 */
package kr.co.zenvotro.omp.v2.main

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle

import androidx.core.content.ContextCompat

import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.utils.Utils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_v2_stock_screen.*

import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.extension.toResColor
import kr.co.zenvotro.omp.extension.toVisible
import kr.co.zenvotro.omp.v2.api.processCommonResponseError
import kr.co.zenvotro.omp.v2.api.corpinfo.CorpInfo
import kr.co.zenvotro.omp.v2.api.corpinfo.CorpInfoFetchr
import kr.co.zenvotro.omp.v2.api.corpinfo.CorpPriceData
import kr.co.zenvotro.omp.v2.util.decimalFormat
import kr.co.zenvotro.omp.v2.util.rateFormat
import kr.co.zenvotro.omp.v2.util.setStatusBarWithSapphireBackground
import kr.co.zenvotro.omp.v2.util.showAlert

private const val KEY_INTENT_URL = "key.intent.url"
private const val KEY_INTENT_ENTP_NO = "key.intent.entp.no"
private const val KEY_INTENT_STOCK_CODE = "key.intent.stock.code"

class StockScreenActivity : WebV2ActivityBase() {

    /**
     * Whether the stock is a favorite; it decides which request setFavorite sends and is changed
     * only by updateStockData, initStockData or a successful favorite response.
     */
    private var isFavorite = false
    /**
     * Set in onCreate from the intent, before any click can reach setFavorite.
     */
    private lateinit var stkCode: String
    /**
     * Type sent with addToFavorite; it becomes "B" only when the info response has BQ_YN "B" and
     * otherwise stays "Q".
     */
    private var stkType = "Q"

    private val disposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarWithSapphireBackground(this)
        setContentView(R.layout.activity_v2_stock_screen)

        // Handlers are attached after setContentView because the synthetic view properties need
        // the inflated layout.
        setActionHandlers()
        // The !! makes a missing stock code extra fail at startup; newIntent always supplies it.
        stkCode = intent.getStringExtra(INTENT_STOCK_CODE)!!

        // The fragment is added only on first creation. On recreation the fragment manager
        // restores the fragment itself.
        if (savedInstanceState == null) {
            val url = intent.getStringExtra(INTENT_URL)!!
            val entpNo = intent.getStringExtra(INTENT_ENTP_NO)!!

            val initialMessage = HashMap<String, String>()
            initialMessage["STK_CODE"] = stkCode
            // newIntent defaults entpNo to an empty string, so the ENTP_NO key is sent only when a
            // caller passes a real value.
            if (entpNo.isNotEmpty()) initialMessage["ENTP_NO"] = entpNo

            val fragment = WebV2Fragment.newInstanceForModal(url, true, initialMessage)
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commitAllowingStateLoss()
        }

        initStockPriceChart()
        // Called with no argument to show "-" placeholders until the info response arrives.
        updateStockData()

        // The info and chart requests run independently; each updates only its own views, so
        // neither waits for the other.
        requestBasicStockInfo()
    }

    /**
     * Turns the chart into a static line: no touch, zoom, axes, grid, legend or description, no
     * margin, and an empty no-data text so nothing shows before data arrives.
     */
    private fun initStockPriceChart() {
        stock_price_chart.isTouchEnabled = false
        stock_price_chart.setPinchZoom(false)
        stock_price_chart.description.isEnabled = false
        stock_price_chart.setDrawGridBackground(false)
        stock_price_chart.xAxis.isEnabled = false
        stock_price_chart.axisLeft.isEnabled = false
        stock_price_chart.axisRight.isEnabled = false
        stock_price_chart.legend.isEnabled = false
        stock_price_chart.setMinOffset(0f)
        stock_price_chart.setNoDataText("")
    }

    /**
     * A null corpInfo resets the header via initStockData; otherwise each view is filled from the
     * response, and null price fields show as empty text rather than "-".
     */
    private fun updateStockData(corpInfo: CorpInfo? = null) {
        if (corpInfo == null) {
            initStockData()
            return
        }

        // Any value other than "Y", including null, counts as not a favorite.
        isFavorite = corpInfo.FAV_CORP_YN == "Y"
        iv_favorite.background = ContextCompat.getDrawable(this, if (isFavorite) R.drawable.ic_favorite_star_on else R.drawable.ic_favorite_star_off)

        // IS_TONGIL takes priority over BQ_YN, so a stock with both flags set gets the first label
        // and leaves stkType unchanged.
        when {
            corpInfo.IS_TONGIL == "Y" -> {
                tv_is_otc.text = "증"
                tv_is_otc.setTextColor(R.color.stock_kind_k.toResColor())
            }
            corpInfo.BQ_YN == "B" -> {
                tv_is_otc.text = "B"
                tv_is_otc.setTextColor(R.color.stock_kind_b.toResColor())
                stkType = "B"
            }
            else -> {
                tv_is_otc.text = "Q"
                tv_is_otc.setTextColor(R.color.stock_kind_q.toResColor())
            }
        }

        tv_stock_name.text = corpInfo.STK_NM
        tv_stock_code.text = corpInfo.STK_CODE

        tv_price.text = corpInfo.STD_PRICE?.let { decimalFormat(it) } ?: ""
        tv_price_diff.text = corpInfo.INC_PRICE?.let { decimalFormat(it) } ?: ""
        tv_price_diff_rate.text = corpInfo.INC_RATE?.let { rateFormat(it) } ?: ""
        // The sign of INC_PRICE picks one color for all four price views: 150 gives the up color,
        // -30 the down color, and 0 or null the unchanged color.
        val textColor = when {
            corpInfo.INC_PRICE == null -> R.color.stock_price_unchanged.toResColor()
            corpInfo.INC_PRICE!! > 0 -> R.color.stock_price_up.toResColor()
            corpInfo.INC_PRICE!! < 0 -> R.color.stock_price_down.toResColor()
            else -> R.color.stock_price_unchanged.toResColor()
        }
        tv_price.setTextColor(textColor)
        tv_price_diff.setTextColor(textColor)
        tv_price_diff_rate.setTextColor(textColor)
        tv_percent_mark.setTextColor(textColor)

        // The same sign test picks the arrow icon, so the icon and the text colors agree.
        val backgroundRes = when {
            corpInfo.INC_PRICE == null -> R.drawable.ic_ico_price_unchanged
            corpInfo.INC_PRICE!! > 0 -> R.drawable.ic_ico_price_up
            corpInfo.INC_PRICE!! < 0 -> R.drawable.ic_ico_price_down
            else -> R.drawable.ic_ico_price_unchanged
        }
        iv_price_up_down.background = ContextCompat.getDrawable(this, backgroundRes)

        tv_sell_min.text = corpInfo.MAEDOMIN?.let { decimalFormat(it) } ?: ""
        tv_buy_max.text = corpInfo.MAESUMAX?.let { decimalFormat(it) } ?: ""
    }

    /**
     * Placeholder state: every header text shows "-" and the star is off; iv_price_up_down is only
     * made visible, and its background is left as it was.
     */
    private fun initStockData() {
        iv_favorite.background = ContextCompat.getDrawable(this, R.drawable.ic_favorite_star_off)
        isFavorite = false
        tv_is_otc.text = "-"
        tv_stock_name.text = "-"
        tv_stock_code.text = "-"
        tv_price.text = "-"
        tv_price_diff.text = "-"
        tv_price_diff_rate.text = "-"
        iv_price_up_down.toVisible()
        tv_sell_min.text = "-"
        tv_buy_max.text = "-"
    }

    /**
     * Both requests subscribe on the io scheduler and deliver on the main thread, where the views
     * are touched. Info errors go to processCommonResponseError. The chart's error handler does
     * nothing, so the chart stays empty on failure.
     */
    private fun requestBasicStockInfo() {
        val stkCode = intent.getStringExtra(INTENT_STOCK_CODE)!!
        val getCorpInfo = CorpInfoFetchr.getCorpInfo(stkCode)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { response -> response.getFirstResultElement() }
            .subscribe(
                { updateStockData(it) },
                { error -> processCommonResponseError(this, error) }
            )
        disposable.add(getCorpInfo)

        val getCorpChartData = CorpInfoFetchr.getCorpChartData(stkCode)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { response -> response.getResultList() }
            .subscribe(
                { updateStockChart(it) },
                { }
            )
        disposable.add(getCorpChartData)
    }

    /**
     * Plots each record's STD_PRICE in list order with x starting at 1, so three records give
     * points at x = 1, 2, 3. The list must be non-empty and every STD_PRICE non-null, or the !!
     * calls throw.
     */
    private fun updateStockChart(chartData: List<CorpPriceData>) {
        val entries = chartData.mapIndexed { index, cpd ->
            Entry((index + 1).toFloat(), cpd.STD_PRICE!!.toFloat())
        }

        val minPrice = chartData.minBy { it.STD_PRICE!!.toFloat() }!!.STD_PRICE!!.toFloat()
        val maxPrice = chartData.maxBy { it.STD_PRICE!!.toFloat() }!!.STD_PRICE!!.toFloat()

        // Widen the y range so the line does not touch the chart edges
        val graphPaddingRate = 0.02f
        var yMin = minPrice
        var yMax = maxPrice
        // A flat series would give a zero-height range, so it is widened by 30% each way: all
        // prices at 500 give 350..650.
        if (minPrice == maxPrice) {
            yMin = 0.7f * minPrice
            yMax = 1.3f * maxPrice
        } else {
            // The padding is 2% of the minimum, added at both ends: prices 1000..1200 give a
            // padding of 20 and a range of 980..1220.
            val padding = graphPaddingRate * minPrice
            yMin -= padding
            yMax += padding
        }

        stock_price_chart.axisLeft.axisMinimum = yMin
        stock_price_chart.axisLeft.axisMaximum = yMax

        val set1 = LineDataSet(entries, "DataSet 1")

        set1.setDrawIcons(false)
        set1.color = Color.WHITE
        set1.setDrawValues(false)
        set1.setDrawCircles(false)
        set1.lineWidth = 1.5f
        set1.mode = LineDataSet.Mode.LINEAR
        set1.setDrawFilled(true)
        // Fill from the line down to the axis minimum
        set1.setFillFormatter { dataSet, dataProvider -> yMin }
        // Drawable fills need API 18 or later; older devices get a plain white fill instead.
        if (Utils.getSDKInt() >= 18) {
            set1.fillDrawable = ContextCompat.getDrawable(this, R.drawable.stock_price_chart_underground_fade_white)
        } else {
            set1.fillColor = Color.WHITE
        }

        val dataSets = ArrayList<ILineDataSet>()
        dataSets.add(set1)

        val data = LineData(dataSets)

        // Setting the data and then calling invalidate redraws the chart with the new axis bounds.
        stock_price_chart.data = data
        stock_price_chart.invalidate()
    }

    private fun setActionHandlers() {
        layout_back.setOnClickListener { onBackPressed() }
        layout_favorite_btn.setOnClickListener { setFavorite() }
        layout_stock_info_btn.setOnClickListener {
            showAlert(this, getString(R.string.stock_price_guide_msg))
        }
    }

    /**
     * Gives the base class the web fragment in fragment_container; the cast throws if a different
     * fragment type is there.
     */
    override fun findWebFragment() = (supportFragmentManager.findFragmentById(R.id.fragment_container) as WebV2Fragment)

    override fun onStop() {
        super.onStop()
        // clear() disposes the pending info and chart requests so their callbacks no longer touch
        // views after the activity stops, and leaves the container usable for later adds.
        disposable.clear()
    }

    /**
     * Toggles the favorite on the server based on the current isFavorite. The star and the flag
     * change only after a successful response, so a failed or rejected request leaves them as they
     * were. A rejection shows rMsg, or a fixed message when rMsg is null.
     */
    private fun setFavorite() {
        if (isFavorite) {
            CorpInfoFetchr.removeFromFavorite(stkCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response ->
                        if (response.isSuccessful) {
                            iv_favorite.background = ContextCompat
                                .getDrawable(this@StockScreenActivity, R.drawable.ic_favorite_star_off)
                            isFavorite = false
                        } else {
                            showAlert(this, response.rMsg ?: "오류가 발생했습니다.")
                        }
                    },
                    {
                        processCommonResponseError(this, it)
                    }
                )
        } else {
            CorpInfoFetchr.addToFavorite(stkCode, stkType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response ->
                        if (response.isSuccessful) {
                            iv_favorite.background = ContextCompat
                                .getDrawable(this@StockScreenActivity, R.drawable.ic_favorite_star_on)
                            isFavorite = true
                        } else {
                            showAlert(this, response.rMsg ?: "오류가 발생했습니다.")
                        }
                    },
                    {
                        processCommonResponseError(this, it)
                    }
                )
        }
    }

    companion object {
        private const val INTENT_URL = "key.intent.url"
        private const val INTENT_STOCK_CODE = "key.intent.stock.code"
        private const val INTENT_ENTP_NO = "key.intent.entp.no"

        /**
         * All three extras are always written because onCreate reads each one with !!; entpNo
         * defaults to an empty string.
         */
        fun newIntent(packageContext: Context, url: String, stkCode: String, entpNo: String = ""): Intent {
            return Intent(packageContext, StockScreenActivity::class.java).apply {
                putExtra(INTENT_URL, url)
                putExtra(INTENT_STOCK_CODE, stkCode)
                putExtra(INTENT_ENTP_NO, entpNo)
            }
        }
    }
}
