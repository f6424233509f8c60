// Stand-in for com.github.mikephil.charting.formatter.IAxisValueFormatter of MPAndroidChart 3.0.x:
// the label of an axis value.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {

    String getFormattedValue(float value, AxisBase axis);
}
