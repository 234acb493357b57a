// Stand-in for MPAndroidChart's IFillFormatter: gives the y value down to which a line's fill reaches.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public interface IFillFormatter {
    /** The chart drawing the set is passed as the data provider. */
    float getFillLinePosition(ILineDataSet dataSet, LineChart dataProvider);
}
