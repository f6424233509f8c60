/*
 * Adds entries through the dialog that MainActivity's FAB opens, then checks the stored rows with
 * a SQL query on records and, in places, the main screen's views. Each case picks an entry type by
 * its spinner index, fills the fields and saves with the positive button. Index 0 takes a quantity
 * in the bottle unit, indexes 1 to 3 hide the quantity, and index 4 is a sleep with its own start
 * and end fields.
 */
package com.gmail.bigmeapps.formulafeedingandcare;

import static com.gmail.bigmeapps.formulafeedingandcare.TestSupport.click;
import static com.gmail.bigmeapps.formulafeedingandcare.TestSupport.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.gmail.bigmeapps.formulafeedingandcare.data.PersistentStorage;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The FAB's dialog adds an entry of each type.
@RunWith(RobolectricTestRunner.class)
public class AddRecordTest {

    private MainActivity activity;

    @Test
    public void eachTypeWithTheBottleInMlAndOz() throws Exception {
        activity = TestSupport.launchWithBaby("Ann");
        AlertDialog dialog = open(0);
        // No unit is stored yet, so the bottle quantity is in ml.
        assertEquals("ml", text(dialog, R.id.units_tv));
        TestSupport.setDateTime(dialog, R.id.date, R.id.time, "2026-03-01", "08:05");
        ((TextView) dialog.findViewById(R.id.quantity_et)).setText("120");
        ((TextView) dialog.findViewById(R.id.note_et)).setText(" warm ");
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));

        // the unit as the bottle settings store it
        PersistentStorage.getInstance(activity).addIntProperty(PersistentStorage.BOTTLE_UNITS, 1);
        dialog = open(0);
        assertEquals("oz", text(dialog, R.id.units_tv));
        TestSupport.setDateTime(dialog, R.id.date, R.id.time, "2026-03-01", "09:00");
        // a lone decimal point is no number: the dialog stays open and says so; a decimal comma
        // reads as a point
        TextView quantity = dialog.findViewById(R.id.quantity_et);
        quantity.setText(".");
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(dialog.isShowing());
        // The error is set on the quantity field itself, and this attempt writes no row, since the
        // final query holds five.
        assertEquals(activity.getString(R.string.error_not_a_number), quantity.getError().toString());
        quantity.setText("4,5");
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        // "4,5" is read as 4.5, and the main screen's last feeding shows it with its unit, because
        // 09:00 is later than the 08:05 entry.
        assertEquals("4.5 oz", ((TextView) activity.findViewById(R.id.feeding_quantity_tv)).getText().toString());

        for (int type = 1; type <= 3; type++) {
            dialog = open(type);
            assertEquals(View.GONE, dialog.findViewById(R.id.quantity_layout).getVisibility());
            // This builds the times 01:00, 02:00 and 03:00 for types 1 to 3, one hour apart on the
            // same day.
            TestSupport.setDateTime(dialog, R.id.date, R.id.time, "2026-03-02", "0" + type + ":00");
            click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        }
        // Rows come in insert order. The title is the spinner index, the note " warm " was trimmed
        // to "warm", "4,5" became 4.5, and quantity is null where the field was hidden.
        assertEquals(Arrays.asList("1|0|2026-03-01|08:05|120|warm", "1|0|2026-03-01|09:00|4.5|",
                "1|1|2026-03-02|01:00|null|", "1|2|2026-03-02|02:00|null|", "1|3|2026-03-02|03:00|null|"),
                TestSupport.query("SELECT baby_id, title, date, time, quantity, note FROM records ORDER BY _id"));
    }

    @Test
    public void sleepWithStartAndEnd() throws Exception {
        activity = TestSupport.launchWithBaby("Ann");
        AlertDialog dialog = open(4);
        // Type 4 hides the layout used by the other types and uses its own start and end fields.
        assertEquals(View.GONE, dialog.findViewById(R.id.all_not_sleep_layout).getVisibility());
        pick(dialog.findViewById(R.id.sleep_start_date_et), "2026-03-01");
        pick(dialog.findViewById(R.id.sleep_start_time_et), "22:30");
        pick(dialog.findViewById(R.id.sleep_end_date_et), "2026-03-02");
        pick(dialog.findViewById(R.id.sleep_end_time_et), "06:15");
        ((TextView) dialog.findViewById(R.id.note_et)).setText("crib");
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(dialog.isShowing());
        // The sleep runs past midnight, so end_date is the day after date.
        assertEquals(Arrays.asList("4|2026-03-01|22:30|2026-03-02|06:15|crib"),
                TestSupport.query("SELECT title, date, time, end_date, end_time, note FROM records"));
        assertEquals("Sleeping", ((TextView) activity.findViewById(R.id.sleep_title_tv)).getText().toString());
    }

    // taps the FAB and picks the entry type in the dialog's spinner
    private AlertDialog open(int type) {
        click(activity.findViewById(R.id.fab));
        AlertDialog dialog = TestSupport.dialog(activity, "AddNewRecordDialogFragment");
        ((Spinner) dialog.findViewById(R.id.rec_spinner)).setSelection(type);
        // Lets the spinner's selection reach the dialog, so the fields it shows or hides are set
        // before the test reads them.
        TestSupport.settle();
        return dialog;
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
