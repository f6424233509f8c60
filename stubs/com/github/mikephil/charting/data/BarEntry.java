// Stand-in for com.github.mikephil.charting.data.BarEntry of MPAndroidChart 3.0.x: a stacked bar at
// x, its y the sum of the stacked values.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    private float[] mYVals;

    public BarEntry(float x, float[] vals) {
        super(x, sum(vals));
        mYVals = vals;
    }

    public float[] getYVals() {
        return mYVals;
    }

    private static float sum(float[] vals) {
        float sum = 0f;
        for (float f : vals) {
            sum += f;
        }
        return sum;
    }
}
