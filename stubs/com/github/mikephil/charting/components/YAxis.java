// Stand-in for com.github.mikephil.charting.components.YAxis of MPAndroidChart 3.0.x.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
