package com.gmail.bigmeapps.formulafeedingandcare;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

/**
 * Dialog to add a new baby: a name and a date of birth.
 */

public class AddNewBabyDialogFragment extends AppCompatDialogFragment {

    /**
     * Implemented by the activity that shows the dialog.
     */
    interface AddNewBabyDialogListener {
        /**
         * Receives the entered name, which is never empty, and the date of birth as ISO text
         * (LocalDate.toString, e.g. "2021-03-05").
         */
        void onDialogPositiveClick(String babyName, String date_of_birth);

        /**
         * Called when the dialog is cancelled, by its button or by going back.
         */
        void onDialogNegativeClick();
    }

    private AddNewBabyDialogListener mListener;

    public AddNewBabyDialogFragment() {}

    public static AddNewBabyDialogFragment newInstance() {
        return new AddNewBabyDialogFragment();
    }

    // the activity that shows the dialog is its listener
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mListener = (AddNewBabyDialogListener) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View dialog = getActivity().getLayoutInflater().inflate(R.layout.dialog_add_new_baby, null);
        final TextInputLayout nameWrapper = dialog.findViewById(R.id.new_baby_name_til);
        final TextInputEditText nameEt = dialog.findViewById(R.id.new_baby_name_et);
        final TextInputEditText dateEt = dialog.findViewById(R.id.new_baby_date_et);

        final DateTimeFormatter dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT);

        // today until another date is picked; the field's text is read back as the date
        dateEt.setText(ZonedDateTime.now(ZoneId.systemDefault()).toLocalDate().format(dateFormatter));

        //on click for "date of birth" EditText, creates date picker dialog
        dateEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalDate dateOfBirth = LocalDate.parse(dateEt.getText().toString(), dateFormatter);
                // DatePickerDialog counts months from 0 and LocalDate counts from 1.
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                dateEt.setText(LocalDate.of(year, month + 1, dayOfMonth).format(dateFormatter));
                            }
                        }, dateOfBirth.getYear(), dateOfBirth.getMonthValue() - 1, dateOfBirth.getDayOfMonth());
                // a baby can't be born later than today
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setTitle(R.string.add_baby);
        builder.setView(dialog);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                AddNewBabyDialogFragment.this.getDialog().cancel();
            }
        });
        // The save button's real click handler is attached in onShow, so that an empty name keeps
        // the dialog open.
        builder.setPositiveButton(R.string.save, null);

        final AlertDialog alertDialog = builder.create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button saveBtn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                saveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String name = nameEt.getText().toString();
                        if (name.length() == 0) {
                            nameWrapper.setError(getResources().getString(R.string.required_field));
                        } else {
                            mListener.onDialogPositiveClick(name,
                                    LocalDate.parse(dateEt.getText().toString(), dateFormatter).toString());
                            alertDialog.dismiss();
                        }
                    }
                });
            }
        });

        return alertDialog;
    }

    // cancel button, back and a touch outside all end here
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        mListener.onDialogNegativeClick();
    }
}
