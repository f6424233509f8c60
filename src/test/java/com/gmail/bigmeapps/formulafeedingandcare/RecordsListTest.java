/*
 * Exercises the records list tab. Entries are stored directly through TestSupport, the tab is
 * opened, and rows(list) gives each row as a string of fields split by "|". As these tests read
 * it, the first field is the title and the last is the shown date and time. The tests cover
 * newest-first order with sleep durations, the filter dialog over all 32 mixes of the five types,
 * scrolling to a date, editing and deleting from a row, and a recycled row that must drop a field
 * its new entry lacks.
 */
package com.gmail.bigmeapps.formulafeedingandcare;

import static com.gmail.bigmeapps.formulafeedingandcare.TestSupport.click;
import static com.gmail.bigmeapps.formulafeedingandcare.TestSupport.rows;
import static com.gmail.bigmeapps.formulafeedingandcare.TestSupport.shown;
import static com.gmail.bigmeapps.formulafeedingandcare.TestSupport.shownTime;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gmail.bigmeapps.formulafeedingandcare.data.PersistentStorage;
import com.gmail.bigmeapps.formulafeedingandcare.data.Record;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// The records list ("all records" in the bottom navigation).
@RunWith(RobolectricTestRunner.class)
public class RecordsListTest {

    private MainActivity activity;
    private RecordsTabTwoFragment list;
    /**
     * Keeps a Record for each entry that add() stores, so that Record's natural order can be
     * compared with the order of the list.
     */
    private final List<Record> records = new ArrayList<>();

    // newest first, a sleep's duration (same day, next day, running), and Record's order is the
    // list's order reversed, across midnight too
    @Test
    public void newestFirstWithSleepDurations() throws Exception {
        activity = TestSupport.launchWithBaby("Ann");
        // The type numbers are 0 bottle, 1 solids, 2 wet, 3 dirty and 4 sleep, as the expected
        // titles below show.
        add("2026-03-02", "09:05", 0, null, null, "warm");
        // This sleep runs from 22:30 to 06:15 the next day: 1 h 30 m before midnight plus 6 h 15 m
        // after gives 7 h 45 m, and "next day" is added to its end time.
        add("2026-03-01", "22:30", 4, "2026-03-02", "06:15", "");
        add("2026-03-02", "00:00", 3, null, null, "");
        // A sleep from 13:00 to 14:05 on the same day gives 1 h 05 m, with the minutes padded to
        // two digits.
        add("2026-03-02", "13:00", 4, "2026-03-02", "14:05", "nap");
        add("2026-03-01", "23:59", 2, null, null, "");
        add("2026-03-02", "10:00", 1, null, null, "");
        // A sleep with no end is running. It shows as "Sleeping now" and has no duration field.
        add("2026-03-02", "15:00", 4, null, null, "");
        list = TestSupport.openRecords(activity);
        assertEquals(Arrays.asList("Sleeping now|" + shown("2026-03-02", "15:00"),
                "Sleeping|1 h 05 m (till " + shownTime("14:05") + ")|nap|" + shown("2026-03-02", "13:00"),
                "Solids|" + shown("2026-03-02", "10:00"),
                "Bottle|120 ml|warm|" + shown("2026-03-02", "09:05"),
                "Dirty diaper|" + shown("2026-03-02", "00:00"),
                "Wet diaper|" + shown("2026-03-01", "23:59"),
                "Sleeping|7 h 45 m (till " + shownTime("06:15") + " next day)|" + shown("2026-03-01", "22:30")),
                rows(list));
        // Sorting the Records and then reversing them must give the list's newest-first order. Wet
        // at 2026-03-01 23:59 against dirty at 2026-03-02 00:00 checks the order across midnight.
        Collections.sort(records);
        Collections.reverse(records);
        List<String> rows = rows(list);
        for (int i = 0; i < records.size(); i++) {
            // The part after the last "|" of each row is its date and time.
            assertEquals(shown(records.get(i).getDate(), records.get(i).getTime()),
                    rows.get(i).substring(rows.get(i).lastIndexOf('|') + 1));
        }
    }

    // the filter dialog for each mix of types (cleared first), kept between openings; none and all
    // show every entry of the current baby only
    @Test
    public void filterEachMixOfTypes() throws Exception {
        activity = TestSupport.launchWithBaby("Ann");
        for (int type = 0; type <= 4; type++) {
            // One entry per type, at 00:00 for type 0 up to 04:00 for type 4, so later types are
            // newer. Only the sleep gets an end date.
            TestSupport.addRecord(activity, "2026-03-02", "0" + type + ":00", type, 0,
                    type == 4 ? "2026-03-02" : null, "05:00", "");
        }
        try (SQLiteDatabase db = TestSupport.database()) {
            // A bottle for baby 99. No mix may show it, and the single expected Bottle title
            // proves that only the current baby's entries are listed.
            db.execSQL("INSERT INTO records (baby_id, date, time, title) VALUES (99, '2026-03-02', '06:00', 0)");
        }
        list = TestSupport.openRecords(activity);
        // spinner_entries is indexed by type number and gives the expected title for each type.
        String[] titles = activity.getResources().getStringArray(R.array.spinner_entries);
        int[] boxes = {R.id.bottle_check_box, R.id.solids_check_box, R.id.wet_diapers_check_box,
                R.id.dirty_diapers_check_box, R.id.sleep_check_box};
        // previous holds the mix saved last. It starts at 0 because no filter is set before the
        // first opening.
        int previous = 0;
        // bottle and sleep first, then cleared, then every mix
        for (int k = -1; k < 32; k++) {
            // k = -1 runs 0b10001 (bottle and sleep) first. Then k from 0 to 31 covers every
            // subset of the five bits, with bit t standing for type t.
            int mix = k < 0 ? 0b10001 : k;
            click(list.getView().findViewById(R.id.show_filter_dialog_button));
            AlertDialog dialog = TestSupport.dialog(activity, "FilterDialogFragment");
            for (int t = 0; t <= 4; t++) {
                // Each box must still show the previous run's mix, which proves the filter is kept
                // between openings.
                assertEquals(((previous >> t) & 1) == 1, ((CheckBox) dialog.findViewById(boxes[t])).isChecked());
            }
            // The dialog is cleared first, so the clicks below turn on exactly the bits of mix.
            click(dialog.findViewById(R.id.clear_button));
            for (int t = 0; t <= 4; t++) {
                if (((mix >> t) & 1) == 1) {
                    click(dialog.findViewById(boxes[t]));
                }
            }
            click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
            List<String> expected = new ArrayList<>();
            // Titles are expected from type 4 down to 0 because the times rise with the type and
            // the list is newest first, and mix 0 counts as all types. For example, mix 0b00101
            // expects Wet diaper, then Bottle.
            for (int t = 4; t >= 0; t--) {
                if (mix == 0 || ((mix >> t) & 1) == 1) {
                    expected.add(titles[t]);
                }
            }
            List<String> shownTitles = new ArrayList<>();
            for (String row : rows(list)) {
                shownTitles.add(row.substring(0, row.indexOf('|')));
            }
            assertEquals("mix " + mix, expected, shownTitles);
            assertEquals(mix == 0 ? "Filter is off" : "Filter is on",
                    ((TextView) list.getView().findViewById(R.id.filter_tv)).getText().toString());
            previous = mix;
        }
    }

    @Test
    public void scrollToADate() throws Exception {
        activity = TestSupport.launchWithBaby("Ann");
        for (int day = 1; day <= 12; day++) {
            // Twelve wet entries at 08:00, one for each day from 1 to 12 March.
            TestSupport.addRecord(activity, String.format("2026-03-%02d", day), "08:00", 2, 0, null, null, "");
        }
        list = TestSupport.openRecords(activity);
        RecyclerView recycler = list.getView().findViewById(R.id.recyclerView);
        TestSupport.pick(list.getView().findViewById(R.id.scroll_to_button), "2026-03-10");
        // Newest first puts the 12th, 11th and 10th at positions 0, 1 and 2. Scrolling to the 10th
        // therefore makes position 2 the first completely visible item.
        assertEquals(2, ((LinearLayoutManager) recycler.getLayoutManager()).findFirstCompletelyVisibleItemPosition());
        TestSupport.pick(list.getView().findViewById(R.id.scroll_to_button), "2026-03-20");
        // No entry exists on 20 March, so a toast reports it.
        assertEquals("No records on this day", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapToEditAndToDelete() throws Exception {
        activity = TestSupport.launchWithBaby("Ann");
        TestSupport.addRecord(activity, "2026-03-02", "09:00", 0, 120, null, null, "");
        TestSupport.addRecord(activity, "2026-03-01", "08:00", 2, 0, null, null, "");
        list = TestSupport.openRecords(activity);

        // Row 0 is the newer entry, the bottle of 2 March, and its edit dialog is filled with the
        // stored quantity of 120.
        click(TestSupport.row(list, 0));
        AlertDialog edit = TestSupport.dialog(list, "EditRecordDialogFragment");
        TextView quantity = edit.findViewById(R.id.quantity_et);
        assertEquals("120", quantity.getText().toString());
        quantity.setText("90");
        ((TextView) edit.findViewById(R.id.note_et)).setText("cold");
        click(edit.getButton(AlertDialog.BUTTON_POSITIVE));
        // The edit keeps the bottle's date and time, and the row shows the new quantity and note.
        assertEquals("Bottle|90 ml|cold|" + shown("2026-03-02", "09:00"), rows(list).get(0));

        click(TestSupport.row(list, 1));
        click(TestSupport.dialog(list, "EditRecordDialogFragment").getButton(AlertDialog.BUTTON_NEUTRAL));
        // Confirming the delete of row 1, the wet diaper, leaves only the bottle.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(1, rows(list).size());
        assertEquals("Entry deleted", ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());

        // in ounces, a lone decimal point is no number: the dialog stays open and says so
        PersistentStorage.getInstance(activity).addIntProperty(PersistentStorage.BOTTLE_UNITS, 1);
        click(TestSupport.row(list, 0));
        edit = TestSupport.dialog(list, "EditRecordDialogFragment");
        quantity = edit.findViewById(R.id.quantity_et);
        quantity.setText(".");
        click(edit.getButton(AlertDialog.BUTTON_POSITIVE));
        // The positive button does not dismiss the dialog when the number is invalid. The error is
        // set on the quantity field itself.
        assertTrue(edit.isShowing());
        assertEquals(activity.getString(R.string.error_not_a_number), quantity.getError().toString());
    }

    // a row bound again, for a bottle with no quantity, no longer shows the sleep's duration
    @Test
    public void reboundRowShowsOnlyItsOwnEntry() throws Exception {
        activity = TestSupport.launchWithBaby("Ann");
        TestSupport.addRecord(activity, "2026-03-02", "09:00", 4, 0, "2026-03-02", "10:00", "");
        TestSupport.addRecord(activity, "2026-03-01", "08:00", 0, 0, null, null, "");
        list = TestSupport.openRecords(activity);
        RecyclerView rv = list.getView().findViewById(R.id.recyclerView);
        // The holder is created and bound by hand so that one view serves two positions, the way a
        // recycled row does.
        RecyclerView.ViewHolder holder = rv.getAdapter().createViewHolder(rv, 0);
        ((RecyclerView.Adapter) rv.getAdapter()).bindViewHolder(holder, 0);
        // Position 0 is the sleep of 2 March, which has an end, so its duration view is visible.
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.durTv).getVisibility());
        ((RecyclerView.Adapter) rv.getAdapter()).bindViewHolder(holder, 1);
        // Binding position 1, the bottle, must set the duration view to GONE again. A bind that
        // only ever set VISIBLE would leave the sleep's duration showing.
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.durTv).getVisibility());
    }

    // a bottle gets 120 ml
    private void add(String date, String time, int title, String endDate, String endTime, String note) {
        // The quantity is 120 only for title 0. Every entry is also kept in records for the order
        // check.
        TestSupport.addRecord(activity, date, time, title, title == 0 ? 120 : 0, endDate, endTime, note);
        records.add(new Record(date, time, title));
    }
}
