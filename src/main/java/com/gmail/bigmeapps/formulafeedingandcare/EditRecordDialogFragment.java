/*
 * Shows a dialog for editing or deleting one stored Record, and hands the resulting change to
 * DBOperations, which reports back through whichever delegate the factory was given. newInstance
 * fills fields directly. onCreateDialog builds the form from the record and wires a type spinner
 * that swaps between the general layout (date, time, quantity) and the sleep layout (start and end
 * date and time). Picker callbacks and validateSleepPeriod share the sleep text fields and their
 * error wrappers. Saving writes the form back into the same Record object and calls updateRecord.
 * Deleting compares the record with MainActivity's static "last saved" values to choose between
 * deleteLastRecord and deleteRecord.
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
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import androidx.annotation.Nullable;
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
 * Edit Record Dialog fragment implemented using {@link AppCompatDialogFragment}.
 *
 * This class is responsible for displaying the "Edit Record" dialog and performing the resulting
 * UPDATE-, or DELETE- database operations.
 */
public class EditRecordDialogFragment extends AppCompatDialogFragment {

    /**
     * Starts as the record's title id and is overwritten by each spinner selection. The save
     * handler copies it into the record. It is also passed straight to spinner.setSelection, so
     * the item shown first is the one at the index equal to the title id.
     */
    private int editTitle;
    /**
     * The record being edited. Save mutates this object in place, and the delete and save handlers
     * read its stored date, time and title. Dates and times are kept as ISO strings, for example
     * "2023-01-31" and "08:30", because they are read with LocalDate.parse and LocalTime.parse and
     * written back with toString.
     */
    private Record record;

    /**
     * Format used only for display. Every date field is parsed back with this same formatter, so
     * field text must stay in this format or the parse calls throw.
     */
    private DateTimeFormatter dateFormatter;
    /**
     * Time counterpart of dateFormatter. Text it produces is parsed back by the time pickers and
     * by the save handler.
     */
    private DateTimeFormatter timeFormatter;

    /**
     * Date and time fields for every type except sleep. Save reads them only when the sleep title
     * is not chosen.
     */
    private TextInputEditText dateEt;
    private TextInputEditText timeEt;
    /**
     * The four sleep fields are filled by manageSleepLayoutItems and checked together by
     * validateSleepPeriod.
     */
    private TextInputEditText endDateEt;
    private TextInputEditText endTimeEt;
    private TextInputEditText startDateEt;
    private TextInputEditText startTimeEt;
    /**
     * Shows the one message for the current sleep error. The wrappers below only show a red state.
     */
    private TextView errorTv;
    /**
     * Wrappers whose error state marks the sleep fields involved. The save handler reads only the
     * two date wrappers to decide whether to stop.
     */
    private TextInputLayout startDateWrapper;
    private TextInputLayout startTimeWrapper;
    private TextInputLayout endDateWrapper;
    private TextInputLayout endTimeWrapper;
    /**
     * Holds the general fields. setSleepLayout always shows exactly one of this and sleepLayout.
     */
    private LinearLayout allNotSleepLayout;
    private LinearLayout quantityLayout;
    private LinearLayout sleepLayout;
    private EditText quantityEt;
    private TextInputEditText noteEt;

    /**
     * Passed to each TimePickerDialog to choose between a 12-hour and a 24-hour clock face.
     */
    private boolean is24Hour;

    /**
     * Rebuilt on every delete and every save with whichever delegate is set, so results go back to
     * the screen that opened the dialog.
     */
    private DBOperations dbOperations;
    /**
     * Only one of the two delegates is set, depending on which newInstance overload was used.
     */
    private DBOperations.MainFragmentAsyncResponse delegateMainFragment;
    private DBOperations.RecordsRecyclerViewAsyncResponse delegateRecycler;

    /**
     * Icons indexed by spinner position, one per position 0 to 4. Both diaper positions use the
     * same icon.
     */
    private Integer[] imageArray = {R.drawable.ic_feeding_bottle_with_heart,
            R.drawable.ic_baby_food, R.drawable.ic_diaper, R.drawable.ic_diaper,
            R.drawable.ic_teddy_bear, };

    /**
     * Tint for each spinner row, indexed by the same positions as imageArray. It is applied only
     * on API 23 and above.
     */
    private Integer[] colorArray = {R.color.pink_primary, R.color.teal, R.color.amber,
            R.color.brown_primary, R.color.indigo_dark,};

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them. All
     * real setup happens in newInstance.
     */
    public EditRecordDialogFragment() {
    }

    /**
     * Create and return the new instance of the EditRecordDialogFragment class.
     *
     * @param record               the current record that need to be edited
     * @param delegateRecycler     the attached RecordsRecyclerViewAsyncResponse interface
     * @param dateFormatter        the current date formatter pattern for formatting the displayed
     *                             dates
     * @param timeFormatter        the current time formatter pattern for formatting the displayed
     *                             times
     * @param is24Hour             The flag to be used in the Picker dialog to know what time format
     *                             is selected (12- or 24- hours - system default setting)
     * @return the new instance of the dialog with the attached delegate variable
     */
    public static EditRecordDialogFragment newInstance(Record record,
                                                       DBOperations.RecordsRecyclerViewAsyncResponse delegateRecycler,
                                                       DateTimeFormatter dateFormatter, DateTimeFormatter timeFormatter,
                                                       boolean is24Hour) {
        // The values go straight into fields, not into an arguments Bundle, so they live only on
        // this instance.
        EditRecordDialogFragment newEditDialog = new EditRecordDialogFragment();
        newEditDialog.record = record;
        // Seeds editTitle so the spinner opens on the record's current type.
        newEditDialog.editTitle = record.getTitle_id();
        newEditDialog.delegateRecycler = delegateRecycler;
        newEditDialog.dateFormatter = dateFormatter;
        newEditDialog.timeFormatter = timeFormatter;
        newEditDialog.is24Hour = is24Hour;
        return newEditDialog;
    }

    /**
     * Create and return the new instance of the EditRecordDialogFragment class.
     *
     * @param record               the current record that need to be edited
     * @param delegateMainFragment the attached MainFragmentAsyncResponse interface
     * @param dateFormatter        the current date formatter pattern for formatting the displayed
     *                             dates
     * @param timeFormatter        the current time formatter pattern for formatting the displayed
     *                             times
     * @param is24Hour             The flag to be used in the Picker dialog to know what time format
     *                             is selected (12- or 24- hours - system default setting)
     * @return the new instance of the dialog with the attached delegate variable
     */
    public static EditRecordDialogFragment newInstance(Record record,
                                                       DBOperations.MainFragmentAsyncResponse delegateMainFragment,
                                                       DateTimeFormatter dateFormatter, DateTimeFormatter timeFormatter,
                                                       boolean is24Hour) {
        // Same setup as the recycler overload, except that the main-fragment delegate is stored,
        // which later takes priority when DBOperations is built.
        EditRecordDialogFragment newEditDialog = new EditRecordDialogFragment();
        newEditDialog.record = record;
        newEditDialog.editTitle = record.getTitle_id();
        newEditDialog.delegateMainFragment = delegateMainFragment;
        newEditDialog.dateFormatter = dateFormatter;
        newEditDialog.timeFormatter = timeFormatter;
        newEditDialog.is24Hour = is24Hour;
        return newEditDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // savedInstanceState is non-null only when the framework is re-creating the fragment. In
        // that case none of the fields set by newInstance have been restored by this class.
        AppUtils.closeIfRebuilt(this, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // Entry order must match imageArray, colorArray and the position cases in onItemSelected.
        String[] spinnerArray = getResources().getStringArray(R.array.spinner_entries);

        final PersistentStorage persistentStorage = PersistentStorage.getInstance(getContext());

        // The value -1 means no unit has been stored yet; this is handled just below.
        int bottleUnits = persistentStorage.getIntProperty("bottle_units");

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // A null root is passed because AlertDialog.Builder.setView supplies the parent later.
        View view = inflater.inflate(R.layout.dialog_add_edit_record, null);

        LinearLayout dialogLayout = view.findViewById(R.id.add_edit_rec_layout);
        // Tapping empty dialog space takes focus away from the note. The focus listener below then
        // hides the keyboard.
        dialogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /*Clear focus from note field if no where in the dialog is clicked apart from note field*/
                if (noteEt.hasFocus()) {
                    noteEt.clearFocus();
                }
            }
        });

        allNotSleepLayout = view.findViewById(R.id.all_not_sleep_layout);
        sleepLayout = view.findViewById(R.id.sleep_item_layout);
        errorTv = view.findViewById(R.id.sleep_error_tv);
        startDateWrapper = view.findViewById(R.id.sleep_start_date_til);
        startTimeWrapper = view.findViewById(R.id.sleep_start_time_til);
        endDateWrapper = view.findViewById(R.id.sleep_end_date_til);
        endTimeWrapper = view.findViewById(R.id.sleep_end_time_til);
        startDateEt = view.findViewById(R.id.sleep_start_date_et);
        startTimeEt = view.findViewById(R.id.sleep_start_time_et);
        endDateEt = view.findViewById(R.id.sleep_end_date_et);
        endTimeEt = view.findViewById(R.id.sleep_end_time_et);
        // Must run after the six sleep views above are looked up, because it writes their text and
        // attaches their listeners. It runs whatever the record type is, so the sleep fields
        // already hold values if the user later switches to sleep.
        manageSleepLayoutItems();
        quantityLayout = view.findViewById(R.id.quantity_layout);
        quantityEt = view.findViewById(R.id.quantity_et);
        noteEt = view.findViewById(R.id.note_et);

        String note = record.getNote();
        // A null or empty note leaves the field showing its hint.
        if (note != null && !note.isEmpty()) {
            noteEt.setText(note);
        }

        noteEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                if (!hasFocus) {
                    // Hides the keyboard whenever the note loses focus, including when focus is
                    // cleared by the layout click handler above.
                    InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });

        TextView unitsTv = view.findViewById(R.id.units_tv);

        /*If bottle units value is not defined, set it as "ml" by default*/
        if (bottleUnits == -1) {
            // Stores the default so later reads find ml instead of -1.
            persistentStorage.addIntProperty("bottle_units", AccountSettingsActivity.ML);
            bottleUnits = AccountSettingsActivity.ML;
        }

        String unitsStr = "";
        // ML allows whole numbers only, while FL_OZ also accepts a decimal point. Any other stored
        // value leaves unitsStr empty and the input type unchanged.
        switch (bottleUnits) {
            case AccountSettingsActivity.ML:
                quantityEt.setInputType(InputType.TYPE_CLASS_NUMBER);
                unitsStr = getContext().getResources().getString(R.string.ml_str);
                break;
            case AccountSettingsActivity.FL_OZ:
                quantityEt.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
                unitsStr = getContext().getResources().getString(R.string.oz_str);
                break;
        }
        unitsTv.setText(unitsStr);

        AppCompatSpinner spinner = view.findViewById(R.id.rec_spinner);
        // Copied into an effectively final local so the anonymous listener can read it.
        int finalBottleUnits = bottleUnits;
        spinner.setAdapter(new SpinnerAdapter(getContext(), R.layout.rec_spinner_item, spinnerArray,
                imageArray));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Maps the spinner position to a RecEntry title id and shows the matching layout.
                // Only position 0 shows the quantity row, and only position 4 shows the sleep
                // layout.
                switch (i) {
                    case 0:
                        setSleepLayout(false);
                        editTitle = RecEntry.BOTTLE;
                        quantityLayout.setVisibility(View.VISIBLE);
                        // The field is refilled from the stored quantity each time Bottle is
                        // selected. A quantity of zero or less leaves the field as it is.
                        double quantityExtra = record.getQuantity();
                        if (quantityExtra > 0) {
                            if (finalBottleUnits == AccountSettingsActivity.ML) {
                                // For ml the value is truncated by the int cast, so 120.7 is shown
                                // as "120". For fl oz it is shown as a double, so 4.5 is shown as
                                // "4.5".
                                quantityEt.setText(String.valueOf((int) quantityExtra));
                            } else if (finalBottleUnits == AccountSettingsActivity.FL_OZ) {
                                quantityEt.setText(String.valueOf(quantityExtra));
                            }
                        }
                        break;
                    case 1:
                        setSleepLayout(false);
                        editTitle = RecEntry.SOLIDS;
                        quantityLayout.setVisibility(View.GONE);
                        break;
                    case 2:
                        setSleepLayout(false);
                        editTitle = RecEntry.DIAPER_WET;
                        quantityLayout.setVisibility(View.GONE);
                        break;
                    case 3:
                        setSleepLayout(false);
                        editTitle = RecEntry.DIAPER_DIRTY;
                        quantityLayout.setVisibility(View.GONE);
                        break;
                    case 4:
                        // The sleep layout replaces the whole general layout, quantity included,
                        // so no quantity visibility change is needed here.
                        editTitle = RecEntry.SLEEP;
                        setSleepLayout(true);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        try {
            // Selecting the position makes the spinner call onItemSelected, which shows the
            // matching layout and sets editTitle again from the position.
            spinner.setSelection(editTitle);
        } catch (NullPointerException e) {
            spinner.setSelection(0);
        }

        dateEt = view.findViewById(R.id.date);
        timeEt = view.findViewById(R.id.time);

        try {
            // A record without a date makes LocalDate.parse throw NullPointerException, and the
            // catch then shows today's date in the device zone.
            LocalDate date = LocalDate.parse(record.getDate());
            dateEt.setText(date.format(dateFormatter));
        } catch (NullPointerException e) {
            LocalDate date = ZonedDateTime.now(ZoneId.systemDefault()).toLocalDate();
            dateEt.setText(date.format(dateFormatter));
        }
        try {
            // A missing time falls back the same way, to the current local time.
            LocalTime time = LocalTime.parse(record.getTime());
            timeEt.setText(time.format(timeFormatter));
        } catch (NullPointerException e) {
            LocalTime time = ZonedDateTime.now(ZoneId.systemDefault()).toLocalTime();
            timeEt.setText(time.format(timeFormatter));
        }

        dateEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shown text is parsed back so the picker opens on the date currently
                // displayed.
                LocalDate date = LocalDate.parse(dateEt.getText().toString(), dateFormatter);
                DatePickerDialog mDatePicker = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datepicker, int year, int month, int day) {
                        // DatePickerDialog months count from 0. March is passed in as 2
                        // (getMonthValue 3 minus 1) and comes back as 2, which becomes 3 here.
                        LocalDate date = LocalDate.of(year, month + 1, day);
                        dateEt.setText(date.format(dateFormatter));
                    }
                }, date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
                mDatePicker.show();
            }
        });

        timeEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the picker on the shown time. The chosen value keeps only hour and minute,
                // so any seconds are dropped.
                LocalTime time = LocalTime.parse(timeEt.getText().toString(), timeFormatter);
                TimePickerDialog mTimePicker = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                        LocalTime time = LocalTime.of(selectedHour, selectedMinute);
                        timeEt.setText(time.format(timeFormatter));
                    }
                }, time.getHour(), time.getMinute(), is24Hour);
                mTimePicker.show();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.edit_delete_record);
        builder.setView(view);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Cancels without touching the record or the database.
                EditRecordDialogFragment.this.getDialog().cancel();
            }
        });
        builder.setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                /*Set title to be deleted and its values for the db query below*/
                String title = "";
                String lastSavedDate = "", lastSavedTime = "";
                // The defaults stay in place for a title id outside the three groups, so such a
                // record takes the plain deleteRecord branch unless its own time, date and title
                // equal these defaults.
                int lastSavedTitle = -1;
                // Switches on the record's stored title, not on editTitle, so a delete uses the
                // type as saved even if the spinner was changed. Each case picks the key passed to
                // deleteLastRecord and the MainActivity values that describe the newest saved
                // entry of that kind.
                switch (record.getTitle_id()) {
                    case RecEntry.BOTTLE:
                    case RecEntry.SOLIDS:
                        title = "last_feeding_title";
                        lastSavedDate = MainActivity.lastFeedingDate;
                        lastSavedTime = MainActivity.lastFeedingTime;
                        lastSavedTitle = MainActivity.lastFeedingTitle;
                        break;
                    case RecEntry.DIAPER_WET:
                    case RecEntry.DIAPER_DIRTY:
                        title = "last_diapers_change_title";
                        lastSavedDate = MainActivity.lastDiapersChangeDate;
                        lastSavedTime = MainActivity.lastDiapersChangeTime;
                        lastSavedTitle = MainActivity.lastDiapersChangeTitle;
                        break;
                    case RecEntry.SLEEP:
                        title = "sleeping";
                        lastSavedDate = MainActivity.sleepStartDate;
                        lastSavedTime = MainActivity.sleepStartTime;
                        // For sleep the title part of the match always holds, so the match depends
                        // only on the start date and time.
                        lastSavedTitle = RecEntry.SLEEP;
                        break;
                }

                // Built before the confirmation dialog so the positive button below can use it.
                if (delegateMainFragment != null) {
                    dbOperations =
                            new DBOperations(getContext(), delegateMainFragment);
                } else if (delegateRecycler != null) {
                    dbOperations =
                            new DBOperations(getContext(), delegateRecycler);
                }
                // A second dialog asks for confirmation. Cancelling it closes only the
                // confirmation, and nothing is deleted.
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(R.string.delete_entry);
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });
                // Final copies so the anonymous click listener can capture them.
                final String finalTitle = title;
                final String finalLastSavedDate = lastSavedDate;
                final String finalLastSavedTime = lastSavedTime;
                final int finalLastSavedTitle = lastSavedTitle;
                builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        /*If the record is the last saved one of its kind, delete it as the last
                         * record. Otherwise, just delete the clicked item*/
                        if (record.getTime().equals(finalLastSavedTime) && record.getDate().equals(finalLastSavedDate) && record.getTitle_id() == finalLastSavedTitle) {
                            dbOperations.deleteLastRecord(MainActivity.current_baby_id, finalTitle);
                        } else {
                            dbOperations.deleteRecord(record);
                        }
                    }
                });
                builder.create().show();
            }
        });
        // No listener is given here, because the real listener is attached in onShow. That way a
        // click does not close the dialog automatically, and it closes only through dialog.dismiss
        // after a successful save.
        builder.setPositiveButton(R.string.save, null);

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {

                // AlertDialog buttons exist only once the dialog is shown, which is why this runs
                // in onShow.
                final Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        record.setTitle_id(editTitle);
                        /*If the sleep title id was chosen, get the sleep dates and times and add them
                         * to the record.*/
                        if (record.getTitle_id() == RecEntry.SLEEP) {
                            // This checks only the two date wrappers. That is enough because every
                            // error branch in validateSleepPeriod marks at least the end date
                            // wrapper. While any sleep error is shown, nothing is saved and the
                            // dialog stays open. The checks run here too, for fields left untouched.
                            validateSleepPeriod();
                            if (startDateWrapper.getError() != null || endDateWrapper.getError()
                                    != null) {
                                return;
                            }
                            // Safe to parse once the checks above pass, since validateSleepPeriod
                            // has already parsed the same four texts with the same formatters.
                            LocalDate localStartDate =
                                    LocalDate.parse(startDateEt.getText().toString(),
                                            dateFormatter);
                            LocalTime localStartTime =
                                    LocalTime.parse(startTimeEt.getText().toString(),
                                            timeFormatter);
                            LocalDate localEndDate =
                                    LocalDate.parse(endDateEt.getText().toString(), dateFormatter);
                            LocalTime localEndTime =
                                    LocalTime.parse(endTimeEt.getText().toString(), timeFormatter);
                            // The record's date and time become the sleep start, and the end date
                            // and time are stored separately as ISO strings.
                            record.setDate(localStartDate.toString());
                            record.setTime(localStartTime.toString());
                            record.setEndDate(localEndDate.toString());
                            record.setEndTime(localEndTime.toString());
                            // Sleep entries carry no quantity.
                            record.setQuantity(0);
                        } else {
                            // Non-sleep entries take their date and time from the general fields.
                            LocalDate localDate = LocalDate.parse(dateEt.getText().toString(), dateFormatter);
                            record.setDate(localDate.toString());
                            LocalTime localTime = LocalTime.parse(timeEt.getText().toString(), timeFormatter);
                            record.setTime(localTime.toString());
                            // The quantity is read only while its row is visible, which happens
                            // only for Bottle. Other types store 0.
                            if (quantityLayout.getVisibility() == View.VISIBLE) {
                                String quantityString = quantityEt.getText().toString().trim();
                                // An empty field leaves this at 0, so saving a Bottle with a blank
                                // quantity stores 0.
                                double quantityDouble = 0.0f;
                                if (!quantityString.isEmpty()) {
                                    // text with no number keeps the dialog open with an error
                                    Double typed = AppUtils.parseNumber(quantityEt, quantityString);
                                    if (typed == null) {
                                        return;
                                    }
                                    quantityDouble = typed;
                                }
                                record.setQuantity(quantityDouble);
                            } else {
                                record.setQuantity(0);
                            }
                        }
                        // Prefers the main-fragment delegate when it is set, and otherwise uses
                        // the recycler one.
                        if (delegateMainFragment != null) {
                            dbOperations =
                                    new DBOperations(getContext(), delegateMainFragment);
                        } else if (delegateRecycler != null) {
                            dbOperations =
                                    new DBOperations(getContext(), delegateRecycler);
                        }
                        // The note is trimmed, and an empty field is stored as an empty string
                        // rather than null.
                        String note = noteEt.getText().toString().trim();
                        record.setNote(note);
                        dbOperations.updateRecord(record);
                        // Closes the dialog only here, after every check has passed and
                        // updateRecord has been called.
                        dialog.dismiss();
                    }
                });
            }
        });
        return dialog;
    }

    /**
     * Method that is dedicated for managing the state of the sleep datetime layout if the
     * sleep item is selected in the spinner.
     * <p>
     * It checks the extra property for the provided record - if it has sleep dates and times of
     * the beginning and end - then it just shows them in the respective fields otherwise
     * the default dates and times are calculated (end date and time are set as current date time,
     * or as the start of the running sleep timer, and the start date and time are set two hours
     * less than the end date time).
     */
    private void manageSleepLayoutItems() {

        /*If there are end date and time, add them and the start date and time to the respective
         * items. Otherwise, generate default ones*/
        try {
            // If any of the four stored values is missing, the NullPointerException from parse
            // sends control to the catch, which overwrites all four fields with defaults.
            LocalDate date = LocalDate.parse(record.getEndDate());
            endDateEt.setText(date.format(dateFormatter));
            LocalTime time = LocalTime.parse(record.getEndTime());
            endTimeEt.setText(time.format(timeFormatter));
            date = LocalDate.parse(record.getDate());
            startDateEt.setText(date.format(dateFormatter));
            time = LocalTime.parse(record.getTime());
            startTimeEt.setText(time.format(timeFormatter));
        } catch (NullPointerException e) {
            // Default end time: now, or the start of a running sleep timer. A running timer is
            // detected as a start time with no end time.
            LocalDateTime dateTime = ZonedDateTime.now(ZoneId.systemDefault()).toLocalDateTime();
            if (MainActivity.sleepEndTime == null && MainActivity.sleepStartTime != null) {
                LocalDate date = LocalDate.parse(MainActivity.sleepStartDate);
                LocalTime time = LocalTime.parse(MainActivity.sleepStartTime);
                dateTime = LocalDateTime.of(date, time);
            }
            endDateEt.setText(dateTime.toLocalDate().format(dateFormatter));
            endTimeEt.setText(dateTime.toLocalTime().format(timeFormatter));
            // The start default is two hours before the end. With a timer started at 01:15, the
            // end shows 01:15 and the start shows 23:15 on the previous day, because LocalDateTime
            // carries the date back.
            dateTime = dateTime.minusHours(2);
            startDateEt.setText(dateTime.toLocalDate().format(dateFormatter));
            startTimeEt.setText(dateTime.toLocalTime().format(timeFormatter));
        }

        endDateEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocalDate localDate = LocalDate.parse(endDateEt.getText().toString(),
                        dateFormatter);
                DatePickerDialog mDatePicker = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datepicker, int year, int month, int day) {
                        LocalDate date = LocalDate.of(year, month + 1, day);
                        endDateEt.setText(date.format(dateFormatter));
                        // Checks are rerun after every pick, so the error marks always match the
                        // current four fields.
                        validateSleepPeriod();
                    }
                }, localDate.getYear(), localDate.getMonthValue() - 1,
                        localDate.getDayOfMonth());
                // Future days cannot be picked, but a future time on today's date still can.
                // validateSleepPeriod catches that case.
                mDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                mDatePicker.show();
            }
        });

        startDateEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocalDate localDate = LocalDate.parse(startDateEt.getText().toString(),
                        dateFormatter);
                DatePickerDialog mDatePicker = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datepicker, int year, int month, int day) {
                        LocalDate date = LocalDate.of(year, month + 1, day);
                        startDateEt.setText(date.format(dateFormatter));
                        validateSleepPeriod();
                    }
                }, localDate.getYear(), localDate.getMonthValue() - 1, localDate.getDayOfMonth());
                // Same future-day limit as the end date picker.
                mDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                mDatePicker.show();
            }
        });

        endTimeEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocalTime localTime = LocalTime.parse(endTimeEt.getText().toString(), timeFormatter);
                TimePickerDialog mTimePicker = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                        LocalTime time = LocalTime.of(selectedHour, selectedMinute);
                        endTimeEt.setText(time.format(timeFormatter));
                        // The time pickers have no limits of their own and rely on this check.
                        validateSleepPeriod();
                    }
                }, localTime.getHour(), localTime.getMinute(), is24Hour);
                mTimePicker.show();
            }
        });

        startTimeEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocalTime localTime = LocalTime.parse(startTimeEt.getText().toString(), timeFormatter);
                TimePickerDialog mTimePicker = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                        LocalTime time = LocalTime.of(selectedHour, selectedMinute);
                        startTimeEt.setText(time.format(timeFormatter));
                        validateSleepPeriod();
                    }
                }, localTime.getHour(), localTime.getMinute(), is24Hour);
                mTimePicker.show();
            }
        });
    }

    /**
     * Set either main feed/ change layout or sleep layout based on the current choice.
     *
     * @param isSleep indicator for current layout choice
     */
    private void setSleepLayout(boolean isSleep) {
        // The two containers always get opposite visibility.
        allNotSleepLayout.setVisibility(isSleep ? View.GONE : View.VISIBLE);
        sleepLayout.setVisibility(isSleep ? View.VISIBLE : View.GONE);
    }

    /**
     * Validate the sleep start/end dates and times. Generate error messages for each criterion if
     * they are incorrect.
     */
    private void validateSleepPeriod() {

        // All marks are cleared first, so the result reflects only the current values and not an
        // earlier run.
        errorTv.setVisibility(View.GONE);
        startDateWrapper.setError(null);
        startTimeWrapper.setError(null);
        endDateWrapper.setError(null);
        endTimeWrapper.setError(null);
        // Every field is parsed with the display formatters, so all four must hold text in those
        // formats.
        LocalDate startDate = LocalDate.parse(startDateEt.getText().toString(), dateFormatter);
        LocalTime startTime = LocalTime.parse(startTimeEt.getText().toString(), timeFormatter);
        LocalDateTime startDateTime = LocalDateTime.of(startDate, startTime);
        LocalDate endDate = LocalDate.parse(endDateEt.getText().toString(), dateFormatter);
        LocalTime endTime = LocalTime.parse(endTimeEt.getText().toString(), timeFormatter);
        LocalDateTime endDateTime = LocalDateTime.of(endDate, endTime);
        LocalDateTime currentDateTime = ZonedDateTime.now(ZoneId.systemDefault()).toLocalDateTime();

        // Ends after the current device time are rejected. This branch does not return, so the
        // range checks below still run and can replace the message with their own.
        if (endDateTime.isAfter(currentDateTime)) {
            // A single-space error turns on the wrapper's error styling without showing text under
            // it. The wording goes to errorTv instead.
            endDateWrapper.setError(" ");
            endTimeWrapper.setError(" ");
            errorTv.setText(R.string.error_sleep_ends_in_future);
            errorTv.setVisibility(View.VISIBLE);
        } else if (MainActivity.sleepEndTime == null && MainActivity.sleepStartTime != null) {

            LocalDate date = LocalDate.parse(MainActivity.sleepStartDate);
            LocalTime time = LocalTime.parse(MainActivity.sleepStartTime);
            LocalDateTime sleepStartDateTime = LocalDateTime.of(date, time);
            // Comparing with one second before the timer start makes an end equal to the start an
            // error too. For a timer started at 10:00, an end of 10:00 fails and an end of 09:59
            // passes.
            if (endDateTime.isAfter(sleepStartDateTime.minusSeconds(1))) {
                endDateWrapper.setError(" ");
                endTimeWrapper.setError(" ");
                errorTv.setText(R.string.error_sleep_timer_intersection);
                errorTv.setVisibility(View.VISIBLE);
                // Returns early, so the range checks below do not overwrite this message.
                return;
            }
        }

        // An end before the start marks all four fields. An end equal to the start passes.
        if (endDateTime.isBefore(startDateTime)) {
            startDateWrapper.setError(" ");
            startTimeWrapper.setError(" ");
            endDateWrapper.setError(" ");
            endTimeWrapper.setError(" ");
            errorTv.setText(R.string.error_sleep_end_precedes_start);
            errorTv.setVisibility(View.VISIBLE);
        } else if (startDateTime.plusHours(24).isBefore(endDateTime)) {
            startDateWrapper.setError(" ");
            startTimeWrapper.setError(" ");
            endDateWrapper.setError(" ");
            endTimeWrapper.setError(" ");
            errorTv.setText(R.string.error_too_long_sleep);
            errorTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Private custom adapter for providing the dropdown spinner with the images based on the
     * provided list data.
     */
    private class SpinnerAdapter extends ArrayAdapter<String> {

        /**
         * Holds its own references to the arrays it was given. The row tint still comes from the
         * outer class's colorArray.
         */
        private String[] contentArray;
        private Integer[] imageArray;
        private Context ctx;

        SpinnerAdapter(@NonNull Context context, int resourceID, @NonNull String[] contentArray,
                       Integer[] imageArray) {
            super(context, resourceID, contentArray);
            this.ctx = context;
            this.contentArray = contentArray;
            this.imageArray = imageArray;
        }

        @Override
        public View getDropDownView(int position, @Nullable View convertView,
                                    @NonNull ViewGroup parent) {
            // The dropdown list and the closed spinner draw the same row.
            return getCustomView(position, convertView, parent);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        /**
         * Builds a new row on every call, with the entry text and the icon at the same index.
         */
        View getCustomView(int position, View convertView, ViewGroup parent) {
            LayoutInflater layoutInflater =
                    (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = layoutInflater.inflate(R.layout.rec_spinner_item, parent, false);
            TextView recordTitleTV = layout.findViewById(R.id.rec_spinner_item_tv);
            recordTitleTV.setText(contentArray[position]);
            // The icon is placed left of the text, with no other drawables.
            recordTitleTV.setCompoundDrawablesWithIntrinsicBounds(imageArray[position], 0, 0, 0);
            // setCompoundDrawableTintList exists only from API 23, so older devices show the icons
            // untinted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                recordTitleTV.setCompoundDrawableTintList(
                        ColorStateList.valueOf(
                                ContextCompat.getColor(getContext(), colorArray[position])
                        )
                );
            }
            return layout;
        }
    }
}
