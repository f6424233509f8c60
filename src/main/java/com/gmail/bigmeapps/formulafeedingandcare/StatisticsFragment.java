package com.gmail.bigmeapps.formulafeedingandcare;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.gmail.bigmeapps.formulafeedingandcare.adapters.RecordsRvAdapter;
import com.gmail.bigmeapps.formulafeedingandcare.data.DBOperations;
import com.gmail.bigmeapps.formulafeedingandcare.data.RecContract.RecEntry;
import com.gmail.bigmeapps.formulafeedingandcare.utils.AppUtils;
import com.gmail.bigmeapps.formulafeedingandcare.utils.CustomMarkerView;
import com.gmail.bigmeapps.formulafeedingandcare.utils.HourAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * {@link Fragment} with today's chart of the current baby: feedings at x 0, the day's sleep as one
 * stacked bar of awake and asleep segments at x 1, diaper changes at x 2, y in seconds of the day.
 * Under it, today's sleep time and feedings split by MainActivity's day and night bounds.
 */
public class StatisticsFragment extends Fragment implements DBOperations.StatisticsAsyncResponse {

    private static final int SECONDS_IN_DAY = 86400;

    private DBOperations dbOperations;
    private DateTimeFormatter timeFormatter;

    private CombinedChart chart;
    private TextView sleepDayTv, sleepNightTv, feedingsDayTv, feedingsNightTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // define the time formatter
        timeFormatter = AppUtils.getTimeFormatter(DateFormat.is24HourFormat(getContext()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_statistics, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // get all components
        sleepDayTv = getView().findViewById(R.id.sleep_by_day_tv);
        sleepNightTv = getView().findViewById(R.id.sleep_by_night_tv);
        feedingsDayTv = getView().findViewById(R.id.feedings_by_day_tv);
        feedingsNightTv = getView().findViewById(R.id.feedings_by_night_tv);

        chart = getView().findViewById(R.id.statistics_chart);
        chart.setMarker(new CustomMarkerView(getContext(), R.layout.chart_marker_view, timeFormatter));
        // y is the time of day
        chart.getAxisLeft().setAxisMinimum(0f);
        chart.getAxisLeft().setAxisMaximum(SECONDS_IN_DAY);
        chart.getAxisLeft().setValueFormatter(new HourAxisValueFormatter(timeFormatter));
        // x holds three columns: feedings, sleep, diapers
        final String[] columns = {getString(R.string.feedings), getString(R.string.sleeping), getString(R.string.diapers)};
        chart.getXAxis().setAxisMinimum(-0.5f);
        chart.getXAxis().setAxisMaximum(2.5f);
        chart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                int i = Math.round(value);
                return i >= 0 && i < columns.length ? columns[i] : "";
            }
        });

        dbOperations = new DBOperations(getActivity(), this);
    }

    /**
     * Reloads on every return, so a night time changed in settings shows at once.
     */
    @Override
    public void onResume() {
        super.onResume();

        // today's entries and the sleep that ended today, oldest first
        String today = ZonedDateTime.now(ZoneId.systemDefault()).toLocalDate().toString();
        dbOperations.getData("baby_id = ? AND (date = ? OR end_date = ?)",
                String.valueOf(MainActivity.current_baby_id), today, today);
    }

    @Override
    public void onDataReceived(Cursor cursor) {
        // a result that comes after the fragment was replaced is dropped
        if (!isAdded()) {
            cursor.close();
            return;
        }
        LocalDate today = ZonedDateTime.now(ZoneId.systemDefault()).toLocalDate();
        List<Entry> feedings = new ArrayList<>();
        List<Entry> diapers = new ArrayList<>();
        // even indexes are awake, odd ones asleep, from 00:00
        List<Float> segments = new ArrayList<>();
        long lastEnd = 0;
        long sleepDay = 0, sleepNight = 0;
        int feedingsDay = 0, feedingsNight = 0;

        while (cursor.moveToNext()) {
            LocalDate date = LocalDate.parse(cursor.getString(cursor.getColumnIndex("date")));
            long time = LocalTime.parse(cursor.getString(cursor.getColumnIndex("time"))).toSecondOfDay();
            switch (cursor.getInt(cursor.getColumnIndex("title"))) {
                case RecEntry.BOTTLE:
                case RecEntry.SOLIDS:
                    feedings.add(new Entry(0f, time));
                    // a feeding counts in the period holding its time
                    feedingsDay += secondsIn(time, time + 1, MainActivity.dayTimeStart, MainActivity.dayTimeEnd) > 0 ? 1 : 0;
                    feedingsNight += secondsIn(time, time + 1, MainActivity.nightTimeStart, MainActivity.nightTimeEnd) > 0 ? 1 : 0;
                    break;
                case RecEntry.DIAPER_WET:
                case RecEntry.DIAPER_DIRTY:
                    diapers.add(new Entry(2f, time));
                    break;
                case RecEntry.SLEEP:
                    String end_date = cursor.getString(cursor.getColumnIndex("end_date"));
                    // a running sleep has no end yet
                    if (end_date == null || end_date.isEmpty()) {
                        break;
                    }
                    // a sleep crossing midnight is cut at the day's bounds
                    long start = date.isBefore(today) ? 0 : time;
                    long end = LocalDate.parse(end_date).isAfter(today) ? SECONDS_IN_DAY
                            : LocalTime.parse(cursor.getString(cursor.getColumnIndex("end_time"))).toSecondOfDay();
                    segments.add((float) (start - lastEnd));
                    segments.add((float) (end - start));
                    lastEnd = end;
                    sleepDay += secondsIn(start, end, MainActivity.dayTimeStart, MainActivity.dayTimeEnd);
                    sleepNight += secondsIn(start, end, MainActivity.nightTimeStart, MainActivity.nightTimeEnd);
                    break;
            }
        }
        cursor.close();

        List<BarEntry> sleeps = new ArrayList<>();
        if (!segments.isEmpty()) {
            float[] vals = new float[segments.size()];
            for (int i = 0; i < vals.length; i++) {
                vals[i] = segments.get(i);
            }
            sleeps.add(new BarEntry(1f, vals));
        }
        BarDataSet sleepDataSet = new BarDataSet(sleeps, getString(R.string.sleeping));
        // awake segments stay unseen
        sleepDataSet.setColors(Color.TRANSPARENT, ContextCompat.getColor(getContext(), R.color.indigo_dark));

        CombinedData data = new CombinedData();
        data.setData(new BarData(sleepDataSet));
        data.setData(new ScatterData(new ScatterDataSet(feedings, getString(R.string.feedings)),
                new ScatterDataSet(diapers, getString(R.string.diapers))));
        chart.setData(data);

        sleepDayTv.setText(getString(R.string.sleep_by_day) + " " + RecordsRvAdapter.secondsToHourMinStr(getContext(), (int) sleepDay));
        sleepNightTv.setText(getString(R.string.sleep_by_night) + " " + RecordsRvAdapter.secondsToHourMinStr(getContext(), (int) sleepNight));
        feedingsDayTv.setText(getString(R.string.feedings_by_day) + " " + feedingsDay);
        feedingsNightTv.setText(getString(R.string.feedings_by_night) + " " + feedingsNight);
    }

    /**
     * Seconds of [from, to) inside the period from start to end, LocalTime text with an inclusive
     * end such as 21:00 to 05:59:59.999999999. A period whose end precedes its start crosses
     * midnight.
     */
    private static long secondsIn(long from, long to, String start, String end) {
        long periodStart = LocalTime.parse(start).toSecondOfDay();
        long periodEnd = (LocalTime.parse(end).toNanoOfDay() + 1) / 1000000000L;
        if (periodStart < periodEnd) {
            return overlap(from, to, periodStart, periodEnd);
        }
        return overlap(from, to, periodStart, SECONDS_IN_DAY) + overlap(from, to, 0, periodEnd);
    }

    private static long overlap(long from, long to, long start, long end) {
        return Math.max(0, Math.min(to, end) - Math.max(from, start));
    }
}
