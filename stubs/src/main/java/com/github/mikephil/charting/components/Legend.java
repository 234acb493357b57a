// Stand-in for MPAndroidChart's Legend: the chart's legend (only on/off is used; it is not drawn).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
