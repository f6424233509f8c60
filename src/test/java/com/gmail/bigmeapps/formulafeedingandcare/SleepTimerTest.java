/*
 * Opens the timer dialog of a running sleep from the records list and checks each error its start
 * field can give. It then saves a valid start and reads it back from the database. All times are
 * built from the current clock, so the 24-hour and future rules hold on any day the test runs. The
 * timer field is set in startChecks and used by the start helper.
 */
package com.gmail.bigmeapps.formulafeedingandcare;

import static com.gmail.bigmeapps.formulafeedingandcare.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.LocalDateTime;

// The running sleep's start, edited from the records list, is checked against now and the
// last finished sleep.
@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest {

    private AlertDialog timer;

    @Test
    public void startChecks() throws Exception {
        MainActivity activity = TestSupport.launchWithBaby("Ann");
        // Seconds and nanos are cut so that LocalTime.toString gives the HH:mm form that the
        // pickers take and that the stored row is compared with.
        LocalDateTime now = LocalDateTime.now().withSecond(0).withNano(0);
        // The last finished sleep ends 30 hours ago. Starting at its end breaks the previous-sleep
        // rule, while starting one minute later breaks only the 24-hour rule (29 h 59 m up to
        // now).
        LocalDateTime lastEnd = now.minusHours(30);
        TestSupport.addRecord(activity, lastEnd.minusHours(2).toLocalDate().toString(),
                lastEnd.minusHours(2).toLocalTime().toString(), 4, 0, lastEnd.toLocalDate().toString(),
                lastEnd.toLocalTime().toString(), "");
        TestSupport.addRecord(activity, now.minusHours(1).toLocalDate().toString(),
                now.minusHours(1).toLocalTime().toString(), 4, 0, null, null, "");
        RecordsTabTwoFragment list = TestSupport.openRecords(activity);
        // Row 0 opens the timer dialog of the running sleep, which started an hour ago.
        click(TestSupport.row(list, 0));
        timer = TestSupport.dialog(list, "SleepTimerDialogFragment");

        assertEquals("The sleep must start after the previous sleep ended (" + TestSupport.shown(
                lastEnd.toLocalDate().toString(), lastEnd.toLocalTime().toString()) + ").", start(lastEnd));
        click(timer.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(timer.isShowing());
        assertEquals("A sleep can't last more than 24 hours.", start(lastEnd.plusMinutes(1)));
        assertEquals("The sleep can't start in the future.", start(now.plusDays(1)));

        // Two hours ago is after the previous sleep ended and less than 24 hours before now, so no
        // error is shown.
        LocalDateTime start = now.minusHours(2);
        assertEquals("", start(start));
        click(timer.getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(timer.isShowing());
        // The running sleep is the second record stored, hence _id 2; the empty third column shows
        // it still has no end date.
        assertEquals(Arrays.asList(start.toLocalDate() + "|" + start.toLocalTime() + "|"),
                TestSupport.query("SELECT date, time, end_date FROM records WHERE _id = 2"));
    }

    // types the start date, picks the start time (which runs the checks) and returns the error shown
    private String start(LocalDateTime start) {
        // In 12-hour format the time part may itself contain a space, so the split stops after the
        // first space; only the date part is typed, and the time goes through the picker.
        String[] shown = TestSupport.shown(start.toLocalDate().toString(), start.toLocalTime().toString()).split(" ", 2);
        ((TextView) timer.findViewById(R.id.sleep_timer_date_et)).setText(shown[0]);
        TestSupport.pick(timer.findViewById(R.id.sleep_timer_time_et), start.toLocalTime().toString());
        TextView error = timer.findViewById(R.id.sleep_timer_error_tv);
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : "";
    }
}
