/*
 * Shows one stock's detail screen: a market-kind badge, name, price, change and change rate, best
 * sell and buy quotes, a favorite star and a small price line chart. onViewCreated wires the
 * buttons, configures the chart and fills placeholders. The host then sets stkCode and calls
 * requestBasicStockInfo, whose two RxJava requests run on the io scheduler and deliver on the main
 * thread to updateStockData and updateStockChart. isFavorite follows the star and is compared with
 * favoriteOriginalState, the value from the last loaded info, so the host can ask
 * isFavoriteStateChanged. The info and chart subscriptions are cleared in onStop.
 */
package kr.co.zenvotro.omp.v2.main

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IFillFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.utils.Utils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.extension.toResColor
import kr.co.zenvotro.omp.extension.toVisible
import kr.co.zenvotro.omp.v2.api.processCommonResponseError
import kr.co.zenvotro.omp.v2.api.corpinfo.CorpInfo
import kr.co.zenvotro.omp.v2.api.corpinfo.CorpInfoFetchr
import kr.co.zenvotro.omp.v2.api.corpinfo.CorpPriceData
import kr.co.zenvotro.omp.v2.util.showAlert
import kr.co.zenvotro.omp.v2.util.decimalFormat
import kr.co.zenvotro.omp.v2.util.rateFormat

class StockScreenFragment : Fragment() {

    /**
     * Holds only the info and chart subscriptions, so clearing it in onStop drops their pending
     * results.
     */
    private val disposable = CompositeDisposable()

    /**
     * Must be assigned before the back button is tapped, since its click handler calls
     * closeStockScreen on it.
     */
    lateinit var mainV2Activity: MainV2Activity

    lateinit var entpNo: String

    /**
     * Favorite flag from the last loaded CorpInfo; it stays false until info arrives.
     */
    private var favoriteOriginalState: Boolean = false
    /**
     * Current state of the star, written only by setIvFavorite; it decides whether a tap removes
     * or adds the favorite.
     */
    private var isFavorite: Boolean = false
    /**
     * Market kind sent with addToFavorite; it starts as "Q" and becomes "B" only when loaded info
     * has BQ_YN "B" and IS_TONGIL is not "Y".
     */
    private var stkType: String = "Q"
    /**
     * Must be set before requestBasicStockInfo or a favorite tap, because reading an unset
     * lateinit property throws UninitializedPropertyAccessException.
     */
    lateinit var stkCode: String

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_v2_stock_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every new view, a restored one too, gets its handlers, chart settings and placeholders.
        setActionHandlers()

        initStockPriceChart()
        // Called without an argument, so it takes the null path and shows placeholders until
        // requestBasicStockInfo delivers data.
        updateStockData()
    }

    /**
     * Turns off touch, zoom, description, grid, both axes and the legend, and sets a zero offset
     * with empty no-data text, so the chart is a bare line filling its view and stays blank until
     * data is set; the disabled left axis still gets its min and max later to scale the line.
     */
    private fun initStockPriceChart() {
        requireView().findViewById<LineChart>(R.id.stock_price_chart).setTouchEnabled(false)
        requireView().findViewById<LineChart>(R.id.stock_price_chart).setPinchZoom(false)

        with(requireView().findViewById<LineChart>(R.id.stock_price_chart).description) {
            isEnabled = false
        }

        requireView().findViewById<LineChart>(R.id.stock_price_chart).setDrawGridBackground(false)

        with(requireView().findViewById<LineChart>(R.id.stock_price_chart).xAxis) {
            isEnabled = false
        }

        with(requireView().findViewById<LineChart>(R.id.stock_price_chart).axisLeft) {
            isEnabled = false
        }

        with(requireView().findViewById<LineChart>(R.id.stock_price_chart).axisRight) {
            isEnabled = false
        }

        with(requireView().findViewById<LineChart>(R.id.stock_price_chart).legend) {
            isEnabled = false
        }

        requireView().findViewById<LineChart>(R.id.stock_price_chart).minOffset = 0f
        requireView().findViewById<LineChart>(R.id.stock_price_chart).setNoDataText("")
    }

    /**
     * A null argument shows placeholders; otherwise each header field is filled from the info, and
     * a null number becomes empty text rather than "-".
     */
    private fun updateStockData(data: CorpInfo? = null) {
        if (data == null) {
            initStockData()
            return
        }

        // Any FAV_CORP_YN other than "Y" counts as not favorite.
        favoriteOriginalState = data.FAV_CORP_YN == "Y"
        setIvFavorite(favoriteOriginalState)

        val isOtc = data.IS_TONGIL == "Y"

        // IS_TONGIL "Y" wins over BQ_YN and leaves stkType alone; for example IS_TONGIL "N" with
        // BQ_YN "B" shows "B" and sets stkType to "B".
        if (isOtc) {
            requireView().findViewById<TextView>(R.id.tv_is_otc).text = "증"
            requireView().findViewById<TextView>(R.id.tv_is_otc).setTextColor(R.color.stock_kind_k.toResColor())
        } else {
            if (data.BQ_YN == "B") {
                requireView().findViewById<TextView>(R.id.tv_is_otc).text = "B"
                requireView().findViewById<TextView>(R.id.tv_is_otc).setTextColor(R.color.stock_kind_b.toResColor())

                stkType = "B"
            } else {
                requireView().findViewById<TextView>(R.id.tv_is_otc).text = "Q"
                requireView().findViewById<TextView>(R.id.tv_is_otc).setTextColor(R.color.stock_kind_q.toResColor())
            }
        }

        // 종목명
        requireView().findViewById<TextView>(R.id.tv_stock_name).text = data.STK_NM

        // 가격

        val price: Int? = data.STD_PRICE
        requireView().findViewById<TextView>(R.id.tv_price).text = price?.let { decimalFormat(it) } ?: ""

        val priceDiff: Int? = data.INC_PRICE
        requireView().findViewById<TextView>(R.id.tv_price_diff).text = priceDiff?.let { decimalFormat(it) } ?: ""

        val priceDiffRate = data.INC_RATE
        requireView().findViewById<TextView>(R.id.tv_price_diff_rate).text = priceDiffRate?.let { rateFormat(it) } ?: ""

        // The color comes from the sign of INC_PRICE, not from the rate: for example INC_PRICE
        // -150 colors the price, diff, rate and percent mark with the down color, while null or 0
        // gives the unchanged color.
        val priceColor = if (priceDiff == null) { R.color.stock_price_unchanged.toResColor() } else {
            when {
                priceDiff > 0 -> R.color.stock_price_up.toResColor()
                priceDiff < 0 -> R.color.stock_price_down.toResColor()
                else -> R.color.stock_price_unchanged.toResColor()
            }
        }

        requireView().findViewById<TextView>(R.id.tv_price).setTextColor(priceColor)
        requireView().findViewById<TextView>(R.id.tv_price_diff).setTextColor(priceColor)
        requireView().findViewById<TextView>(R.id.tv_price_diff_rate).setTextColor(priceColor)
        requireView().findViewById<TextView>(R.id.tv_percent_mark).setTextColor(priceColor)

        // The same sign rule picks the arrow icon, falling back to the unchanged icon when
        // INC_PRICE is null.
        val upDownIconRes = priceDiff?.let {
            when {
                priceDiff > 0 -> R.drawable.ic_ico_price_up
                priceDiff < 0 -> R.drawable.ic_ico_price_down
                else -> R.drawable.ic_ico_price_unchanged
            }
        } ?: R.drawable.ic_ico_price_unchanged

        requireView().findViewById<ImageView>(R.id.iv_price_up_down)
            .background = ContextCompat.getDrawable(requireActivity(), upDownIconRes)

        val sellMin = data.MAEDOMIN
        requireView().findViewById<TextView>(R.id.tv_sell_min).text = sellMin?.let { decimalFormat(it) } ?: ""

        val buyMax = data.MAESUMAX
        requireView().findViewById<TextView>(R.id.tv_buy_max).text = buyMax?.let { decimalFormat(it) } ?: ""
    }

    /**
     * Only the texts and the star are reset; the badge and price colors are not touched, and the
     * arrow is made visible with whatever background it already has.
     */
    private fun initStockData() {
        setIvFavorite(false)
        requireView().findViewById<TextView>(R.id.tv_is_otc).text = "-"
        // 종목명
        requireView().findViewById<TextView>(R.id.tv_stock_name).text = "-"

        // 가격
        requireView().findViewById<TextView>(R.id.tv_price).text = "-"

        requireView().findViewById<TextView>(R.id.tv_price_diff).text = "-"

        requireView().findViewById<TextView>(R.id.tv_price_diff_rate).text = "-"

        requireView().findViewById<View>(R.id.iv_price_up_down).toVisible()

        requireView().findViewById<TextView>(R.id.tv_sell_min).text = "-"

        requireView().findViewById<TextView>(R.id.tv_buy_max).text = "-"
    }

    /**
     * Back asks the activity to close this screen, the star toggles the favorite, and the info
     * button shows the price guide text in an alert.
     */
    private fun setActionHandlers() {
        requireView().findViewById<FrameLayout>(R.id.layout_back).setOnClickListener {
            mainV2Activity.closeStockScreen()
        }

        requireView().findViewById<FrameLayout>(R.id.layout_favorite_btn).setOnClickListener {
            setFavorite()
        }

        requireView().findViewById<FrameLayout>(R.id.layout_stock_info_btn).setOnClickListener {
            showAlert(requireActivity(), getString(R.string.stock_price_guide_msg))
        }
    }

    fun requestBasicStockInfo() {
        // The star and isFavorite go off first, while favoriteOriginalState keeps its previous
        // value until the info response arrives.
        setIvFavorite(false)

        disposable.add(CorpInfoFetchr.getCorpInfo(stkCode)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap {
                // Only the first result element reaches updateStockData; any error goes to
                // processCommonResponseError.
                it.getFirstResultElement()
            }
            .subscribe({
                updateStockData(it)
            }, {
                processCommonResponseError(requireActivity(), it)
            }))

        // Runs independently of the info request, and its errors are ignored, so a failed load
        // leaves the chart as it was.
        disposable.add(CorpInfoFetchr.getCorpChartData(stkCode)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { it.getResultList() }
            .subscribe({ data ->
                updateStockChart(data)
            }, {
            }))
    }

    /**
     * Each price becomes a point at x = index + 1, so three prices plot at x 1, 2 and 3; the
     * non-null assertions require a non-empty list with every STD_PRICE set.
     */
    private fun updateStockChart(chartData: List<CorpPriceData>) {
        val entries = chartData.mapIndexed { index, data -> Entry(index + 1f, data.STD_PRICE!!.toFloat()) }
        val minY = chartData.minByOrNull { it.STD_PRICE!!.toFloat() }!!.STD_PRICE!!.toFloat()
        val maxY = chartData.maxByOrNull { it.STD_PRICE!!.toFloat() }!!.STD_PRICE!!.toFloat()

        val marginRate = 0.02f

        // a flat series gets a wide fixed range, otherwise a margin of 2% of the minimum on both sides
        val (minYAxis, maxYAxis) = if (minY == maxY) {
            (minY * 0.7f) to (maxY * 1.3f)
        } else {
            // For example min 10000 and max 12000 give a margin of 200 and a range of 9800 to
            // 12200, while a flat 10000 gives 7000 to 13000.
            val margin = minY * marginRate
            (minY - margin) to (maxY + margin)
        }

        requireView().findViewById<LineChart>(R.id.stock_price_chart).axisLeft.axisMinimum = minYAxis
        requireView().findViewById<LineChart>(R.id.stock_price_chart).axisLeft.axisMaximum = maxYAxis

        val set1 = LineDataSet(entries, "DataSet 1").apply {
            setDrawIcons(false)

            setDrawValues(false)

            color = Color.WHITE
            setDrawCircles(false)

            lineWidth = 1.5f

            mode = LineDataSet.Mode.LINEAR

            setDrawFilled(true)

            // The fill reaches down to the axis minimum, so the shaded area starts at the bottom
            // of the visible range rather than at zero.
            fillFormatter = IFillFormatter { _, _ -> minYAxis }

            // From API 18 the fill is a fading gradient drawable; older versions get a plain white
            // fill.
            if (Utils.getSDKInt() >= 18) {
                val drawable = ContextCompat.getDrawable(requireActivity(), R.drawable.stock_price_chart_underground_fade_white)
                fillDrawable = drawable
            } else {
                fillColor = Color.WHITE
            }
        }

        // create a data object with the data sets
        val data = LineData(arrayListOf<ILineDataSet>(set1))

        requireView().findViewById<LineChart>(R.id.stock_price_chart).data = data
        // Redraws the chart with the new data and axis limits.
        requireView().findViewById<LineChart>(R.id.stock_price_chart).invalidate()
    }

    /**
     * The only writer of isFavorite, so the flag always matches the drawn star.
     */
    private fun setIvFavorite(active: Boolean) {
        if (active) {
            requireView().findViewById<ImageView>(R.id.iv_favorite)
                .background = ContextCompat.getDrawable(requireActivity(), R.drawable.ic_favorite_star_on)
            isFavorite = true
        } else {
            requireView().findViewById<ImageView>(R.id.iv_favorite)
                .background = ContextCompat.getDrawable(requireActivity(), R.drawable.ic_favorite_star_off)
            isFavorite = false
        }
    }

    /**
     * The star changes only after the server reports success; otherwise its rMsg, or a fixed
     * fallback text, is shown. These subscriptions are not kept in the composite, so onStop does
     * not cancel them.
     */
    private fun setFavorite() {
        if (isFavorite) {
            CorpInfoFetchr.removeFromFavorite(stkCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.isSuccessful) {
                        setIvFavorite(false)
                    } else {
                        showAlert(requireActivity(), it.rMsg ?: "오류가 발생했습니다.")
                    }
                }, {
                    processCommonResponseError(requireActivity(), it)
                })
        } else {
            CorpInfoFetchr.addToFavorite(stkCode, stkType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.isSuccessful) {
                        setIvFavorite(true)
                    } else {
                        showAlert(requireActivity(), it.rMsg ?: "오류가 발생했습니다.")
                    }
                }, {
                    processCommonResponseError(requireActivity(), it)
                })
        }
    }

    /**
     * For example loaded favorite "Y" and then removed gives true, while removing and adding it
     * back gives false.
     */
    fun isFavoriteStateChanged(): Boolean {
        return isFavorite != favoriteOriginalState
    }

    override fun onStop() {
        super.onStop()
        // clear rather than dispose keeps the composite usable, so requestBasicStockInfo can add
        // new requests after the fragment restarts.
        disposable.clear()
    }
}
