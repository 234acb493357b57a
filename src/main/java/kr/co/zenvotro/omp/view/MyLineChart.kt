/*
 * A LineChart set up as a bare sparkline with no offsets, description, legend, grid, borders or
 * left axis, on a transparent background. Data comes in through setData, as either random points
 * or given entries, and is wrapped in a single white, filled LineDataSet.
 */
package kr.co.zenvotro.omp.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet

import androidx.core.content.ContextCompat

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.utils.Utils

import kr.co.zenvotro.omp.R

class MyLineChart: LineChart{

    @JvmOverloads
    constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) :
    super(context, attributeSet, defStyle) {
        setViewPortOffsets(0f, 0f, 0f, 0f)
        // Zero alpha lets the parent show through the chart.
        setBackgroundColor(Color.parseColor("#00FFFFFF"))
        // no description text
        description.isEnabled = false
        setDrawGridBackground(false)
        setDrawBorders(false)

        val l = legend
        l.isEnabled = false

        val xl = xAxis
        xl.setDrawAxisLine(false)
        xl.setDrawGridLines(false)

        val leftAxis = axisLeft
        // The axis is hidden, but its axisMinimum still sets the fill baseline used in setData.
        leftAxis.isEnabled = false

        val rightAxis = axisRight
        rightAxis.setDrawGridLines(false)
        rightAxis.setDrawAxisLine(false)
    }

    /**
     * Builds points at x = 0 to count-1 with y drawn uniformly from [-30, range-30). For example,
     * range 100 gives values between -30 and 70, and count 0 gives an empty dataset.
     */
    fun setData(count: Int, range: Float) {
        var values: ArrayList<Entry> = ArrayList()

        for (i in 0..count-1) {
            var `val` = (Math.random() * range).toFloat() - 30
            values.add(Entry(i.toFloat(), `val`))
        }
        setData(values)
    }


    /**
     * Replaces any data the chart holds. The dataSet1 label is never shown because the legend is
     * off.
     */
    fun setData(values: ArrayList<Entry>) {
        // create a dataset and give it a type
        val lineDataSet = LineDataSet(values, "dataSet1")

        lineDataSet.setDrawHighlightIndicators(false)
        lineDataSet.setDrawHorizontalHighlightIndicator(false)
        lineDataSet.setDrawVerticalHighlightIndicator(false)
        lineDataSet.setDrawValues(false)
        lineDataSet.setDrawCircleHole(false)
        lineDataSet.setDrawCircles(false)
        lineDataSet.setDrawIcons(false)
        lineDataSet.color = Color.WHITE
        lineDataSet.lineWidth = 1f
        lineDataSet.setDrawFilled(true)
        // The lambda reads the axis minimum each time the chart draws, not once when the formatter
        // is set.
        lineDataSet.setFillFormatter { dataSet, dataProvider ->
            // fill down to the left axis minimum
            return@setFillFormatter axisLeft.axisMinimum
        }

        if (Utils.getSDKInt() >= 18) {
            lineDataSet.fillDrawable = ContextCompat.getDrawable(context, R.drawable.fade_white)
        } else {
            // fill drawable only supported on api level 18 and above
            lineDataSet.fillColor = Color.BLACK
        }

        var dataSets = ArrayList<ILineDataSet>()
        dataSets.add(lineDataSet) // add the data sets

        // create a data object with the data sets
        var data = LineData(dataSets)

        // set data
        setData(data)
    }



}
