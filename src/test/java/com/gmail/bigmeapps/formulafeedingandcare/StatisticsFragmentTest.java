/*
 * Exercises the statistics tab of the main screen over records written directly through
 * DBOperations. The first test reads today's chart values in seconds after midnight and highlights
 * two entries to read the marker text. It then checks the day and night totals, changes the night
 * period in the settings screen, and checks the totals again after the activity resumes. The
 * second test switches tabs before loads finish and checks that the final statistics screen still
 * fills its count.
 */
package com.gmail.bigmeapps.formulafeedingandcare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.highlight.Highlight;
import com.gmail.bigmeapps.formulafeedingandcare.data.DBOperations;
import com.gmail.bigmeapps.formulafeedingandcare.data.Record;
import com.gmail.bigmeapps.formulafeedingandcare.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * Statistics: today's chart, its marker, and the day and night totals before and after
 * the night time is changed in settings.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsFragmentTest {

    private MainActivity activity;

    @Test
    public void todaysChartMarkerAndTotals() throws Exception {
        // The controller is kept so the activity can be paused and resumed around the settings
        // screen later.
        ActivityController<MainActivity> controller = TestSupport.launch();
        activity = controller.get();
        TestSupport.addBaby(activity, "Anna", "2026-01-02");

        // feedings at 08:00 and 21:30, diapers at 09:00 and 23:00, sleeps 20:00 yesterday to
        // 06:30 and 13:00 to 14:30
        DBOperations db = new DBOperations(activity, (DBOperations.StatisticsAsyncResponse) null);
        String today = LocalDate.now().toString();
        db.addRecord(new Record(MainActivity.current_baby_id, today, "08:00", 0));
        db.addRecord(new Record(MainActivity.current_baby_id, today, "21:30", 1));
        db.addRecord(new Record(MainActivity.current_baby_id, today, "09:00", 2));
        db.addRecord(new Record(MainActivity.current_baby_id, today, "23:00", 3));
        // sleep() always ends today, so this sleep crosses midnight and only its 00:00–06:30 part
        // shows in today's chart.
        db.addRecord(sleep(LocalDate.now().minusDays(1).toString(), "20:00", "06:30"));
        db.addRecord(sleep(today, "13:00", "14:30"));
        // Runs the queued database writes before the statistics tab is opened.
        TestSupport.settle();

        activity.bottomNavigationView.setSelectedItemId(R.id.statistics);
        TestSupport.settle();
        CombinedChart chart = activity.findViewById(R.id.statistics_chart);
        BarEntry bar = chart.getData().getBarData().getDataSetByIndex(0).getEntryForIndex(0);
        // Bar stack in seconds: 23400 s is 6 h 30 m (00:00 to 06:30, then the awake time up to
        // 13:00), and 5400 s is the 1 h 30 m nap.
        assertArrayEquals(new float[] {0, 23400, 23400, 5400}, bar.getYVals(), 0f);
        // Scatter set 0 holds the feedings (28800 s = 08:00, 77400 s = 21:30); set 1 holds the
        // diaper changes (32400 s = 09:00, 82800 s = 23:00).
        assertArrayEquals(new float[] {28800, 77400}, ys(chart.getData().getScatterData(), 0), 0f);
        assertArrayEquals(new float[] {32400, 82800}, ys(chart.getData().getScatterData(), 1), 0f);

        // the marker of the second sleep segment, then of the 23:00 diaper change
        DateTimeFormatter timeFormatter = AppUtils.getTimeFormatter(DateFormat.is24HourFormat(activity));
        // Stack index 3 picks the 5400 s segment, and data index 0 picks the bar data inside the
        // combined chart data.
        Highlight sleepHighlight = new Highlight(1f, 0, 3);
        sleepHighlight.setDataIndex(0);
        chart.highlightValue(sleepHighlight);
        assertEquals(activity.getString(R.string.sleeping) + ": " + LocalTime.of(13, 0).format(timeFormatter)
                + " - " + LocalTime.of(14, 30).format(timeFormatter), marker(chart));
        // This constructor takes x, y and data set: y 82800 s is 23:00 in diaper set 1, and data
        // index 1 picks the scatter data.
        Highlight diaperHighlight = new Highlight(2f, 82800f, 1);
        diaperHighlight.setDataIndex(1);
        chart.highlightValue(diaperHighlight);
        assertEquals(LocalTime.of(23, 0).format(timeFormatter), marker(chart));

        // default night 21:00 to 06:00
        assertTotals("2 h 0 m", "6 h 0 m", "1", "1");

        // night 22:00 to 07:00 set in settings
        controller.pause();
        // The main activity is paused before settings open and resumed after the dialog is saved,
        // as when a user returns; the totals read afterwards must follow the new night period.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        // Robolectric does not start the next activity by itself, so the settings screen is built
        // from the intent the menu click sent.
        AccountSettingsActivity settings = Robolectric.buildActivity(AccountSettingsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.settings_day_night_card).performClick();
        TestSupport.settle();
        AlertDialog nightDialog = (AlertDialog) ((DialogFragment) settings.getSupportFragmentManager()
                .findFragmentByTag("ChangeDayNightDialogFragment")).getDialog();
        ((TextView) nightDialog.findViewById(R.id.night_from_time)).setText(LocalTime.of(22, 0).format(timeFormatter));
        ((TextView) nightDialog.findViewById(R.id.night_to_time)).setText(LocalTime.of(7, 0).format(timeFormatter));
        nightDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        controller.resume();
        TestSupport.settle();
        // With night at 22:00–07:00, the whole 00:00–06:30 sleep counts as night (6 h 30 m), only
        // the nap counts as day (1 h 30 m), and the 21:30 feeding moves into the day.
        assertTotals("1 h 30 m", "6 h 30 m", "2", "0");
    }

    // tabs tapped at once: each result reaches a fragment that was already replaced
    @Test
    public void leavingBeforeTheDataArrives() throws Exception {
        activity = TestSupport.launchWithBaby("Anna");
        for (int tab : new int[] {R.id.statistics, R.id.home, R.id.statistics}) {
            activity.bottomNavigationView.setSelectedItemId(tab);
            // The main looper is not idled between switches, so results posted back to it arrive
            // only at the settle below, after the earlier fragments were replaced.
            activity.getSupportFragmentManager().executePendingTransactions();
        }
        TestSupport.settle();
        // No records are saved, so the statistics fragment left on screen should report zero
        // feedings by day.
        assertEquals("Feedings by day: 0", text(R.id.feedings_by_day_tv));
    }

    /**
     * Builds a sleep record (title 4) whose end date is always today, whatever start date it is
     * given.
     */
    private static Record sleep(String date, String time, String endTime) {
        Record r = new Record(MainActivity.current_baby_id, date, time, 4);
        r.setEndDate(LocalDate.now().toString());
        r.setEndTime(endTime);
        return r;
    }

    /**
     * Collects the y values of one data set in entry order; here they are seconds after midnight.
     */
    private static float[] ys(ChartData<?> data, int dataSet) {
        float[] ys = new float[data.getDataSetByIndex(dataSet).getEntryCount()];
        for (int i = 0; i < ys.length; i++) {
            ys[i] = data.getDataSetByIndex(dataSet).getEntryForIndex(i).getY();
        }
        return ys;
    }

    /**
     * The marker is a view; its tvContent text is what the last highlight put there.
     */
    private static String marker(CombinedChart chart) {
        return ((TextView) ((View) chart.getMarker()).findViewById(R.id.tvContent)).getText().toString();
    }

    /**
     * With the default night of 21:00–06:00, today's sleep splits into 6 h at night (00:00–06:00)
     * and 2 h by day (06:00–06:30 plus 13:00–14:30); the 08:00 feeding counts by day and the 21:30
     * one by night.
     */
    private void assertTotals(String sleepDay, String sleepNight, String feedingsDay, String feedingsNight) {
        assertEquals("Sleep by day: " + sleepDay, text(R.id.sleep_by_day_tv));
        assertEquals("Sleep by night: " + sleepNight, text(R.id.sleep_by_night_tv));
        assertEquals("Feedings by day: " + feedingsDay, text(R.id.feedings_by_day_tv));
        assertEquals("Feedings by night: " + feedingsNight, text(R.id.feedings_by_night_tv));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
