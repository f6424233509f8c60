// Stand-in for com.github.mikephil.charting.charts.CombinedChart of MPAndroidChart 3.0.x: a plain
// view that keeps its data, axes and marker, and refreshes the marker with the entry of a
// highlighted value. Nothing is drawn.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public class CombinedChart extends View {

    private CombinedData mData;
    private IMarker mMarker;
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();

    public CombinedChart(Context context) {
        super(context);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(CombinedData data) {
        mData = data;
        invalidate();
    }

    public CombinedData getData() {
        return mData;
    }

    public void setMarker(IMarker marker) {
        mMarker = marker;
    }

    public IMarker getMarker() {
        return mMarker;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    /**
     * MPAndroidChart keeps the highlight and refreshes the marker only while drawing it; this stub
     * keeps no highlight and calls refreshContent at once.
     */
    public void highlightValue(Highlight high) {
        Entry e = mData == null || high == null ? null : mData.getEntryForHighlight(high);
        if (e != null && mMarker != null) {
            mMarker.refreshContent(e, high);
        }
        invalidate();
    }
}
