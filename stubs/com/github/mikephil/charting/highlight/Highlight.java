// Stand-in for com.github.mikephil.charting.highlight.Highlight of MPAndroidChart 3.0.x: which value
// of a chart is highlighted (x, y, data set, stack segment, and the data index in combined data).
package com.github.mikephil.charting.highlight;

public class Highlight {

    private float mX;
    private float mY = Float.NaN;
    private int mDataIndex = -1;
    private int mDataSetIndex;
    private int mStackIndex = -1;

    public Highlight(float x, float y, int dataSetIndex) {
        mX = x;
        mY = y;
        mDataSetIndex = dataSetIndex;
    }

    public Highlight(float x, int dataSetIndex, int stackIndex) {
        this(x, Float.NaN, dataSetIndex);
        mStackIndex = stackIndex;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public int getDataIndex() {
        return mDataIndex;
    }

    public void setDataIndex(int mDataIndex) {
        this.mDataIndex = mDataIndex;
    }

    public int getDataSetIndex() {
        return mDataSetIndex;
    }

    public int getStackIndex() {
        return mStackIndex;
    }
}
