/*
 * Turns axis values, read as seconds since midnight, into clock labels using the formatter passed
 * in. This lets the chart axis show times rather than raw numbers.
 */
package com.gmail.bigmeapps.formulafeedingandcare.utils;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import org.threeten.bp.LocalTime;
import org.threeten.bp.format.DateTimeFormatter;

public class HourAxisValueFormatter implements IAxisValueFormatter {

    private DateTimeFormatter mTimeFormatter;

    public HourAxisValueFormatter(DateTimeFormatter formatter) {
        mTimeFormatter = formatter;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // The cast drops any fraction of a second.
        LocalTime time = getLocalTimeOfSeconds((long) value);
        return time.format(mTimeFormatter);
    }

    /**
     * Splits the seconds with integer division. For example, 5430 gives 1:30:30. Exactly 86400
     * gives hours 24, which is shown as midnight because LocalTime accepts only hours 0 to 23.
     */
    private LocalTime getLocalTimeOfSeconds(long seconds) {
        int value = (int)seconds;
        int hours   = value / 3600;
        int minutes = (value - (hours * 3600)) / 60;
        int sec = value - (hours * 3600) - (minutes * 60);
        if (hours == 24) {
            return LocalTime.of(0, 0, 0);
        } else {
            return LocalTime.of(hours, minutes, sec);
        }

    }
}
