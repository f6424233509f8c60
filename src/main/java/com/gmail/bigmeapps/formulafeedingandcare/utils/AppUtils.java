package com.gmail.bigmeapps.formulafeedingandcare.utils;

import java.util.Locale;

import org.threeten.bp.format.DateTimeFormatter;

public class AppUtils {

    /**
     * Patterns follow the default locale; in English, 13:05 shows as "1:05 PM" in 12-hour mode.
     */
    public static DateTimeFormatter getTimeFormatter(boolean is24HourFormat) {
        if (is24HourFormat) {
            return DateTimeFormatter.ofPattern("HH:mm", Locale.getDefault());
        } else {
            return DateTimeFormatter.ofPattern("h:mm a", Locale.getDefault());
        }
    }
}
