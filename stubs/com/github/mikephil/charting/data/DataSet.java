// Stand-in for com.github.mikephil.charting.data.DataSet (with BaseDataSet's colours) of
// MPAndroidChart 3.0.x: a labelled list of entries.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {

    protected List<T> mValues;
    private String mLabel;
    protected List<Integer> mColors = new ArrayList<>();

    public DataSet(List<T> values, String label) {
        mValues = values;
        mLabel = label;
    }

    public int getEntryCount() {
        return mValues.size();
    }

    public T getEntryForIndex(int index) {
        return mValues.get(index);
    }

    public void setColors(int... colors) {
        mColors.clear();
        for (int color : colors) {
            mColors.add(color);
        }
    }

    /**
     * The entry at xValue whose y is closest to closestToY; any entry at xValue when closestToY is
     * NaN. Null when no entry is at xValue.
     */
    public T getEntryForXValue(float xValue, float closestToY) {
        T found = null;
        for (T e : mValues) {
            if (e.getX() == xValue && (found == null
                    || Math.abs(e.getY() - closestToY) < Math.abs(found.getY() - closestToY))) {
                found = e;
            }
        }
        return found;
    }
}
