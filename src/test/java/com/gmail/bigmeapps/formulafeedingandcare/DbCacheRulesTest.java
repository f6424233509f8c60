package com.gmail.bigmeapps.formulafeedingandcare;

import static com.gmail.bigmeapps.formulafeedingandcare.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.gmail.bigmeapps.formulafeedingandcare.data.DBOperations;
import com.gmail.bigmeapps.formulafeedingandcare.data.Record;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// Rules: MainActivity's cache of the last feeding, diaper change and sleep, as DBOperations keeps it.
@RunWith(RobolectricTestRunner.class)
public class DbCacheRulesTest {

    private MainActivity activity;
    private RecordsTabTwoFragment list;

    // an added entry moves its cache only when it is later (a sleep: after the cached one's end, and
    // never past a running one); another baby's entry leaves it
    @Test
    public void addsMoveTheCacheForwardOnly() throws Exception {
        activity = TestSupport.launchWithBaby("Ann");
        add(MainActivity.current_baby_id, "2026-03-02", "08:00", 0, 120, null, "a");
        add(MainActivity.current_baby_id, "2026-03-02", "07:59", 1, 0, null, "");
        add(MainActivity.current_baby_id, "2026-03-02", "08:00", 1, 0, null, "");
        add(99, "2026-03-03", "08:00", 0, 50, null, "");
        assertEquals("1|2026-03-02|08:00|0|120.0|a", feeding());
        // another baby's entry is saved, so no "not saved" toast; one with no date is not, and says so
        assertNull(ShadowToast.getTextOfLatestToast());
        add(MainActivity.current_baby_id, null, "08:00", 1, 0, null, "");
        assertEquals(activity.getString(R.string.record_was_not_saved), ShadowToast.getTextOfLatestToast());
        add(MainActivity.current_baby_id, "2026-03-02", "08:01", 1, 0, null, "");
        add(MainActivity.current_baby_id, "2026-03-01", "23:00", 2, 0, null, "");
        add(MainActivity.current_baby_id, "2026-02-28", "23:59", 3, 0, null, "");
        assertEquals("5|2026-03-02|08:01|1|0.0|", feeding());
        assertEquals("6|2026-03-01|23:00|2|", diapers());
        String cached = feeding() + diapers();
        new DBOperations(activity, activity).getLastOperationsData();
        TestSupport.settle();
        assertEquals(cached, feeding() + diapers());

        add(MainActivity.current_baby_id, "2026-03-01", "20:00", 4, 0, "22:00", "");
        add(MainActivity.current_baby_id, "2026-03-01", "22:00", 4, 0, "23:00", "");
        assertEquals("8|2026-03-01|20:00|2026-03-01|22:00|", sleep());
        add(MainActivity.current_baby_id, "2026-03-01", "22:01", 4, 0, null, "");
        add(MainActivity.current_baby_id, "2026-03-02", "01:00", 4, 0, "02:00", "");
        assertEquals("10|2026-03-01|22:01|null|null|", sleep());
    }

    // deleting from the list: the newest entry of a kind moves the cache to the next one, another
    // entry leaves it, the only one clears it; undo brings the entry back whole
    @Test
    public void deletesAndRestores() throws Exception {
        activity = TestSupport.launchWithBaby("Ann");
        add(MainActivity.current_baby_id, "2026-03-02", "08:00", 0, 120, null, "a");
        add(MainActivity.current_baby_id, "2026-03-02", "07:00", 1, 0, null, "");
        add(MainActivity.current_baby_id, "2026-03-01", "20:00", 4, 0, "22:00", "");
        add(MainActivity.current_baby_id, "2026-03-02", "01:00", 4, 0, "05:00", "nap");
        add(MainActivity.current_baby_id, "2026-03-02", "06:00", 2, 0, null, "");
        list = TestSupport.openRecords(activity);

        delete(1);
        assertEquals("1|2026-03-02|08:00|0|120.0|a", feeding());
        undo();
        assertEquals("1|2026-03-02|08:00|0|120.0|a", feeding());
        delete(0);
        assertEquals("6|2026-03-02|07:00|1|0.0|", feeding());
        undo();
        assertEquals("7|2026-03-02|08:00|0|120.0|a", feeding());

        delete(3);
        assertEquals("3|2026-03-01|20:00|2026-03-01|22:00|", sleep());
        undo();
        assertEquals("8|2026-03-02|01:00|2026-03-02|05:00|nap", sleep());

        delete(2);
        assertEquals("-1|null|null|-1|null", diapers());
    }

    // a sleep's end is on its start date here
    private void add(int baby, String date, String time, int title, double quantity, String endTime, String note) {
        Record record = new Record(baby, date, time, title, quantity);
        record.setEndDate(endTime == null ? null : date);
        record.setEndTime(endTime);
        record.setNote(note);
        new DBOperations(activity, (MainFragment) activity.getSupportFragmentManager().findFragmentByTag("MainFragment"))
                .addRecord(record);
        TestSupport.settle();
    }

    // taps the list's row, deletes it in the edit dialog and confirms
    private void delete(int row) {
        click(TestSupport.row(list, row));
        click(TestSupport.dialog(list, "EditRecordDialogFragment").getButton(AlertDialog.BUTTON_NEUTRAL));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
    }

    // the snackbar's undo, then the time for the bar to go
    private void undo() {
        click(activity.findViewById(R.id.snackbar_action));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    private static String feeding() {
        return MainActivity.lastFeedingId + "|" + MainActivity.lastFeedingDate + "|" + MainActivity.lastFeedingTime
                + "|" + MainActivity.lastFeedingTitle + "|" + MainActivity.lastFeedingQuantity + "|"
                + MainActivity.lastFeedingNote;
    }

    private static String diapers() {
        return MainActivity.lastDiapersId + "|" + MainActivity.lastDiapersChangeDate + "|"
                + MainActivity.lastDiapersChangeTime + "|" + MainActivity.lastDiapersChangeTitle + "|"
                + MainActivity.lastDiapersNote;
    }

    private static String sleep() {
        return MainActivity.sleepId + "|" + MainActivity.sleepStartDate + "|" + MainActivity.sleepStartTime + "|"
                + MainActivity.sleepEndDate + "|" + MainActivity.sleepEndTime + "|" + MainActivity.sleepNote;
    }
}
