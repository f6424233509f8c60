/*
 * Builds the dialog that adds one baby-care record: a bottle feeding, solids, a wet or dirty
 * diaper, or a sleep period. The spinner choice sets the record's type and switches between one
 * date/time pair with an optional quantity and a four-field sleep start/end block. Date and time
 * fields always hold text written by the injected formatters, and every picker and the save step
 * parse them back with those same formatters. Saving reads the fields into the Record, validates
 * them, and hands the record with the stored listener to DBOperations.addRecord before dismissing.
 */
package com.gmail.bigmeapps.formulafeedingandcare;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;

import com.gmail.bigmeapps.formulafeedingandcare.data.DBOperations;
import com.gmail.bigmeapps.formulafeedingandcare.data.PersistentStorage;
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

/**
 * Stays open on invalid input: validation errors return from the save click without dismissing, so
 * the user can correct the fields.
 */
public class AddNewRecordDialogFragment extends AppCompatDialogFragment {

    /**
     * Date and time fields for every record type except sleep; the sleep period uses the start/end
     * fields below.
     */
    private TextInputEditText dateEt;
    private TextInputEditText timeEt;
    private EditText quantityEt;
    private TextInputEditText noteEt;
    private DateTimeFormatter dateFormatter;
    private DateTimeFormatter timeFormatter;
    private boolean is24Hour;
    /**
     * Created fresh on each onCreateDialog call; the spinner sets its type, and the save click
     * fills in dates, quantity and note.
     */
    private Record record;

    private LinearLayout allNotSleepLayout;
    private LinearLayout sleepLayout;
    private TextView errorTv;
    /**
     * Error state on these wrappers is set only by validateSleepPeriod, and the save click reads
     * the two date wrappers to decide whether to block saving.
     */
    private TextInputLayout startDateWrapper, startTimeWrapper, endDateWrapper, endTimeWrapper;
    private TextInputEditText startDateEt, startTimeEt, endDateEt, endTimeEt;

    /**
     * Passed unchanged to DBOperations when the record is saved; this fragment never calls it
     * itself.
     */
    private DBOperations.MainFragmentAsyncResponse mListener;
    private LinearLayout quantityLayout;

    /**
     * Indexed by spinner position, so its order must match the entries in R.array.spinner_entries;
     * positions 2 and 3 share the diaper icon and differ only by tint.
     */
    private Integer[] imageArray = {R.drawable.ic_feeding_bottle_with_heart, R.drawable.ic_baby_food,
            R.drawable.ic_diaper, R.drawable.ic_diaper, R.drawable.ic_teddy_bear};
    /**
     * Tint per spinner position, in the same order as imageArray; only applied on API 23 and
     * later.
     */
    private Integer[] colorArray = {R.color.pink_primary, R.color.teal, R.color.amber,
            R.color.brown_primary, R.color.indigo_dark};

    /**
     * The listener, both formatters and the clock mode are held only in fields set here, so the
     * dialog must be created through this method; onCreateDialog formats text with the formatters
     * straight away.
     */
    public static AddNewRecordDialogFragment newInstance(DBOperations.MainFragmentAsyncResponse listener,
                                                  DateTimeFormatter dateFormatter,
                                                  DateTimeFormatter timeFormatter,
                                                  boolean is24Hour){
        AddNewRecordDialogFragment fragment = new AddNewRecordDialogFragment();
        fragment.setListener(listener);
        fragment.setDateFormatter(dateFormatter);
        fragment.setTimeFormatter(timeFormatter);
        fragment.set24HourMode(is24Hour);
        return fragment;
    }

    private void setListener(DBOperations.MainFragmentAsyncResponse listener) {
        mListener = listener;
    }

    private void setDateFormatter(DateTimeFormatter formatter){
        dateFormatter = formatter;
    }

    private void setTimeFormatter(DateTimeFormatter formatter){
        timeFormatter = formatter;
    }

    private void set24HourMode(boolean value){
        is24Hour = value;
    }

    /**
     * AppUtils.closeIfRebuilt receives the saved state before onCreateDialog runs; the fields set
     * by newInstance are not written to the saved state here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.closeIfRebuilt(this, savedInstanceState);
    }

    /**
     * Wires all views, fills the default date and time, and returns an AlertDialog whose save
     * button is attached only once the dialog is shown.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] contentArray = getResources().getStringArray(R.array.spinner_entries);

        //Init new Record
        record = new Record(MainActivity.current_baby_id);

        //prepare to get necessary properties (if needed)
        final PersistentStorage storage = PersistentStorage.getInstance(getContext());

        //managing inflated layout
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_add_edit_record, null);

        //setting clearFocus on click on layout
        LinearLayout parentLayout = rootView.findViewById(R.id.add_edit_rec_layout);
        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the background takes focus from the note, which in turn runs the note's
                // focus listener below and hides the keyboard.
                if (noteEt.hasFocus()) {
                    noteEt.clearFocus();
                }
            }
        });

        allNotSleepLayout = rootView.findViewById(R.id.all_not_sleep_layout);
        sleepLayout = rootView.findViewById(R.id.sleep_item_layout);
        errorTv = rootView.findViewById(R.id.sleep_error_tv);
        startDateWrapper = rootView.findViewById(R.id.sleep_start_date_til);
        startTimeWrapper = rootView.findViewById(R.id.sleep_start_time_til);
        endDateWrapper = rootView.findViewById(R.id.sleep_end_date_til);
        endTimeWrapper = rootView.findViewById(R.id.sleep_end_time_til);
        startDateEt = rootView.findViewById(R.id.sleep_start_date_et);
        startTimeEt = rootView.findViewById(R.id.sleep_start_time_et);
        endDateEt = rootView.findViewById(R.id.sleep_end_date_et);
        endTimeEt = rootView.findViewById(R.id.sleep_end_time_et);
        manageSleepLayoutItems();

        quantityLayout = rootView.findViewById(R.id.quantity_layout);
        quantityEt = rootView.findViewById(R.id.quantity_et);

        noteEt = rootView.findViewById(R.id.note_et);
        // Hides the soft keyboard whenever the note loses focus, whether by the background tap or
        // another field.
        noteEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager inputMethodManager = (InputMethodManager)
                            getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
                            0);
                }
            }
        });

        //determine and set units of quantity if it is possible in current Record type
        TextView unitTv = rootView.findViewById(R.id.units_tv);
        String measureUnit = "";
        // Picks the quantity keyboard and unit label from the stored unit setting; a value outside
        // these three cases leaves the label empty and the input type unchanged.
        switch (storage.getIntProperty("bottle_units")){
            //case for property not found
            case -1:
                // No break on purpose: when the setting is missing, ML is stored as the default
                // and execution falls into the ML case to configure the field.
                storage.addIntProperty("bottle_units", AccountSettingsActivity.ML);
            case AccountSettingsActivity.ML:
                quantityEt.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
                measureUnit = getContext().getResources().getString(R.string.ml_str);
                break;
            case AccountSettingsActivity.FL_OZ:
                // Fluid ounces need the decimal flag, since amounts such as 2.5 oz are common,
                // while millilitres accept whole numbers only.
                quantityEt.setInputType(EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_FLAG_DECIMAL);
                measureUnit = getContext().getResources().getString(R.string.oz_str);
        }
        unitTv.setText(measureUnit);

        AppCompatSpinner spinner = rootView.findViewById(R.id.rec_spinner);
        // Each row is built by getCustomView, so labels, icons and tints are all looked up by the
        // same position.
        SpinnerAdapter adapter = new SpinnerAdapter(getContext(), R.layout.rec_spinner_item, contentArray, imageArray);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Positions 0 to 3 show the plain date/time block, and only bottle (0) shows the
                // quantity row; position 4 switches to the sleep block. Any position outside 0 to
                // 4 leaves the title id unchanged.
                switch (position){
                    case 0:
                        setSleepLayout(false);
                        record.setTitle_id(RecEntry.BOTTLE);
                        quantityLayout.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        setSleepLayout(false);
                        record.setTitle_id(RecEntry.SOLIDS);
                        quantityLayout.setVisibility(View.GONE);
                        break;
                    case 2:
                        setSleepLayout(false);
                        record.setTitle_id(RecEntry.DIAPER_WET);
                        quantityLayout.setVisibility(View.GONE);
                        break;
                    case 3:
                        setSleepLayout(false);
                        record.setTitle_id(RecEntry.DIAPER_DIRTY);
                        quantityLayout.setVisibility(View.GONE);
                        break;
                    case 4:
                        // Title id is set before the layout swap; the save click later tells sleep
                        // from the other types by the sleep layout's visibility, not by this id.
                        record.setTitle_id(RecEntry.SLEEP);
                        setSleepLayout(true);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //declare necessary objects
        ZonedDateTime currentZonedDateTime = ZonedDateTime.now(ZoneId.systemDefault());
        LocalDate currentDate = currentZonedDateTime.toLocalDate();
        LocalTime currentTime = currentZonedDateTime.toLocalTime();
        // Both fields start at the current local date and time, formatted with the injected
        // formatters so that later parsing with the same formatters succeeds.
        dateEt = rootView.findViewById(R.id.date);
        timeEt = rootView.findViewById(R.id.time);

        //init date and time
        dateEt.setText(currentDate.format(dateFormatter));
        timeEt.setText(currentTime.format(timeFormatter));

        //on click for "date" EditText, creates date picker dialog
        dateEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the field back to preselect its current value in the picker; this relies
                // on the text having been written through dateFormatter.
                LocalDate fromEtsDate = LocalDate.parse(dateEt.getText().toString(), dateFormatter);

                int year = fromEtsDate.getYear();
                // DatePickerDialog counts months from 0 while LocalDate counts from 1, so March
                // (3) is passed as 2, and onDateSet's 2 becomes 3 again below.
                int month = fromEtsDate.getMonthValue()-1;
                int date = fromEtsDate.getDayOfMonth();

                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                LocalDate date = LocalDate.of(year, month+1, dayOfMonth);
                                dateEt.setText(date.format(dateFormatter));
                            }
                        }, year, month, date);
                // Only dates after today are blocked; a later time on today's date is not limited
                // by the time picker.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });

        //on click for "time" EditText, creates time picker dialog
        timeEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Preselects the stored hour and minute; the picker's is24Hour flag only changes
                // how the clock is shown, not the values returned.
                LocalTime fromEtsTime = LocalTime.parse(timeEt.getText().toString(), timeFormatter);
                int hour = fromEtsTime.getHour();
                int minute = fromEtsTime.getMinute();

                TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(),
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                LocalTime time = LocalTime.of(hourOfDay, minute);
                                timeEt.setText(time.format(timeFormatter));
                            }
                        }, hour, minute, is24Hour);
                timePickerDialog.show();
            }
        });


        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(R.string.new_record);
        builder.setView(rootView);

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Cancels the dialog shown by this fragment, which closes it without saving.
                getDialog().cancel();
            }
        });
        // No handler here, because AlertDialog dismisses automatically after its own button
        // listeners; the real handler is set in onShow so failing validation can keep the dialog
        // open.
        builder.setPositiveButton(R.string.save, null);

        final AlertDialog dialog = builder.create();

        // The positive button exists only once the dialog is shown, so its click listener is
        // replaced here rather than at build time.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                Button saveBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

                saveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //commit new record
                        if(record.getTitle_id() != -1){

                            //in case for sleep layout visible
                            if (sleepLayout.getVisibility() == View.VISIBLE) {
                                // Every failing path in validateSleepPeriod marks endDateWrapper,
                                // so checking the date wrappers is enough to block saving. The
                                // checks run here too, for fields left untouched.
                                validateSleepPeriod();
                                if (startDateWrapper.getError() != null
                                        || endDateWrapper.getError() != null) {
                                    return;
                                }
                                // The parses below are reached only after validation passes, and
                                // validateSleepPeriod has already parsed the same four texts.
                                LocalDate startDate = LocalDate.parse(startDateEt.getText().toString(), dateFormatter);
                                LocalTime startTime = LocalTime.parse(startTimeEt.getText().toString(), timeFormatter);
                                LocalDate endDate = LocalDate.parse(endDateEt.getText().toString(), dateFormatter);
                                LocalTime endTime = LocalTime.parse(endTimeEt.getText().toString(), timeFormatter);
                                // Dates and times are stored in ISO text from toString, such as
                                // yyyy-MM-dd, and a time with zero seconds as 07:05, regardless of
                                // the display formatters.
                                record.setDate(startDate.toString());
                                record.setTime(startTime.toString());
                                record.setEndDate(endDate.toString());
                                record.setEndTime(endTime.toString());
                            } else {
                                //in case for all other possible Records
                                //get and set date and time for record
                                LocalDate date = LocalDate.parse(dateEt.getText().toString(), dateFormatter);
                                LocalTime time = LocalTime.parse(timeEt.getText().toString(), timeFormatter);
                                record.setDate(date.toString());
                                record.setTime(time.toString());

                                // Quantity is read only when its row is visible, which is the
                                // bottle type; an empty field saves as 0.
                                if (quantityLayout.getVisibility() == View.VISIBLE) {
                                    double quantity_value = 0;
                                    // Trimmed first, so whitespace-only input counts as empty and
                                    // saves 0 instead of going to parseNumber.
                                    String quantity_text = quantityEt.getText().toString().trim();
                                    if (!quantity_text.isEmpty()) {
                                        // text with no number keeps the dialog open with an error
                                        Double typed = AppUtils.parseNumber(quantityEt, quantity_text);
                                        if (typed == null) {
                                            return;
                                        }
                                        quantity_value = typed;
                                    }
                                    record.setQuantity(quantity_value);
                                } else {
                                    // Types without a quantity always store 0, so a value typed
                                    // before switching type is not saved.
                                    record.setQuantity(0);
                                }
                            }
                        } else {
                            // A title id of -1 means no type has been chosen yet, so nothing is
                            // saved and the dialog stays open.
                            return;
                        }
                        //get note for record
                        String note = noteEt.getText().toString().trim();
                        // The note is trimmed, so whitespace alone is saved as an empty string.
                        record.setNote(note);
                        //add the record into DB
                        DBOperations dbOperations = new DBOperations(getContext(), mListener);
                        // Saving goes through a new DBOperations built with this fragment's
                        // context and the listener from newInstance.
                        dbOperations.addRecord(record);
                        // Dismissed only after addRecord is called; every validation failure
                        // returns before this point.
                        dialog.dismiss();
                    }
                });
            }
        });
        return dialog;
    }

    /**
     * Shows each spinner entry as a label with a tinted icon, using the same row for both the
     * closed spinner and its drop-down.
     */
    private class SpinnerAdapter extends ArrayAdapter<String>{

        private Context ctx;
        private String[] contentArray;
        private Integer[] imageArray;

        SpinnerAdapter(Context ctx, int txtViewResourceId, String[] objects, Integer[] imageArray){
            super(ctx, txtViewResourceId, objects);
            this.ctx = ctx;
            this.contentArray = objects;
            this.imageArray = imageArray;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent){
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            return getCustomView(position, convertView, parent);
        }

        /**
         * Inflates a new row on each call and ignores convertView; position must be below the
         * length of imageArray and colorArray (5), or indexing throws.
         */
        View getCustomView(int position, View convertView, ViewGroup parent){

            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.rec_spinner_item, parent, false);

            TextView itemText = itemView.findViewById(R.id.rec_spinner_item_tv);
            itemText.setText(contentArray[position]);

            // Places the icon to the left of the text at its intrinsic size; the three zeros leave
            // the other sides empty.
            itemText.setCompoundDrawablesWithIntrinsicBounds(imageArray[position], 0, 0, 0);
            // setCompoundDrawableTintList exists only from API 23 (M), so older devices show the
            // icons untinted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                itemText.setCompoundDrawableTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), colorArray[position])));
            }

            return itemView;
        }

    }

    /**
     * Needs the four sleep fields and dateFormatter and timeFormatter to be set, so it runs only
     * after those views are found in onCreateDialog. It pre-fills a default two-hour sleep and
     * attaches a picker to each field that revalidates after each change.
     */
    private void manageSleepLayoutItems(){

        LocalDateTime dateTime = ZonedDateTime.now(ZoneId.systemDefault()).toLocalDateTime();
        // The timer start values are parsed with ISO parsing, not the display formatters, so they
        // must be stored as ISO date and time strings.
        if (MainActivity.sleepEndTime == null && MainActivity.sleepStartTime != null){
            //a sleep is started but not yet ended: the new sleep ends where that one starts
            dateTime = LocalDateTime.of(LocalDate.parse(MainActivity.sleepStartDate),
                    LocalTime.parse(MainActivity.sleepStartTime));
        }
        // End defaults to now, or to the running timer's start so the new sleep does not overlap
        // it.
        LocalDate endDate = dateTime.toLocalDate();
        LocalTime endTime = dateTime.toLocalTime();
        endDateEt.setText(endDate.format(dateFormatter));
        endTimeEt.setText(endTime.format(timeFormatter));

        // Start is two hours before the end and can fall on the previous day: an end of 01:30
        // gives a start of 23:30 on the day before, so both date and time fields differ.
        dateTime = dateTime.minusHours(2);
        LocalDate startDate = dateTime.toLocalDate();
        LocalTime startTime = dateTime.toLocalTime();
        startDateEt.setText(startDate.format(dateFormatter));
        startTimeEt.setText(startTime.format(timeFormatter));

        //managing clicks
        endDateEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalDate fromEtsDate = LocalDate.parse(endDateEt.getText().toString(), dateFormatter);
                int year = fromEtsDate.getYear();
                int month = fromEtsDate.getMonthValue()-1;
                int date = fromEtsDate.getDayOfMonth();

                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                LocalDate date = LocalDate.of(year, month+1, dayOfMonth);
                                endDateEt.setText(date.format(dateFormatter));
                                // Revalidates after each picker change so error marks and the
                                // message update at once instead of only on save.
                                validateSleepPeriod();
                            }
                        }, year, month, date);
                // Both sleep date pickers share the same rule: dates after today are blocked.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });

        startDateEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalDate fromEtsDate = LocalDate.parse(startDateEt.getText().toString(), dateFormatter);
                int year = fromEtsDate.getYear();
                int month = fromEtsDate.getMonthValue()-1;
                int date = fromEtsDate.getDayOfMonth();

                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                LocalDate date = LocalDate.of(year, month+1, dayOfMonth);
                                startDateEt.setText(date.format(dateFormatter));
                                validateSleepPeriod();
                            }
                        }, year, month, date);
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });

        endTimeEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalTime fromEtsTime = LocalTime.parse(endTimeEt.getText().toString(), timeFormatter);
                int hour = fromEtsTime.getHour();
                int minute = fromEtsTime.getMinute();

                TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(),
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                LocalTime time = LocalTime.of(hourOfDay, minute);
                                endTimeEt.setText(time.format(timeFormatter));
                                validateSleepPeriod();
                            }
                        }, hour, minute, is24Hour);
                timePickerDialog.show();
            }
        });

        startTimeEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalTime fromEtsTime = LocalTime.parse(startTimeEt.getText().toString(), timeFormatter);
                int hour = fromEtsTime.getHour();
                int minute = fromEtsTime.getMinute();

                TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(),
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                LocalTime time = LocalTime.of(hourOfDay, minute);
                                startTimeEt.setText(time.format(timeFormatter));
                                validateSleepPeriod();
                            }
                        }, hour, minute, is24Hour);
                timePickerDialog.show();
            }
        });

    }

    /**
     * The two blocks always have opposite visibility, so exactly one of them is shown.
     */
    private void setSleepLayout(boolean value){
        allNotSleepLayout.setVisibility(value? View.GONE : View.VISIBLE);
        sleepLayout.setVisibility(value? View.VISIBLE : View.GONE);
    }

    /**
     * Checks the four sleep fields against now, the running sleep timer, order, and a 24-hour
     * limit. Each failure marks the affected wrappers and shows one message in errorTv, and it
     * returns nothing to its callers.
     */
    private void validateSleepPeriod(){
        // Clears every previous mark first, so a corrected period no longer blocks saving through
        // stale errors.
        errorTv.setVisibility(View.GONE);
        startDateWrapper.setError(null);
        startTimeWrapper.setError(null);
        endDateWrapper.setError(null);
        endTimeWrapper.setError(null);
        LocalDateTime startDateTime = LocalDateTime.of(LocalDate.parse(startDateEt.getText().toString(), dateFormatter),
                LocalTime.parse(startTimeEt.getText().toString(), timeFormatter));
        LocalDateTime endDateTime = LocalDateTime.of(LocalDate.parse(endDateEt.getText().toString(), dateFormatter),
                LocalTime.parse(endTimeEt.getText().toString(), timeFormatter));
        LocalDateTime currentDateTime = ZonedDateTime.now(ZoneId.systemDefault()).toLocalDateTime();
        // The date picker blocks only future dates, so this catches an end later today, such as
        // 18:00 chosen when it is now 17:00.
        if (endDateTime.isAfter(currentDateTime)){
            // A single space puts the wrapper in error state without its own message, since the
            // text is shown once in errorTv.
            endDateWrapper.setError(" ");
            endTimeWrapper.setError(" ");
            errorTv.setText(R.string.error_sleep_ends_in_future);
            errorTv.setVisibility(View.VISIBLE);
        } else if(MainActivity.sleepEndTime == null && MainActivity.sleepStartTime != null){
            LocalDateTime timerStartTime = LocalDateTime.of(LocalDate.parse(MainActivity.sleepStartDate),
                    LocalTime.parse(MainActivity.sleepStartTime));
            // The end must be no later than one second before the timer's start; with a timer
            // started at 10:00:00, an end of 10:00 fails while 09:59 passes.
            if(endDateTime.isAfter(timerStartTime.minusSeconds(1))){
                endDateWrapper.setError(" ");
                endTimeWrapper.setError(" ");
                errorTv.setText(R.string.error_sleep_timer_intersection);
                errorTv.setVisibility(View.VISIBLE);
                // Returns early, so an overlap with the timer is reported alone and the order and
                // length checks are skipped.
                return;
            }
        }
        // An end equal to the start passes, because isBefore is strict; after a future-end error
        // these checks still run and can replace the message while keeping the marks.
        if(endDateTime.isBefore(startDateTime)){
            startDateWrapper.setError(" ");
            startTimeWrapper.setError(" ");
            endDateWrapper.setError(" ");
            endTimeWrapper.setError(" ");
            errorTv.setText(R.string.error_sleep_end_precedes_start);
            errorTv.setVisibility(View.VISIBLE);
        } else if (startDateTime.plusHours(24).isBefore(endDateTime)){
            startDateWrapper.setError(" ");
            startTimeWrapper.setError(" ");
            endDateWrapper.setError(" ");
            endTimeWrapper.setError(" ");
            errorTv.setText(R.string.error_too_long_sleep);
            errorTv.setVisibility(View.VISIBLE);
        }
    }
}
