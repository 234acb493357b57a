// Stand-in for MPAndroidChart's XAxis: the horizontal axis (its switches are kept; it is not drawn).
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
