package com.gmail.bigmeapps.formulafeedingandcare.utils;

import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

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

    /**
     * A dialog that the system rebuilds, after a rotation, has lost what its newInstance handed it
     * (the record, the formatters, the listener): it is closed instead of being built.
     */
    public static void closeIfRebuilt(DialogFragment dialog, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            dialog.setShowsDialog(false);
            dialog.dismiss();
        }
    }

    /**
     * The number typed in a field; a decimal comma, as some locales type it, reads as a point.
     * Text that holds no number shows an error on the field and gives null.
     */
    public static Double parseNumber(EditText field, String text) {
        try {
            return Double.parseDouble(text.replace(',', '.'));
        } catch (NumberFormatException e) {
            field.setError(field.getContext().getString(R.string.error_not_a_number));
            return null;
        }
    }
}
