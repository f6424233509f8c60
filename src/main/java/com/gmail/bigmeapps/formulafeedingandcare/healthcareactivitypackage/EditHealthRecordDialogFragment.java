/*
 * Edits one existing health record (drug name and dose, temperature, vaccine, note, date and time)
 * in a dialog and passes the result or a delete request to a caller-supplied listener. newInstance
 * stores the record, listener, suggestion entries and formatters in fields, and onCreateDialog
 * inflates the layout and runs one setup method per field to prefill it from the record and wire
 * its listeners. Saving builds a new HealthRecord carrying the original id and calls
 * updateHealthRecord, while Delete asks for confirmation before calling deleteHealthRecord with
 * the original record. The temperature unit flag is shared with PersistentStorage under the
 * "is_fahrenheit" key.
 */
package com.gmail.bigmeapps.formulafeedingandcare.healthcareactivitypackage;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatImageButton;

import com.gmail.bigmeapps.formulafeedingandcare.MainActivity;
import com.gmail.bigmeapps.formulafeedingandcare.R;
import com.gmail.bigmeapps.formulafeedingandcare.data.HealthRecord;
import com.gmail.bigmeapps.formulafeedingandcare.data.PersistentStorage;
import com.gmail.bigmeapps.formulafeedingandcare.utils.AppUtils;
import com.google.android.material.textfield.TextInputEditText;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * Also acts as the focus listener for the text fields, so one method hides the keyboard for all of
 * them.
 */
public class EditHealthRecordDialogFragment extends AppCompatDialogFragment
        implements View.OnFocusChangeListener {

    /**
     * Callbacks for the dialog's outcome: updateHealthRecord receives a freshly built record with
     * the original id, and deleteHealthRecord receives the record the dialog was opened with.
     */
    public interface EditHealthRecordDialogResponse {
        void updateHealthRecord(HealthRecord record);
        void deleteHealthRecord(HealthRecord record);
    }

    private AppCompatAutoCompleteTextView drugNameTv;
    private EditText drugDoseEt;
    private EditText temperatureEt;
    private AppCompatImageButton temperatureButton;
    private TextInputEditText vaccineEt;
    private TextInputEditText noteEt;
    private TextInputEditText dateEt;
    private TextInputEditText timeEt;
    private TextView errorTv;
    /**
     * Suggestions offered by the drug name autocomplete dropdown.
     */
    private String[] entries;
    private PersistentStorage storage;
    /**
     * Mirrors the stored "is_fahrenheit" property; it only changes which unit icon is shown and is
     * written back to storage when the user picks another unit.
     */
    private boolean isFahrenheit;
    private HealthRecord record;
    private EditHealthRecordDialogResponse listener;
    private DateTimeFormatter dateFormatter;
    private DateTimeFormatter timeFormatter;
    /**
     * Passed straight to TimePickerDialog to choose 24-hour or AM/PM input.
     */
    private boolean is24Hour;

    /**
     * State is assigned to plain fields instead of an arguments Bundle, so it exists only on the
     * instance built here and is not restored when the system recreates the fragment.
     */
    public static EditHealthRecordDialogFragment newInstance( EditHealthRecordDialogResponse listener,
                                                              String[] entries, HealthRecord record,
                                                              DateTimeFormatter dateFormatter,
                                                              DateTimeFormatter timeFormatter, boolean is24Hour)
    {
        EditHealthRecordDialogFragment fragment = new EditHealthRecordDialogFragment();
        fragment.record = record;
        fragment.listener = listener;
        fragment.entries = entries;
        fragment.dateFormatter = dateFormatter;
        fragment.timeFormatter = timeFormatter;
        fragment.is24Hour = is24Hour;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved state is handed to AppUtils.closeIfRebuilt because a recreated instance would
        // have null record, listener and formatters.
        AppUtils.closeIfRebuilt(this, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // Storage must be fetched before isFahrenheit is read further down.
        storage = PersistentStorage.getInstance(getContext());

        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_add_edit_health_record,null);

        LinearLayout dialogLayout = dialogView.findViewById(R.id.add_edit_health_rec_layout);

        // Tapping the dialog background clears focus from whichever text field holds it, which
        // triggers onFocusChange and hides the keyboard. The field references are assigned below,
        // but this only runs on a click, after they are set.
        dialogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drugNameTv.hasFocus()) {
                    drugNameTv.clearFocus();
                }
                if (drugDoseEt.hasFocus()){
                    drugDoseEt.clearFocus();
                }
                if (temperatureEt.hasFocus()) {
                    temperatureEt.clearFocus();
                }
                if (vaccineEt.hasFocus()) {
                    vaccineEt.clearFocus();
                }
                if (noteEt.hasFocus()) {
                    noteEt.clearFocus();
                }
            }
        });

        drugNameTv = dialogView.findViewById(R.id.auto_complete_med_name);
        setupDrugNameTv();
        drugDoseEt = dialogView.findViewById(R.id.dose_et);
        setupDrugDoseEt();
        temperatureEt = dialogView.findViewById(R.id.temperature_et);
        setupTemperatureEt();
        temperatureButton = dialogView.findViewById(R.id.temperature_button);
        // Read before setupTemperatureButton because that method picks its icon from this flag.
        isFahrenheit = storage.getBooleanProperty("is_fahrenheit");
        setupTemperatureButton();
        dateEt = dialogView.findViewById(R.id.med_rec_date);
        timeEt = dialogView.findViewById(R.id.med_rec_time);
        // Both date and time views must be found before this call, since it fills and wires them
        // together.
        setupDateTimeEditText();
        vaccineEt = dialogView.findViewById(R.id.vaccine_name_et);
        setupVaccineEt();
        noteEt = dialogView.findViewById(R.id.med_note_et);
        setupNoteEt();
        errorTv = dialogView.findViewById(R.id.meds_error_tv);
        // Kept hidden until a save attempt finds every content field empty.
        errorTv.setVisibility(View.GONE);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.edit_delete_record);
        builder.setView(dialogView);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getDialog().cancel();
            }
        });
        // AlertDialog closes the edit dialog when Delete is pressed; the second dialog then asks
        // for confirmation, and only its Delete button reaches the listener.
        builder.setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(getContext());
                deleteBuilder.setMessage(R.string.delete_entry);
                deleteBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                deleteBuilder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.deleteHealthRecord(record);
                    }
                });

                deleteBuilder.create().show();
            }
        });
        // No listener here, because the default handler would always dismiss the dialog; the real
        // handler is attached in onShow so failed validation can keep it open.
        builder.setPositiveButton(R.string.save, null);
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                // The positive button only exists once the dialog is shown, which is why it is
                // looked up in the show listener.
                Button saveButton = ((AlertDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts from an empty record and copies only the id, so anything the user
                        // cleared is simply not set on the new record.
                        HealthRecord editRecord = new HealthRecord();
                        editRecord.set_id(record.get_id());
                        String drugName = drugNameTv.getText().toString().trim();
                        String vaccineName = vaccineEt.getText().toString().trim();
                        String note = noteEt.getText().toString().trim();
                        String temperatureString = temperatureEt.getText().toString().trim();

                        // At least one of drug name, note, temperature or vaccine must be filled;
                        // a dose on its own does not count, and nothing is sent when all four are
                        // empty.
                        if ( drugName.isEmpty() && note.isEmpty() && temperatureString.isEmpty() &&
                                vaccineName.isEmpty()) {
                            errorTv.setVisibility(View.VISIBLE);
                            errorTv.setText(R.string.error_meds_str);
                        }else {
                            // The fields are parsed back with the same formatters that wrote them,
                            // then stored in ISO-8601 form through toString, which is the form
                            // setupDateTimeEditText parses when the dialog opens.
                            LocalDate date = LocalDate.parse( dateEt.getText().toString(), dateFormatter );
                            LocalTime time = LocalTime.parse( timeEt.getText().toString(), timeFormatter );
                            editRecord.setDate(date.toString());
                            editRecord.setTime(time.toString());
                            // The baby id comes from MainActivity's current selection, not from
                            // the record being edited.
                            editRecord.setBaby_id(MainActivity.current_baby_id);
                            // The dose is read only when a drug name is present, so a dose typed
                            // without a name is dropped.
                            if( !drugName.isEmpty() ){
                                editRecord.setDrugName(drugName);
                                String dose = drugDoseEt.getText().toString().trim();
                                if( !dose.isEmpty() ){
                                    // text with no number keeps the dialog open with an error
                                    Double typedDose = AppUtils.parseNumber(drugDoseEt, dose);
                                    if (typedDose == null) {
                                        return;
                                    }
                                    editRecord.setDose( typedDose );
                                }
                            }
                            if (!temperatureString.isEmpty() ) {
                                // Same rule as the dose: unparseable text returns early and leaves
                                // the dialog open.
                                Double typedTemperature = AppUtils.parseNumber(temperatureEt, temperatureString);
                                if (typedTemperature == null) {
                                    return;
                                }
                                editRecord.setTemperature(typedTemperature);
                            }
                            if( !vaccineName.isEmpty() ){
                                editRecord.setVaccineName(vaccineName);
                            }
                            if ( !note.isEmpty() ) {
                                editRecord.setNote(note);
                            }
                            // The listener is called before dismissing, and dismissal happens only
                            // on this successful path.
                            listener.updateHealthRecord(editRecord);


                            dialog.dismiss();
                        }
                    }
                });
            }
        });

        return dialog;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            InputMethodManager imm= (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(),0);
        }
    }

    private void setupDrugNameTv(){
        // Builds the dropdown from entries each time the dialog is created.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_dropdown_item_1line, entries );

        drugNameTv.setAdapter(adapter);
        drugNameTv.setOnFocusChangeListener(this);
        // Prefill is trimmed, so surrounding spaces in the stored name do not reappear.
        if( (record != null) && record.getDrugName() != null ) {
            drugNameTv.setText( record.getDrugName().trim() );
        }
    }

    private void setupDrugDoseEt(){
        // Only a positive dose is shown; a zero or negative value leaves the field empty, e.g. 2.5
        // displays as "2.5" but 0.0 shows nothing.
        if( record != null && (record.getDose() > 0.0) ) {
            drugDoseEt.setText(String.valueOf(record.getDose()));
        }
        drugDoseEt.setOnFocusChangeListener(this);
    }

    private void setupTemperatureEt() {
        if(record != null){
            final double temperature = record.getTemperature();
            // As with the dose, a temperature of zero or below is treated as absent and the field
            // stays blank.
            if ( temperature > 0) {
                temperatureEt.setText( String.valueOf(temperature) );
            }
        }
        temperatureEt.setOnFocusChangeListener(this);
    }

    private void setupVaccineEt() {
        if( record != null && record.getVaccineName() != null ) {
            vaccineEt.setText( record.getVaccineName().trim() );
        }
        vaccineEt.setOnFocusChangeListener(this);
    }

    private void setupNoteEt() {
        if( record != null && record.getNote() != null ) {
            noteEt.setText( record.getNote().trim() );
        }
        noteEt.setOnFocusChangeListener(this);
    }

    /**
     * The icon tracks the current unit: Celsius icon for list position 0, Fahrenheit icon for
     * position 1.
     */
    private void setupTemperatureButton() {

        if (isFahrenheit) {
            temperatureButton.setImageResource(R.drawable.ic_fahrenheit_meausre);
        } else {
            temperatureButton.setImageResource(R.drawable.ic_celsius_degrees_symbol_of_temperature);
        }

        temperatureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
                // Preselects the current unit so confirming without a change is a no-op.
                final int unitChoice = isFahrenheit ? 1 : 0 ;
                alertBuilder.setSingleChoiceItems(R.array.temperatire_units, unitChoice, null);
                alertBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final AlertDialog alert = (AlertDialog) dialog;
                        // The choice is read from the list when OK is pressed, because the
                        // single-choice list was given no item listener.
                        final int choice = alert.getListView().getCheckedItemPosition() ;
                        // Storage and the icon are touched only when the chosen unit differs from
                        // the current one; any other position, such as no item checked, falls
                        // through and changes nothing.
                        switch (choice) {
                            case 0:
                                if (isFahrenheit) {
                                    storage.addBooleanProperty("is_fahrenheit", false);
                                    isFahrenheit = false;
                                    temperatureButton.setImageResource(R.drawable.ic_celsius_degrees_symbol_of_temperature);
                                }
                                break;
                            case 1:
                                if (!isFahrenheit) {
                                    storage.addBooleanProperty("is_fahrenheit", true);
                                    isFahrenheit = true;
                                    temperatureButton.setImageResource(R.drawable.ic_fahrenheit_meausre);
                                }
                                break;
                        }

                    }
                });

                alertBuilder.show();
            }
        });
    }

    /**
     * Tries to show the record's stored date and time; any exception, including a null record or
     * unparseable strings, falls back to the current date and time in the device's zone.
     */
    private void setupDateTimeEditText() {

        try {
            LocalDate parsedDate = LocalDate.parse(record.getDate());
            LocalTime parsedTime = LocalTime.parse(record.getTime());

            dateEt.setText( parsedDate.format(dateFormatter) );
            timeEt.setText( parsedTime.format(timeFormatter) );
        }catch (Exception e) {
            ZonedDateTime now = ZonedDateTime.now(ZoneId.systemDefault());
            LocalDate currentDate = now.toLocalDate();
            LocalTime currentTime = now.toLocalTime();
            dateEt.setText( currentDate.format(dateFormatter) );
            timeEt.setText( currentTime.format(timeFormatter) );
        }


        dateEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker starts from whatever date the field currently shows, parsed back
                // through dateFormatter.
                LocalDate parsedDate = LocalDate.parse( dateEt.getText().toString(), dateFormatter );
                int year = parsedDate.getYear();
                // DatePickerDialog months are zero-based, so March (3) is passed as 2, and
                // onDateSet adds one back.
                int month = parsedDate.getMonthValue() - 1;
                int day = parsedDate.getDayOfMonth();

                DatePickerDialog picker = new DatePickerDialog(getContext(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                LocalDate chosenDate = LocalDate.of(year,monthOfYear +1, dayOfMonth);
                                dateEt.setText( chosenDate.format(dateFormatter) );
                            }
                        }, year, month, day);
                // Caps selection at the current moment so a future date cannot be picked.
                picker.getDatePicker().setMaxDate( System.currentTimeMillis() );
                picker.show();
            }
        });

        timeEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the date, the picker opens at the time currently displayed in the field.
                LocalTime parsedTime = LocalTime.parse( timeEt.getText().toString(), timeFormatter );
                int hour = parsedTime.getHour();
                int minutes = parsedTime.getMinute();

                TimePickerDialog picker = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // The picker gives hour 0–23 and minute, which LocalTime.of accepts
                        // directly before reformatting for display.
                        LocalTime time = LocalTime.of(hourOfDay,minute);
                        timeEt.setText( time.format(timeFormatter) );
                    }
                }, hour, minutes, is24Hour);
                picker.show();
            }
        });
    }

}
