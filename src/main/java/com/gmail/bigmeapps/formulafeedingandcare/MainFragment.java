package com.gmail.bigmeapps.formulafeedingandcare;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.gmail.bigmeapps.formulafeedingandcare.adapters.RecordsRvAdapter;
import com.gmail.bigmeapps.formulafeedingandcare.data.DBOperations;
import com.gmail.bigmeapps.formulafeedingandcare.data.PersistentStorage;
import com.gmail.bigmeapps.formulafeedingandcare.data.RecContract.RecEntry;
import com.gmail.bigmeapps.formulafeedingandcare.data.Record;
import com.gmail.bigmeapps.formulafeedingandcare.interfaces.RecordDeleted;
import com.gmail.bigmeapps.formulafeedingandcare.utils.AppUtils;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;
import org.threeten.bp.temporal.ChronoUnit;

/**
 * {@link Fragment} of the home screen: the current baby's last feeding, last diapers change and
 * sleep, read from the MainActivity "last" fields, each card with one-tap entries.
 * Triggers DialogFragments.
 * Communicates with the database.
 */
public class MainFragment extends Fragment implements DBOperations.MainFragmentAsyncResponse, View.OnClickListener {

    private DBOperations dbOperations;
    private PersistentStorage storage;
    private RecordDeleted recordDeletedListener;

    // formatters
    private DateTimeFormatter dateFormatter;
    private DateTimeFormatter timeFormatter;
    private boolean is24hour;

    // cards views
    private TextView feedingTitleTv, feedingTimeTv, feedingQuantityTv, feedingNoteTv, feedingCountTv;
    private TextView diapersTitleTv, diapersTimeTv, diapersNoteTv, diapersCountTv;
    private TextView sleepTitleTv, sleepTimeTv, sleepNoteTv, sleepCountTv;
    private Button sleepButton;

    /*
        Creates and returns a new instance of the fragment.
    */
    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // define the formatters
        is24hour = DateFormat.is24HourFormat(getContext());
        dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT);
        timeFormatter = AppUtils.getTimeFormatter(is24hour);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        storage = PersistentStorage.getInstance(getContext());
        dbOperations = new DBOperations(getActivity(), this);

        // get all components
        View v = getView();
        feedingTitleTv = v.findViewById(R.id.feeding_title_tv);
        feedingTimeTv = v.findViewById(R.id.feeding_time_tv);
        feedingQuantityTv = v.findViewById(R.id.feeding_quantity_tv);
        feedingNoteTv = v.findViewById(R.id.feeding_note_tv);
        feedingCountTv = v.findViewById(R.id.feeding_count_tv);
        diapersTitleTv = v.findViewById(R.id.diapers_title_tv);
        diapersTimeTv = v.findViewById(R.id.diapers_time_tv);
        diapersNoteTv = v.findViewById(R.id.diapers_note_tv);
        diapersCountTv = v.findViewById(R.id.diapers_count_tv);
        sleepTitleTv = v.findViewById(R.id.sleep_title_tv);
        sleepTimeTv = v.findViewById(R.id.sleep_time_tv);
        sleepNoteTv = v.findViewById(R.id.sleep_note_tv);
        sleepCountTv = v.findViewById(R.id.sleep_count_tv);
        sleepButton = v.findViewById(R.id.sleep_button);

        int[] clickableIds = {R.id.feeding_card, R.id.diapers_card, R.id.sleep_card, R.id.bottle_button,
                R.id.solids_button, R.id.wet_button, R.id.dirty_button, R.id.sleep_button};
        for (int id : clickableIds) {
            v.findViewById(id).setOnClickListener(this);
        }
    }

    /**
     * The cards are shown afresh on each return to the front, so the times since are current.
     * The first instance stays under MainActivity's wait screen until the last operations data
     * is loaded and setWaitScreen(false) shows it; any other shows the cached data at once.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getArguments() == null || !getArguments().getBoolean("is_first_launch")
                || getActivity().findViewById(R.id.screen_wait).getVisibility() == View.GONE) {
            showAllCards();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement RecordDeleted, or this cast throws.
        recordDeletedListener = (RecordDeleted) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        recordDeletedListener = null;
    }

    /**
     * Shows or hides MainActivity's wait screen; hiding it shows the loaded data.
     */
    public void setWaitScreen(boolean isWaiting) {
        getActivity().findViewById(R.id.screen_wait).setVisibility(isWaiting ? View.VISIBLE : View.GONE);
        if (!isWaiting) {
            showAllCards();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottle_button:
                // with the quantity setting on, the add dialog opens on its first type, the bottle
                if (storage.getBooleanProperty(PersistentStorage.ADD_BOTTLE_QUANTITY)) {
                    DialogFragment addDialog = AddNewRecordDialogFragment.newInstance(this, dateFormatter, timeFormatter, is24hour);
                    addDialog.show(getChildFragmentManager(), "AddNewRecordDialogFragment");
                } else {
                    addRecordNow(RecEntry.BOTTLE);
                }
                break;
            case R.id.solids_button:
                addRecordNow(RecEntry.SOLIDS);
                break;
            case R.id.wet_button:
                addRecordNow(RecEntry.DIAPER_WET);
                break;
            case R.id.dirty_button:
                addRecordNow(RecEntry.DIAPER_DIRTY);
                break;
            case R.id.sleep_button:
                if (isSleepRunning()) {
                    // stop the running sleep: its end is now
                    ZonedDateTime now = ZonedDateTime.now(ZoneId.systemDefault());
                    Record sleep = new Record(MainActivity.sleepId, MainActivity.current_baby_id,
                            MainActivity.sleepStartDate, MainActivity.sleepStartTime, RecEntry.SLEEP);
                    sleep.setNote(MainActivity.sleepNote);
                    sleep.setEndDate(now.toLocalDate().toString());
                    sleep.setEndTime(LocalTime.of(now.getHour(), now.getMinute()).toString());
                    dbOperations.updateRecord(sleep);
                } else {
                    // a sleep with no end is a running one
                    addRecordNow(RecEntry.SLEEP);
                }
                break;
            case R.id.feeding_card:
                if (MainActivity.lastFeedingDate != null) {
                    Record feeding = new Record(MainActivity.lastFeedingId, MainActivity.current_baby_id,
                            MainActivity.lastFeedingDate, MainActivity.lastFeedingTime,
                            MainActivity.lastFeedingTitle, MainActivity.lastFeedingQuantity);
                    feeding.setNote(MainActivity.lastFeedingNote);
                    showEditRecordDialog(feeding);
                }
                break;
            case R.id.diapers_card:
                if (MainActivity.lastDiapersChangeDate != null) {
                    Record diapers = new Record(MainActivity.lastDiapersId, MainActivity.current_baby_id,
                            MainActivity.lastDiapersChangeDate, MainActivity.lastDiapersChangeTime,
                            MainActivity.lastDiapersChangeTitle);
                    diapers.setNote(MainActivity.lastDiapersNote);
                    showEditRecordDialog(diapers);
                }
                break;
            case R.id.sleep_card:
                if (isSleepRunning()) {
                    // the timer dialog is checked against the last finished sleep
                    dbOperations.getLastFinishedSleepRecord(MainActivity.current_baby_id);
                } else if (MainActivity.sleepStartDate != null) {
                    Record sleep = new Record(MainActivity.sleepId, MainActivity.current_baby_id,
                            MainActivity.sleepStartDate, MainActivity.sleepStartTime, RecEntry.SLEEP);
                    sleep.setEndDate(MainActivity.sleepEndDate);
                    sleep.setEndTime(MainActivity.sleepEndTime);
                    sleep.setNote(MainActivity.sleepNote);
                    showEditRecordDialog(sleep);
                }
                break;
        }
    }

    // add a record of the current baby with the current date and time (ISO text, as the dialogs
    // store it)
    private void addRecordNow(int title_id) {
        ZonedDateTime now = ZonedDateTime.now(ZoneId.systemDefault());
        Record record = new Record(MainActivity.current_baby_id, now.toLocalDate().toString(),
                LocalTime.of(now.getHour(), now.getMinute()).toString(), title_id);
        dbOperations.addRecord(record);
    }

    private void showEditRecordDialog(Record record) {
        DialogFragment editDialog = EditRecordDialogFragment.newInstance(record, this, dateFormatter, timeFormatter, is24hour);
        editDialog.show(getChildFragmentManager(), "EditRecordDialogFragment");
    }

    // a sleep without an end is running; an end stored as "" counts as none
    private boolean isSleepRunning() {
        return MainActivity.sleepStartDate != null
                && (MainActivity.sleepEndDate == null || MainActivity.sleepEndDate.isEmpty());
    }

    private void showAllCards() {
        showFeeding();
        showDiapers();
        showSleep();
        getTodayCounts();
    }

    // refresh the card of the given category key (the keys DBOperations reports)
    private void showCard(String type) {
        switch (type) {
            case MainActivity.LAST_FEEDING_TITLE:
                showFeeding();
                break;
            case MainActivity.LAST_DIAPERS_CHANGE_TITLE:
                showDiapers();
                break;
            case MainActivity.SLEEPING:
                showSleep();
                break;
        }
    }

    private void showFeeding() {
        if (MainActivity.lastFeedingDate == null) {
            feedingTitleTv.setText(R.string.main_no_entries_yet);
            setText(feedingTimeTv, null);
            setText(feedingQuantityTv, null);
            setText(feedingNoteTv, null);
            return;
        }
        feedingTitleTv.setText(MainActivity.lastFeedingTitle == RecEntry.BOTTLE ? R.string.bottle : R.string.solids);
        setText(feedingTimeTv, getString(R.string.main_time_ago,
                dateTimeStr(MainActivity.lastFeedingDate, MainActivity.lastFeedingTime),
                durationSince(MainActivity.lastFeedingDate, MainActivity.lastFeedingTime)));
        String quantity_str = null;
        double quantity = MainActivity.lastFeedingQuantity;
        // the quantity is shown only when it is positive, in the units set in settings
        if (MainActivity.lastFeedingTitle == RecEntry.BOTTLE && quantity > 0.0) {
            if (storage.getIntProperty(PersistentStorage.BOTTLE_UNITS) == AccountSettingsActivity.FL_OZ) {
                quantity_str = quantity + " " + getString(R.string.oz_str);
            } else {
                quantity_str = (int) quantity + " " + getString(R.string.ml_str);
            }
        }
        setText(feedingQuantityTv, quantity_str);
        setText(feedingNoteTv, MainActivity.lastFeedingNote);
    }

    private void showDiapers() {
        if (MainActivity.lastDiapersChangeDate == null) {
            diapersTitleTv.setText(R.string.main_no_entries_yet);
            setText(diapersTimeTv, null);
            setText(diapersNoteTv, null);
            return;
        }
        diapersTitleTv.setText(MainActivity.lastDiapersChangeTitle == RecEntry.DIAPER_WET ? R.string.wet_diaper : R.string.dirty_diaper);
        setText(diapersTimeTv, getString(R.string.main_time_ago,
                dateTimeStr(MainActivity.lastDiapersChangeDate, MainActivity.lastDiapersChangeTime),
                durationSince(MainActivity.lastDiapersChangeDate, MainActivity.lastDiapersChangeTime)));
        setText(diapersNoteTv, MainActivity.lastDiapersNote);
    }

    private void showSleep() {
        if (MainActivity.sleepStartDate == null) {
            sleepTitleTv.setText(R.string.main_no_entries_yet);
            setText(sleepTimeTv, null);
        } else if (isSleepRunning()) {
            sleepTitleTv.setText(R.string.sleeping_in_process);
            setText(sleepTimeTv, getString(R.string.main_sleep_since,
                    dateTimeStr(MainActivity.sleepStartDate, MainActivity.sleepStartTime),
                    durationSince(MainActivity.sleepStartDate, MainActivity.sleepStartTime)));
        } else {
            sleepTitleTv.setText(R.string.sleeping);
            setText(sleepTimeTv, getString(R.string.main_sleep_ended,
                    dateTimeStr(MainActivity.sleepEndDate, MainActivity.sleepEndTime),
                    durationSince(MainActivity.sleepEndDate, MainActivity.sleepEndTime)));
        }
        setText(sleepNoteTv, MainActivity.sleepNote);
        sleepButton.setText(isSleepRunning() ? R.string.main_sleep_stop : R.string.main_sleep_start);
    }

    // ask for today's records of the current baby, counted in onDataReceived
    private void getTodayCounts() {
        String today = ZonedDateTime.now(ZoneId.systemDefault()).toLocalDate().toString();
        dbOperations.getData("baby_id = ? AND date = ?", String.valueOf(MainActivity.current_baby_id), today);
    }

    // an empty text hides its view
    private void setText(TextView tv, String text) {
        tv.setText(text);
        tv.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    // ISO date and time text in the local formats
    private String dateTimeStr(String date, String time) {
        return LocalDate.parse(date).format(dateFormatter) + " " + LocalTime.parse(time).format(timeFormatter);
    }

    // time from the ISO date and time until now, as the records list shows a sleep's duration
    private String durationSince(String date, String time) {
        Instant start = LocalDateTime.of(LocalDate.parse(date), LocalTime.parse(time)).atZone(ZoneId.systemDefault()).toInstant();
        return RecordsRvAdapter.secondsToHourMinStr(getContext(), (int) (ChronoUnit.MILLIS.between(start, Instant.now()) / 1000L));
    }

    /*
        Main fragment dbOperations response implementation.
    */
    @Override
    public void onRecordAdded(String type) {
        showCard(type);
        getTodayCounts();
    }

    /**
     * Counts today's records of each card; the cursor is closed here.
     */
    @Override
    public void onDataReceived(Cursor cursor) {
        // a result that comes after the fragment was replaced is dropped
        if (!isAdded()) {
            cursor.close();
            return;
        }
        int feedings = 0, diapers = 0, sleeps = 0;
        if (cursor.moveToFirst()) {
            do {
                int title = cursor.getInt(cursor.getColumnIndex("title"));
                if (title == RecEntry.BOTTLE || title == RecEntry.SOLIDS) {
                    feedings++;
                } else if (title == RecEntry.DIAPER_WET || title == RecEntry.DIAPER_DIRTY) {
                    diapers++;
                } else if (title == RecEntry.SLEEP) {
                    sleeps++;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        feedingCountTv.setText(getString(R.string.main_today_count, feedings));
        diapersCountTv.setText(getString(R.string.main_today_count, diapers));
        sleepCountTv.setText(getString(R.string.main_today_count, sleeps));
    }

    /**
     * Refreshes the card, then hands the record to the host, which offers to restore it.
     */
    @Override
    public void onDeleteLastRecord(String type, Record record) {
        showCard(type);
        getTodayCounts();
        // notify the listener
        recordDeletedListener.onRecordDeleted(record);
    }

    /**
     * The last-operations data is reloaded first; the cards are refreshed in
     * onGetLastOperationsData.
     */
    @Override
    public void onRecordUpdated() {
        dbOperations.getLastOperationsData();
    }

    @Override
    public void onGetLastOperationsData() {
        showAllCards();
    }

    @Override
    public void onGetLastFinishedSleepRecord(Record lastFinishedSleepRecord) {
        // show the running sleep edit dialog
        DialogFragment timerDialog = SleepTimerDialogFragment.newInstance(lastFinishedSleepRecord, this, dateFormatter, timeFormatter, is24hour);
        timerDialog.show(getChildFragmentManager(), "SleepTimerDialogFragment");
    }
}
