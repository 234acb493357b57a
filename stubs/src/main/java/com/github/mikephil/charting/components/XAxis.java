// Stand-in for MPAndroidChart's XAxis: the horizontal axis (drawn at the bottom of the chart).
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
