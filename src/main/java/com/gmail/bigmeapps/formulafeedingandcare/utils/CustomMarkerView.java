/*
 * Shows the popup text for a highlighted chart value. Each Y value is read as seconds since
 * midnight and printed with the formatter passed in. For a bar at x 1, an odd stack segment past
 * the first is shown as a sleep range. Its start comes from adding up the segments below it.
 */
package com.gmail.bigmeapps.formulafeedingandcare.utils;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.gmail.bigmeapps.formulafeedingandcare.R;

import org.threeten.bp.LocalTime;
import org.threeten.bp.format.DateTimeFormatter;

public class CustomMarkerView extends MarkerView {

    private DateTimeFormatter mTimeFormatter;
    /**
     * This initializer runs after the MarkerView constructor has inflated the given layout, so the
     * lookup can find the text view.
     */
    private final TextView tvContent = findViewById(R.id.tvContent);
    private final String sleep;

    public CustomMarkerView(Context context, int layoutResource, DateTimeFormatter timeFormatter) {
        super(context, layoutResource);
        mTimeFormatter = timeFormatter;
        sleep = context.getResources().getString(R.string.sleeping);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        float seconds = e.getY();
        // Values past the last second of the day wrap to midnight
        LocalTime time = LocalTime.ofSecondOfDay((long) (seconds > 86399f ? 0f : seconds));
        String timeText = time.format(mTimeFormatter);
        int xValue = (int) e.getX();
        if (xValue == 1) {
            int stackIndex = highlight.getStackIndex();
            if (stackIndex > 0) {
                // Odd stack segments are sleep periods; show their start and end times
                if (stackIndex % 2 != 0) {
                    BarEntry barEntry = (BarEntry) e;
                    float[] vals = barEntry.getYVals();
                    float timeDistance = 0;
                    // Sums the segments below the chosen one. With vals {3600, 1800} and
                    // stackIndex 1, the start is 3600 s (01:00) and the end is 5400 s (01:30).
                    for (int i = 0; i < stackIndex; i++) {
                        timeDistance += vals[i];
                    }
                    LocalTime startTime = LocalTime.ofSecondOfDay((long) timeDistance);
                    float endTimeStamp = timeDistance + vals[stackIndex];
                    LocalTime endTime = LocalTime.ofSecondOfDay((long) (endTimeStamp > 86399f ? 0f : endTimeStamp));
                    String finalText = this.sleep + ": " + startTime.format(mTimeFormatter) + " - " + endTime.format(mTimeFormatter);
                    tvContent.setText(finalText);
                } else {
                    tvContent.setText(timeText);
                }
            } else {
                tvContent.setText(timeText);
            }
        } else {
            tvContent.setText(timeText);
        }
        // The base call measures and lays out the marker, so it comes after the text is set.
        super.refreshContent(e, highlight);
    }
}
