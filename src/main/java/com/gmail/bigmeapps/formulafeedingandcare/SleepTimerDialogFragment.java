/*
 * Shows and edits the sleep that is in progress. The start date and time come from MainActivity's
 * static sleepStartDate and sleepStartTime, falling back to the current moment if they don't
 * parse. The user changes them through date and time pickers, and each change calls
 * validateSleepPeriod, which marks errors on the two input wrappers. Save reads that error state
 * and only then updates the record with id MainActivity.sleepId, while Delete removes the last
 * "sleeping" record. Whichever delegate newInstance received is handed to a new DBOperations on
 * each button press, so results are reported back to that screen.
 */
package com.gmail.bigmeapps.formulafeedingandcare;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.gmail.bigmeapps.formulafeedingandcare.data.DBOperations;
import com.gmail.bigmeapps.formulafeedingandcare.data.RecContract.RecEntry;
import com.gmail.bigmeapps.formulafeedingandcare.data.Record;
import com.gmail.bigmeapps.formulafeedingandcare.utils.AppUtils;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;

public class SleepTimerDialogFragment extends AppCompatDialogFragment {
    /**
     * Each newInstance overload sets only one of these two delegates. The button handlers prefer
     * delegateMainFragment when it is non-null.
     */
    private DBOperations.MainFragmentAsyncResponse delegateMainFragment;
    private DBOperations.RecordsRecyclerViewAsyncResponse delegateRecycler;
    /**
     * The previous sleep record, which may be null. Its end date and time are the earliest start
     * accepted by validateSleepPeriod.
     */
    private Record prevRecord;
    /**
     * Built anew on each Delete or Save click, bound to whichever delegate is present.
     */
    private DBOperations dbOperations;
    private DateTimeFormatter dateFormatter;
    private DateTimeFormatter timeFormatter;
    /**
     * Passed to the TimePickerDialog to choose between a 24-hour and an AM/PM clock.
     */
    private boolean is24Hour;
    private TextInputLayout startDateWrapper;
    private TextInputLayout startTimeWrapper;
    private TextInputEditText startDateEt;
    private TextInputEditText startTimeEt;
    private TextInputEditText noteEt;
    private TextView errorTv;

    public SleepTimerDialogFragment() {
    }

    /**
     * Assigns plain fields instead of an arguments Bundle, so none of these values would survive
     * the system recreating the fragment.
     */
    public static SleepTimerDialogFragment newInstance(Record prevRecord,
                                                       DBOperations.RecordsRecyclerViewAsyncResponse delegateRecycler,
                                                       DateTimeFormatter dateFormatter, DateTimeFormatter timeFormatter, boolean is24Hour) {
        SleepTimerDialogFragment fragment = new SleepTimerDialogFragment();
        fragment.prevRecord = prevRecord;
        fragment.delegateRecycler = delegateRecycler;
        fragment.dateFormatter = dateFormatter;
        fragment.timeFormatter = timeFormatter;
        fragment.is24Hour = is24Hour;
        return fragment;
    }

    public static SleepTimerDialogFragment newInstance(Record prevRecord,
                                                       DBOperations.MainFragmentAsyncResponse delegateMainFragment,
                                                       DateTimeFormatter dateFormatter, DateTimeFormatter timeFormatter, boolean is24Hour) {
        SleepTimerDialogFragment fragment = new SleepTimerDialogFragment();
        fragment.prevRecord = prevRecord;
        fragment.delegateMainFragment = delegateMainFragment;
        fragment.dateFormatter = dateFormatter;
        fragment.timeFormatter = timeFormatter;
        fragment.is24Hour = is24Hour;
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Receives the saved state because the fields set by newInstance are not restored when the
        // fragment is rebuilt.
        AppUtils.closeIfRebuilt(this, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_nap_timer, null);
        startDateWrapper = view.findViewById(R.id.sleep_timer_date_til);
        startTimeWrapper = view.findViewById(R.id.sleep_timer_time_til);
        startDateEt = view.findViewById(R.id.sleep_timer_date_et);
        startTimeEt = view.findViewById(R.id.sleep_timer_time_et);
        errorTv = view.findViewById(R.id.sleep_timer_error_tv);
        noteEt = view.findViewById(R.id.sleep_timer_note_et);

        // The note is pre-filled only when one is stored and it is non-empty.
        String sleepNote = MainActivity.sleepNote;
        if (sleepNote != null && !sleepNote.isEmpty()) {
            noteEt.setText(sleepNote);
        }

        LocalDateTime previousStartDateTime;
        // The stored start values are ISO text, since they are parsed without a formatter. Any
        // exception, such as a missing or unreadable value, falls through to the current local
        // time.
        try {
            LocalDate prevStartDate = LocalDate.parse(MainActivity.sleepStartDate);
            LocalTime prevStartTime = LocalTime.parse(MainActivity.sleepStartTime);
            previousStartDateTime = LocalDateTime.of(prevStartDate, prevStartTime);
            startDateEt.setText(previousStartDateTime.toLocalDate().format(dateFormatter));
            startTimeEt.setText(previousStartDateTime.toLocalTime().format(timeFormatter));
        } catch (Exception e) {
            LocalDateTime now = ZonedDateTime.now(ZoneId.systemDefault()).toLocalDateTime();
            startDateEt.setText(now.toLocalDate().format(dateFormatter));
            startTimeEt.setText(now.toLocalTime().format(timeFormatter));
        }

        startDateEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field text is parsed back with the same formatter used to display it.
                // DatePickerDialog months are 0-based, so March (3) becomes 2 here, and onDateSet
                // adds the 1 back.
                LocalDate currentDate = LocalDate.parse(startDateEt.getText().toString(), dateFormatter);
                int year = currentDate.getYear();
                int month = currentDate.getMonthValue() - 1;
                int day = currentDate.getDayOfMonth();
                DatePickerDialog startDatePicker = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        LocalDate date = LocalDate.of(year, month + 1, day);
                        startDateEt.setText(date.format(dateFormatter));
                        // Every picker change re-runs validation, which is what Save depends on.
                        validateSleepPeriod();
                    }
                }, year, month, day);
                // This blocks future days only. A future time on today is still possible and is
                // caught by the future check in validateSleepPeriod.
                startDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                startDatePicker.show();
            }
        });
        startTimeEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocalTime currentTime = LocalTime.parse(startTimeEt.getText().toString(), timeFormatter);
                int minute = currentTime.getMinute();
                int hour = currentTime.getHour();
                TimePickerDialog startTimePicker = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        LocalTime time = LocalTime.of(hour, minute);
                        startTimeEt.setText(time.format(timeFormatter));
                        validateSleepPeriod();
                    }
                }, hour, minute, is24Hour);
                startTimePicker.show();
            }
        });


        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.sleeping_in_process);
        builder.setView(view);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                SleepTimerDialogFragment.this.getDialog().cancel();
            }
        });
        // Delete removes the last "sleeping" record of the current baby, and the dialog then
        // closes as a normal button press.
        builder.setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (delegateMainFragment != null) {
                    dbOperations = new DBOperations(getContext(), delegateMainFragment);
                } else if (delegateRecycler != null) {
                    dbOperations = new DBOperations(getContext(), delegateRecycler);
                }
                dbOperations.deleteLastRecord(MainActivity.current_baby_id, "sleeping");
            }
        });
        // A null listener here, with the real one attached in onShow, keeps the dialog open when
        // validation fails.
        builder.setPositiveButton(R.string.save, null);
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // getButton only returns the button once the dialog is shown, which is why this
                // happens in onShow.
                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //Do not dismiss, validate first
                        if (startDateWrapper.getError() != null) {
                            return;
                        }
                        //Validation is OK
                        LocalDate startDate = LocalDate.parse(startDateEt.getText().toString(), dateFormatter);
                        LocalTime startTime = LocalTime.parse(startTimeEt.getText().toString(), timeFormatter);
                        // Reusing MainActivity.sleepId makes updateRecord overwrite the
                        // in-progress sleep. toString stores the date and time in the ISO form
                        // that onCreateDialog parses on the next open.
                        Record rec = new Record(MainActivity.current_baby_id);
                        rec.set_id(MainActivity.sleepId);
                        rec.setTitle_id(RecEntry.SLEEP);
                        rec.setDate(startDate.toString());
                        rec.setTime(startTime.toString());
                        // A sleep record carries no quantity.
                        rec.setQuantity(0.0);
                        rec.setNote(noteEt.getText().toString().trim());
                        if (delegateMainFragment != null) {
                            dbOperations = new DBOperations(getContext(), delegateMainFragment);
                        } else if (delegateRecycler != null) {
                            dbOperations = new DBOperations(getContext(), delegateRecycler);
                        }
                        dbOperations.updateRecord(rec);
                        dialog.dismiss();
                    }
                });
            }
        });


        return dialog;
    }


    /**
     * Clears previous errors, then runs up to three checks on the entered start. A start in the
     * future skips the overlap check, and an overlap with the previous sleep returns at once. The
     * 24-hour check runs in the other cases, and it can never fire for a future start.
     */
    private void validateSleepPeriod() {
        errorTv.setVisibility(View.GONE);
        //soft reset errors
        startDateWrapper.setError(null);
        startTimeWrapper.setError(null);

        //Current sleep record
        LocalDate startDate = LocalDate.parse(startDateEt.getText().toString(), dateFormatter);
        LocalTime startTime = LocalTime.parse(startTimeEt.getText().toString(), timeFormatter);
        LocalDateTime startDateTime = LocalDateTime.of(startDate, startTime);

        //Check if start date is future date
        if (startDateTime.isAfter(ZonedDateTime.now(ZoneId.systemDefault()).toLocalDateTime())) {
            // A single-space error turns the fields into the error style without text under them.
            // The message itself goes to errorTv.
            startDateWrapper.setError(" ");//soft error for startDate and startTime
            startTimeWrapper.setError(" ");
            errorTv.setText(R.string.error_sleep_start_in_future);
            errorTv.setVisibility(View.VISIBLE);
        }

        //Check if start date intersects previous sleep record
        else if (prevRecord != null) {
            //previous sleep record
            LocalDate lastEndDate = LocalDate.parse(prevRecord.getEndDate());
            LocalTime lastEndTime = LocalTime.parse(prevRecord.getEndTime());
            LocalDateTime lastEndDateTime = LocalDateTime.of(lastEndDate, lastEndTime);
            // Adding one second also rejects a start equal to the previous end. For example, with
            // an end at 10:00, a start at 10:00 fails and a start at 10:01 passes.
            if (startDateTime.isBefore(lastEndDateTime.plusSeconds(1))) {
                startDateWrapper.setError(" ");//soft error for startDate and startTime
                startTimeWrapper.setError(" ");
                String errDate = lastEndDate.format(dateFormatter);
                String errTime = lastEndTime.format(timeFormatter);
                String errorMess = getString(R.string.error_sleep_timer_start_intersection) + "(" + errDate + " " + errTime + ").";
                errorTv.setText(errorMess);
                errorTv.setVisibility(View.VISIBLE);
                return;
            }
        }

        //Check if sleep period is too long
        //If startDate is before 24 hours ago from current date
        if (startDateTime.isBefore(ZonedDateTime.now(ZoneId.systemDefault()).toLocalDateTime().minusHours(24))) {
            startDateWrapper.setError(" ");//soft error for startDate and startTime
            startTimeWrapper.setError(" ");
            errorTv.setText(R.string.error_too_long_sleep);
            errorTv.setVisibility(View.VISIBLE);
        }
    }

}
