// Stand-in for com.github.mikephil.charting.data.ScatterData of MPAndroidChart 3.0.x.
package com.github.mikephil.charting.data;

public class ScatterData extends ChartData<ScatterDataSet> {

    public ScatterData(ScatterDataSet... dataSets) {
        super(dataSets);
    }
}
