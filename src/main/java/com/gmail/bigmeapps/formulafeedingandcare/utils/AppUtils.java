package com.gmail.bigmeapps.formulafeedingandcare.utils;

import com.gmail.bigmeapps.formulafeedingandcare.R;

import java.util.Locale;

import org.threeten.bp.format.DateTimeFormatter;

public class AppUtils {

    // Themes with an action bar, in the order of the stored theme number.
    public static final int[] THEMES = {R.style.IndigoPink, R.style.PurpleTeal, R.style.DeepOrangeGreen,
            R.style.PurplePink, R.style.PinkGreen, R.style.PurpleCyan, R.style.RedTeal, R.style.BlueYellow,
            R.style.AmberPurple, R.style.TealRed, R.style.OrangeBlue, R.style.VioletGreen};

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
