// Stand-in for MPAndroidChart's Description: the chart's description label (only on/off is used).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
