/*
 * Dialog for editing the night period. Its two fields start from MainActivity.nightTimeStart and
 * nightTimeEnd and are shown with timeFormatter. Tapping a field parses its text back with the
 * same formatter to open a TimePickerDialog at that time, and the picked time is written back
 * formatted. OK parses both fields and derives the day period as the rest of the clock.
 * timeFormatter and is24Hour must agree, whether they come from newInstance or are rebuilt in
 * onAttach.
 */
package com.gmail.bigmeapps.formulafeedingandcare;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.gmail.bigmeapps.formulafeedingandcare.utils.AppUtils;
import com.google.android.material.textfield.TextInputEditText;

import org.threeten.bp.LocalTime;
import org.threeten.bp.format.DateTimeFormatter;

public class ChangeDayNightDialogFragment extends AppCompatDialogFragment {

    interface ChangeDayNightDialogListener {
        void onChangeDayNightDialogPositiveClick(LocalTime nightTimeStart, LocalTime nightTimeEnd, LocalTime dayTimeStart, LocalTime dayTimeEnd);
    }

    private ChangeDayNightDialogFragment.ChangeDayNightDialogListener mListener;
    /**
     * Used both to display and to parse the field text, so every text in the fields must parse
     * back with it, or LocalTime.parse throws DateTimeParseException.
     */
    private DateTimeFormatter timeFormatter;
    /**
     * Passed to each TimePickerDialog to choose its 12 or 24 hour clock.
     */
    private boolean is24Hour;

    public ChangeDayNightDialogFragment() {}

    public static ChangeDayNightDialogFragment newInstance(ChangeDayNightDialogFragment.ChangeDayNightDialogListener listener, DateTimeFormatter timeFormatter, boolean is24Hour) {
        ChangeDayNightDialogFragment fragment = new ChangeDayNightDialogFragment();
        fragment.mListener = listener;
        fragment.timeFormatter = timeFormatter;
        fragment.is24Hour = is24Hour;
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // rebuilt by the system after a rotation, the dialog answers its new host and makes its
        // time formatter as the settings screen does
        if (mListener == null) {
            // Throws ClassCastException if the host does not implement
            // ChangeDayNightDialogListener.
            mListener = (ChangeDayNightDialogListener) context;
            // Rebuilds both settings from the device's 24-hour setting, since values passed to
            // newInstance are lost when the fragment is recreated.
            is24Hour = DateFormat.is24HourFormat(context);
            timeFormatter = AppUtils.getTimeFormatter(is24Hour);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View dialog = getActivity().getLayoutInflater().inflate(R.layout.dialog_change_day_night_time, null);

        // Without a formatter, LocalTime.parse expects ISO text such as "22:00" and throws
        // DateTimeParseException on anything else.
        final LocalTime nightStartTime = LocalTime.parse(MainActivity.nightTimeStart);
        final LocalTime nightEndTime = LocalTime.parse(MainActivity.nightTimeEnd);

        final TextInputEditText editNightStart = dialog.findViewById(R.id.night_from_time);
        final TextInputEditText editNightEnd = dialog.findViewById(R.id.night_to_time);

        editNightStart.setText(nightStartTime.format(timeFormatter));
        editNightEnd.setText(nightEndTime.format(timeFormatter));

        editNightStart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Seeds the picker from the displayed text rather than a stored value, so it
                // reopens at the last time picked.
                LocalTime parsedTime = LocalTime.parse(editNightStart.getText().toString(), timeFormatter);
                int hour = parsedTime.getHour();
                int minute = parsedTime.getMinute();
                TimePickerDialog mTimePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                        // LocalTime.of with hour and minute sets seconds and nanoseconds to zero.
                        LocalTime time = LocalTime.of(hourOfDay, minuteOfHour);
                        editNightStart.setText(time.format(timeFormatter));
                    }
                }, hour, minute, is24Hour);
                mTimePickerDialog.show();
            }
        });

        editNightEnd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LocalTime parsedTime = LocalTime.parse(editNightEnd.getText().toString(), timeFormatter);
                int hour = parsedTime.getHour();
                int minute = parsedTime.getMinute();
                TimePickerDialog mTimePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                        LocalTime time = LocalTime.of(hourOfDay, minuteOfHour);
                        editNightEnd.setText(time.format(timeFormatter));
                    }
                }, hour, minute, is24Hour);
                mTimePickerDialog.show();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setTitle(R.string.change_night_time);
        builder.setView(dialog);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ChangeDayNightDialogFragment.this.getDialog().cancel();
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Times are read only on OK; cancelling returns nothing to the listener.
                LocalTime nightTimeStart = LocalTime.parse(editNightStart.getText().toString(), timeFormatter);
                LocalTime nightTimeEnd = LocalTime.parse(editNightEnd.getText().toString(), timeFormatter);
                // LocalTime arithmetic wraps at midnight. Night 22:00 to 06:00 gives a day of
                // 06:00:00.000000001 to 21:59:59.999999999, and a night starting at 00:00 gives a
                // day ending at 23:59:59.999999999.
                LocalTime dayTimeStart = nightTimeEnd.plusNanos(1);
                LocalTime dayTimeEnd = nightTimeStart.minusNanos(1);
                mListener.onChangeDayNightDialogPositiveClick(nightTimeStart, nightTimeEnd, dayTimeStart, dayTimeEnd);
            }
        });

        return builder.create();
    }
}
