// Stand-in for com.github.mikephil.charting.data.BarDataSet of MPAndroidChart 3.0.x.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }
}
