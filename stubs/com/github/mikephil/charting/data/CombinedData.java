// Stand-in for com.github.mikephil.charting.data.CombinedData of MPAndroidChart 3.0.x: bar and
// scatter data in one chart. A highlight's data index counts the data that is set, bar data
// before scatter data.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;
import java.util.List;

public class CombinedData {

    private BarData mBarData;
    private ScatterData mScatterData;

    public void setData(BarData data) {
        mBarData = data;
    }

    public void setData(ScatterData data) {
        mScatterData = data;
    }

    public BarData getBarData() {
        return mBarData;
    }

    public ScatterData getScatterData() {
        return mScatterData;
    }

    public Entry getEntryForHighlight(Highlight highlight) {
        List<ChartData<?>> allData = new ArrayList<>();
        if (mBarData != null) {
            allData.add(mBarData);
        }
        if (mScatterData != null) {
            allData.add(mScatterData);
        }
        if (highlight.getDataIndex() < 0 || highlight.getDataIndex() >= allData.size()) {
            return null;
        }
        return allData.get(highlight.getDataIndex()).getEntryForHighlight(highlight);
    }
}
