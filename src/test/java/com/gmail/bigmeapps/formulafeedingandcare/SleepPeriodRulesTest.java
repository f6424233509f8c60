/*
 * Checks the start and end rules for a sleep, first in the add-record dialog and then in the edit
 * dialog opened from the records list, while a sleep that started at 2026-03-02 10:00 is still
 * running. Both dialogs go through the same checkEdges sequence. For each case, period types both
 * ends, re-picks the end time and reads back the error text, or an empty string when the error
 * view is hidden.
 */
package com.gmail.bigmeapps.formulafeedingandcare;

import static com.gmail.bigmeapps.formulafeedingandcare.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.LocalDate;

// Rules: the edges of the sleep period checks in the add and edit dialogs, with a sleep timer running.
@RunWith(RobolectricTestRunner.class)
public class SleepPeriodRulesTest {

    /**
     * Shown when the sleep ends at or after the running timer's start; ending at exactly 10:00
     * already counts, as the first case in checkEdges shows.
     */
    private static final String OVERLAP = "The sleep must end before the running sleep timer started.";

    @Test
    public void edgesInTheAddAndEditDialogs() throws Exception {
        MainActivity activity = TestSupport.launchWithBaby("Ann");
        TestSupport.addRecord(activity, "2026-03-01", "20:00", 4, 0, "2026-03-01", "22:00", "");
        // Null end date and time make this the running sleep that the add dialog's default times
        // and the overlap rule are measured against.
        TestSupport.addRecord(activity, "2026-03-02", "10:00", 4, 0, null, null, "");

        click(activity.findViewById(R.id.fab));
        AlertDialog add = TestSupport.dialog(activity, "AddNewRecordDialogFragment");
        ((Spinner) add.findViewById(R.id.rec_spinner)).setSelection(4);
        // Lets the dialog fill its sleep fields after the spinner moves to position 4, the title
        // number the stored sleeps also use, before the default times are read.
        TestSupport.settle();
        // a new sleep is offered to end where the running one began, two hours long
        assertEquals(TestSupport.shown("2026-03-02", "10:00"), text(add, R.id.sleep_end_date_et) + " "
                + text(add, R.id.sleep_end_time_et));
        assertEquals(TestSupport.shown("2026-03-02", "08:00"), text(add, R.id.sleep_start_date_et) + " "
                + text(add, R.id.sleep_start_time_et));
        checkEdges(add);

        RecordsTabTwoFragment list = TestSupport.openRecords(activity);
        // Row 1 of the list is opened for editing, and the edit dialog must reject and accept the
        // same cases as the add dialog.
        click(TestSupport.row(list, 1));
        checkEdges(TestSupport.dialog(list, "EditRecordDialogFragment"));
    }

    private void checkEdges(AlertDialog dialog) {
        assertEquals(OVERLAP, period(dialog, "2026-03-02 08:00", "2026-03-02 10:00"));
        // A zero-length sleep one minute before the timer start passes, so equal start and end
        // times are allowed.
        assertEquals("", period(dialog, "2026-03-02 09:59", "2026-03-02 09:59"));
        assertEquals("The sleep can't end before it starts.", period(dialog, "2026-03-02 10:00", "2026-03-02 09:59"));
        // Exactly 24 hours (09:59 to 09:59 the next day) is still accepted; one more minute, on
        // the next line, is rejected.
        assertEquals("", period(dialog, "2026-03-01 09:59", "2026-03-02 09:59"));
        assertEquals("A sleep can't last more than 24 hours.", period(dialog, "2026-03-01 09:58", "2026-03-02 09:59"));
        String tomorrow = LocalDate.now().plusDays(1).toString();
        // The future rule is the one reported here, even though these times also lie after the
        // running timer's start.
        assertEquals("The sleep can't end in the future.", period(dialog, tomorrow + " 08:00", tomorrow + " 09:00"));
        // Saving while an error is shown must leave the dialog open.
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(dialog.isShowing());
        // 22:30 to 23:00 the day before lies after the finished 20:00–22:00 sleep and before the
        // timer, so no error shows and saving closes the dialog.
        assertEquals("", period(dialog, "2026-03-01 22:30", "2026-03-01 23:00"));
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(dialog.isShowing());
    }

    // types the start and end, picks the end time again (which runs the checks), returns the error
    private String period(AlertDialog dialog, String start, String end) {
        // The arguments use the form "yyyy-MM-dd HH:mm": the first ten characters are the date,
        // and everything after the space is the time.
        TestSupport.setDateTime(dialog, R.id.sleep_start_date_et, R.id.sleep_start_time_et, start.substring(0, 10),
                start.substring(11));
        TestSupport.setDateTime(dialog, R.id.sleep_end_date_et, R.id.sleep_end_time_et, end.substring(0, 10),
                end.substring(11));
        TestSupport.pick(dialog.findViewById(R.id.sleep_end_time_et), end.substring(11));
        TextView error = dialog.findViewById(R.id.sleep_error_tv);
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : "";
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
