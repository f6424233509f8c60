/*
 * Dialog of five checkboxes, each bound to a boolean in PersistentStorage under one of the key
 * constants. The boxes load their stored values when the dialog is built. Clear only unchecks
 * them, and nothing is saved until OK. OK writes all five values, notifies the listener and closes
 * the dialog; Cancel discards the changes. The listener is static and shared by all instances, and
 * onCreate passes the saved state to AppUtils.closeIfRebuilt.
 */
package com.gmail.bigmeapps.formulafeedingandcare;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatButton;

import com.gmail.bigmeapps.formulafeedingandcare.data.PersistentStorage;
import com.gmail.bigmeapps.formulafeedingandcare.utils.AppUtils;

public class FilterDialogFragment extends AppCompatDialogFragment {

    /**
     * Static, so each newInstance call replaces it for every instance, and it outlives any single
     * fragment for as long as the process runs.
     */
    private static NoticeFilterDialogListener mListener;
    /**
     * Obtained in the field initializer, which runs when the fragment is constructed, before it is
     * attached.
     */
    private PersistentStorage storage = PersistentStorage.getInstance(getContext());

    /**
     * These keys are used both to read and to write, so renaming one leaves earlier values stored
     * under the old key.
     */
    public static final String BOTTLE_FILTER = "bottle_filter";
    public static final String SOLIDS_FILTER = "solids_filter";
    public static final String WET_DIAPERS_FILTER = "wet_diapers_filter";
    public static final String DIRTY_DIAPERS_FILTER = "dirty_diapers_filter";
    public static final String SLEEP_FILTER = "sleep_filter";

    /**
     * Kept as fields so the Clear and OK handlers can reach them after onCreateDialog returns.
     */
    private CheckBox bottleCheckBox;
    private CheckBox solidsCheckBox;
    private CheckBox wetDiapersCheckBox;
    private CheckBox dirtyDiapersCheckBox;
    private CheckBox sleepCheckBox;

    public FilterDialogFragment() { }

    interface NoticeFilterDialogListener {
        void onDialogPositiveClick();
    }

    public static FilterDialogFragment newInstance(NoticeFilterDialogListener listener) {
        FilterDialogFragment fragment = new FilterDialogFragment();
        mListener = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateDialog, with the same saved state the system passes to a rebuilt
        // fragment.
        AppUtils.closeIfRebuilt(this, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_filter, null);

        bottleCheckBox = view.findViewById(R.id.bottle_check_box);
        bottleCheckBox.setChecked(storage.getBooleanProperty(BOTTLE_FILTER));

        solidsCheckBox = view.findViewById(R.id.solids_check_box);
        solidsCheckBox.setChecked(storage.getBooleanProperty(SOLIDS_FILTER));

        wetDiapersCheckBox = view.findViewById(R.id.wet_diapers_check_box);
        wetDiapersCheckBox.setChecked(storage.getBooleanProperty(WET_DIAPERS_FILTER));

        dirtyDiapersCheckBox = view.findViewById(R.id.dirty_diapers_check_box);
        dirtyDiapersCheckBox.setChecked(storage.getBooleanProperty(DIRTY_DIAPERS_FILTER));

        sleepCheckBox = view.findViewById(R.id.sleep_check_box);
        sleepCheckBox.setChecked(storage.getBooleanProperty(SLEEP_FILTER));

        AppCompatButton clearButton = view.findViewById(R.id.clear_button);
        // Clear changes only the boxes on screen; storage keeps its old values until OK.
        clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                bottleCheckBox.setChecked(false);
                solidsCheckBox.setChecked(false);
                wetDiapersCheckBox.setChecked(false);
                dirtyDiapersCheckBox.setChecked(false);
                sleepCheckBox.setChecked(false);
            }
        });

        builder.setTitle(R.string.filter);

        builder.setView(view);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // All five values are written on every OK, even when they are unchanged.
                storage.addBooleanProperty(BOTTLE_FILTER, bottleCheckBox.isChecked());
                storage.addBooleanProperty(SOLIDS_FILTER, solidsCheckBox.isChecked());
                storage.addBooleanProperty(WET_DIAPERS_FILTER, wetDiapersCheckBox.isChecked());
                storage.addBooleanProperty(DIRTY_DIAPERS_FILTER, dirtyDiapersCheckBox.isChecked());
                storage.addBooleanProperty(SLEEP_FILTER, sleepCheckBox.isChecked());

                // Called only after all five writes have been made.
                mListener.onDialogPositiveClick();
                // Closes the dialog with cancel, the same call the Cancel button uses.
                FilterDialogFragment.this.getDialog().cancel();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                FilterDialogFragment.this.getDialog().cancel();
            }
        });

        return builder.create();
    }
}
