package com.gmail.bigmeapps.formulafeedingandcare.newfoodspackage;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.gmail.bigmeapps.formulafeedingandcare.MainActivity;
import com.gmail.bigmeapps.formulafeedingandcare.R;
import com.gmail.bigmeapps.formulafeedingandcare.data.DBOperations;
import com.gmail.bigmeapps.formulafeedingandcare.data.Food;
import com.gmail.bigmeapps.formulafeedingandcare.utils.AppUtils;
import com.google.android.material.textfield.TextInputEditText;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * Dialog for adding a food (id 0), or editing or deleting an existing one. Fields are set only by
 * newInstance, not through fragment arguments.
 */
public class EditFoodDialogFragment extends AppCompatDialogFragment {

    private DBOperations.NewFoodsAsyncResponse mListener;
    private Food food;
    private AppCompatAutoCompleteTextView foodNameAcTv;
    private TextInputEditText noteEt;
    private AppCompatCheckBox allergyBox;
    private DateTimeFormatter dateFormatter, timeFormatter;
    private TextInputEditText introductionDateEt, introductionTimeEt,
        allergyDateEt, allergyTimeEt;
    private View allergyDateTimeLayout;
    private boolean is24Hour;

    /**
     * The same two formatters write the date and time fields and parse them back, so each must
     * read its own output.
     */
    @NonNull
    public static EditFoodDialogFragment newInstance(@NonNull DBOperations.NewFoodsAsyncResponse listener,
                                                     @NonNull Food food,
                                                     DateTimeFormatter dateFormatter,
                                                     DateTimeFormatter timeFormatter,
                                                     boolean localeTimeIs24Hour) {
        EditFoodDialogFragment fragment = new EditFoodDialogFragment();
        fragment.mListener = listener;
        fragment.food = food;
        fragment.dateFormatter = dateFormatter;
        fragment.timeFormatter = timeFormatter;
        fragment.is24Hour = localeTimeIs24Hour;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.closeIfRebuilt(this, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Add, update and delete results go to mListener through this DBOperations instance.
        final DBOperations dbOperations = new DBOperations(getContext(), mListener);

        // Initialize a list of foods from string-array
        String[] foodsArr = getResources().getStringArray(R.array.foods);
        // Get layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflate the layout for the dialog and set it to the view for alert dialog
        View view = inflater.inflate(R.layout.dialog_new_food, null);

        // Determine if keyboard should be hidden after clicking outside of EditText
        LinearLayout linearLayout = view.findViewById(R.id.food_dialog_layout);
        // Clearing focus here fires the focus listeners below, which hide the keyboard.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (foodNameAcTv.hasFocus())
                    foodNameAcTv.clearFocus();
                if (noteEt.hasFocus())
                    noteEt.clearFocus();
            }
        });

        // Find an AppCompatAutoComplete Text View used for inputting food name
        foodNameAcTv = view.findViewById(R.id.auto_complete_food_name);
        // Set the existing food name
        foodNameAcTv.setText(food.getName());
        // Initialize a new adapter for the auto complete text view
        ArrayAdapter<String> foodNameAcAdapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_dropdown_item_1line, foodsArr);
        // Associate the adapter to the auto completion Text View
        foodNameAcTv.setAdapter(foodNameAcAdapter);

        // Hide keyboard after clicking on the dropdown menu item
        foodNameAcTv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // The keyboard is hidden only when focus is lost, not when it is gained.
                if(!b){
                    // focus is out of autocomplete textview
                    InputMethodManager inputMethodManager =
                            (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });

        // Get existing record's introduction date and time as LocalDate and LocalTime
        LocalDate introductionLocalDate = LocalDate.parse(food.getIntroduction_date());
        // Stored values are ISO-8601 strings; the display fields use the locale formatters
        // instead.
        LocalTime introductionLocalTime = LocalTime.parse(food.getIntroduction_time());

        // Find an EditText used as date and time pickers
        introductionDateEt = view.findViewById(R.id.new_food_date);
        introductionTimeEt = view.findViewById(R.id.new_food_time);
        allergyDateEt = view.findViewById(R.id.allergy_date_et);
        allergyTimeEt = view.findViewById(R.id.allergy_time_et);

        // Set the text of EditTexts to the record's date and time depending on the system date format
        introductionDateEt.setText(introductionLocalDate.format(dateFormatter));
        introductionTimeEt.setText(introductionLocalTime.format(timeFormatter));

        // Invoke date and time picker
        introductionDateEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Parses the displayed text, not the stored value, so a date picked earlier opens
                // as the start value.
                LocalDate currentDate = LocalDate.parse(introductionDateEt.getText().toString(), dateFormatter);
                int year = currentDate.getYear();
                // DatePickerDialog counts months from 0 and LocalDate from 1, so March (3) becomes
                // 2 here.
                int month = currentDate.getMonthValue() - 1;
                int day = currentDate.getDayOfMonth();

                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
                        new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // Adds 1 back to the picker's 0-based month, so 2 becomes March.
                        LocalDate date = LocalDate.of(year, month + 1, day);
                        introductionDateEt.setText(date.format(dateFormatter));
                    }
                }, year, month, day);
                datePickerDialog.show();
            }
        });

        introductionTimeEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LocalTime currentTime = LocalTime.parse(introductionTimeEt.getText().toString(), timeFormatter);
                int hour = currentTime.getHour();
                int minute = currentTime.getMinute();

                // is24Hour only changes the clock style; hour is always given and returned as
                // 0–23.
                TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(),
                        new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        LocalTime time = LocalTime.of(hour, minute);
                        introductionTimeEt.setText(time.format(timeFormatter));
                    }
                }, hour, minute, is24Hour);
                timePickerDialog.show();
            }
        });

        // Find the allergy checkbox and a layout with allergy date and time
        allergyBox = view.findViewById(R.id.allergy_cb);
        allergyDateTimeLayout = view.findViewById(R.id.allergy_datetime_layout);

        // Make a layout visible or invisible depending on checkbox's state
        allergyBox.setChecked(food.isAllergy());
        // Allergy date and time are read only when the flag is set, since they are null otherwise.
        if (food.isAllergy()) {
            allergyDateTimeLayout.setVisibility(View.VISIBLE);
            allergyDateEt.setText(LocalDate.parse(food.getAllergy_date()).format(dateFormatter));
            allergyTimeEt.setText(LocalTime.parse(food.getAllergy_time()).format(timeFormatter));
        } else {
            allergyDateTimeLayout.setVisibility(View.GONE);
        }

        allergyBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                if (isChecked) {
                    allergyDateTimeLayout.setVisibility(View.VISIBLE);
                    // Fills in the current date and time only when the field is empty. Unchecking
                    // and checking again keeps the values picked before.
                    if (allergyDateEt.getText().toString().isEmpty()) {
                        // Return a representation for current time and date
                        ZonedDateTime zonedDateTime = ZonedDateTime.now(ZoneId.systemDefault());
                        LocalDate date = zonedDateTime.toLocalDate();
                        LocalTime time = zonedDateTime.toLocalTime();
                        // Set date and time to the views
                        allergyDateEt.setText(date.format(dateFormatter));
                        allergyTimeEt.setText(time.format(timeFormatter));
                    }
                } else {
                    allergyDateTimeLayout.setVisibility(View.GONE);
                }

            }
        });

        // Invoke date and time pickers on allergy date and time EditTexts
        allergyDateEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Change type of current date to LocalDate (from ZonedDateTime)
                LocalDate currentDate = ZonedDateTime.now(ZoneId.systemDefault()).toLocalDate();
                // Check if dateEditText is not empty
                if (allergyDateEt.getText() != null && allergyDateEt.getText().toString().length() > 0)
                {
                    currentDate = LocalDate.parse(allergyDateEt.getText().toString(), dateFormatter);
                }

                int year = currentDate.getYear();
                int month = currentDate.getMonthValue() - 1;
                int day = currentDate.getDayOfMonth();

                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                LocalDate date = LocalDate.of(year, month + 1, day);
                                allergyDateEt.setText(date.format(dateFormatter));
                            }
                        }, year, month, day);
                datePickerDialog.show();

            }
        });

        allergyTimeEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starts at the current time when the allergy time field is empty.
                LocalTime currentTime = ZonedDateTime.now(ZoneId.systemDefault()).toLocalTime();
                if (allergyTimeEt.getText() != null && allergyTimeEt.getText().toString().length() > 0)
                {
                    currentTime = LocalTime.parse(allergyTimeEt.getText().toString(), timeFormatter);
                }

                int hour = currentTime.getHour();
                int minute = currentTime.getMinute();

                TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(),
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                                LocalTime time = LocalTime.of(hour, minute);
                                allergyTimeEt.setText(time.format(timeFormatter));
                            }
                        }, hour, minute, is24Hour);
                timePickerDialog.show();
            }
        });

        // Find a TextInputEditText that is used for inputting a note of the entry
        noteEt = view.findViewById(R.id.food_note_et);
        // Set the text of noteEt to the existing note
        if (food != null && food.getNote() != null) {
            // The note is trimmed before display, as it is before saving.
            noteEt.setText(food.getNote().trim());
        }
        // Hide keyboard when the note field loses focus
        noteEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(!b){
                    InputMethodManager inputMethodManager =
                            (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });


        // Initialize an AlertDialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.edit_delete_food);
        builder.setView(view);

        // Add action buttons
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                EditFoodDialogFragment.this.getDialog().cancel();
            }
        });

        // Delete asks for confirmation in a second dialog. The entry is removed only from its
        // positive button.
        builder.setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // Initialize an AlertDialog builder
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(R.string.delete_entry);

                // Add cancel and delete buttons
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });

                builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Delete the record with specified record id
                        dbOperations.deleteFood(food.getId());
                    }
                });

                // Create and show the dialog
                AlertDialog deleteDialog = builder.create();
                deleteDialog.show();
            }
        });

        // Passing null here and setting the listener in onShow prevents the default behaviour of
        // closing the dialog on every click, so an invalid save keeps it open.
        builder.setPositiveButton(R.string.save, null /* listener is set later */);

        // Create the dialog
        AlertDialog editDialog = builder.create();
        editDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                // Override the save button listener so the dialog stays open when the food name is empty
                Button saveButton = editDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Trimmed, so a name of only spaces counts as empty.
                        String foodName = foodNameAcTv.getText().toString().trim();
                        // Display an error if the new food name is empty
                        if (foodName.isEmpty()) {
                            foodNameAcTv.setError(getResources().getString(R.string.required_field));

                        } else {
                            // Get date and time of the food introduction
                            String introductionDate = LocalDate.parse(introductionDateEt.getText().toString(),
                                    dateFormatter).toString();
                            // LocalTime.toString gives "HH:mm" when seconds are zero; 9:05 is
                            // stored as "09:05".
                            String introductionTime = LocalTime.parse(introductionTimeEt.getText().toString(),
                                    timeFormatter).toString();
                            // Determine if there is a food allergy or not and get allergy date and time
                            boolean allergy = allergyBox.isChecked();
                            // Allergy date and time stay null when the box is unchecked, even if
                            // the hidden fields still hold text.
                            String allergyDate = null, allergyTime = null;
                            if (allergy) {

                                allergyDate = LocalDate.parse(allergyDateEt.getText().toString(),
                                        dateFormatter).toString();
                                allergyTime = LocalTime.parse(allergyTimeEt.getText().toString(),
                                        timeFormatter).toString();

                            }
                            // Create a Food object with the given name and date and time
                            Food updatedFood = new Food(food.getId(), MainActivity.current_baby_id, foodName,
                                    introductionDate, introductionTime, allergy, allergyDate, allergyTime);

                            // Add note to the object if the text field is not empty
                            String note = noteEt.getText().toString().trim();
                            // An empty note is never passed to setNote.
                            if (!note.isEmpty()) {
                                updatedFood.setNote(note);
                            }

                            // A food from the list's add button has id 0 and is inserted.
                            if (food.getId() == 0)
                                dbOperations.addNewFood(updatedFood);
                            else
                                dbOperations.updateFood(updatedFood);
                            // The dialog is closed only after a successful validation and update
                            // call.
                            editDialog.dismiss();

                        }
                    }
                });

            }
        });

        return editDialog;
    }

}
