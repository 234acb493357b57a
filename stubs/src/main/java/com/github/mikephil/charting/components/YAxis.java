// Stand-in for MPAndroidChart's YAxis: a vertical axis whose range is either set by the app or taken from the data.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    private boolean customMinimum;
    private boolean customMaximum;
    private float minimum = 0f;
    private float maximum = 0f;

    /** Sets a fixed bottom of the axis range; the data no longer moves it. */
    public void setAxisMinimum(float min) {
        customMinimum = true;
        minimum = min;
    }

    /** Sets a fixed top of the axis range; the data no longer moves it. */
    public void setAxisMaximum(float max) {
        customMaximum = true;
        maximum = max;
    }

    public float getAxisMinimum() { return minimum; }

    public float getAxisMaximum() { return maximum; }

    /** Called by the chart with the data's range: the ends not fixed by the app follow the data. */
    public void calculate(float dataMin, float dataMax) {
        if (!customMinimum) minimum = dataMin;
        if (!customMaximum) maximum = dataMax;
    }
}
