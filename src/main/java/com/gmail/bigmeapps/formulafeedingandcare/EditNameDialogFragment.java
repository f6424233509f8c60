/*
 * Shows a text field prefilled with MainActivity.current_baby_name. Save passes this fragment and
 * the entered text to the listener when the text is non-empty, then dismisses the dialog;
 * otherwise it sets a required-field error on the input layout. The listener comes from
 * newInstance or from the host activity on attach.
 */
package com.gmail.bigmeapps.formulafeedingandcare;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Dialog to edit baby's name.
 */

public class EditNameDialogFragment extends AppCompatDialogFragment {

    /**
     * Simply lets caller operate on the name change.
     */
    interface EditNameDialogListener {
        /**
         * Receives this fragment itself along with the text that was entered.
         */
        void onDialogPositiveClick(AppCompatDialogFragment dialog, String name);
    }

    private EditNameDialogListener mListener;

    public EditNameDialogFragment() {}

    public static EditNameDialogFragment newInstance(EditNameDialogListener listener) {
        EditNameDialogFragment fragment = new EditNameDialogFragment();
        fragment.mListener = listener;
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // rebuilt by the system after a rotation, the dialog answers its new host
        if (mListener == null) {
            // Throws ClassCastException if the host does not implement EditNameDialogListener.
            mListener = (EditNameDialogListener) context;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View dialog = getActivity().getLayoutInflater().inflate(R.layout.edit_name_dialog, null);
        final TextInputLayout editName = dialog.findViewById(R.id.edit_name_text_input);
        final TextInputEditText editNameEt = dialog.findViewById(R.id.edit_name_et);

        editNameEt.setText(MainActivity.current_baby_name);

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setView(dialog);
        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String name = editNameEt.getText().toString();
                // The error is set on the TextInputLayout, not on the inner edit text.
                if (!validateName(name)) {
                    editName.setError(getResources().getString(R.string.required_field));
                } else {
                    mListener.onDialogPositiveClick(EditNameDialogFragment.this, name);
                    // Dismissed only after the listener has run.
                    dialog.dismiss();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                EditNameDialogFragment.this.getDialog().cancel();
            }
        });
        return builder.create();
    }

    /**
     * Checks length only, so "" fails while a whitespace-only name such as "  " (length 2) passes.
     */
    private boolean validateName(String name) {
        return name.length() > 0;
    }
}
