// Stand-in for com.github.mikephil.charting.data.ScatterDataSet of MPAndroidChart 3.0.x.
package com.github.mikephil.charting.data;

import java.util.List;

public class ScatterDataSet extends DataSet<Entry> {

    public ScatterDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }
}
