// Stand-in for com.github.mikephil.charting.components.XAxis of MPAndroidChart 3.0.x.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
