/*
 * Dialog that sets whether a bottle entry records a quantity and, if so, whether it uses
 * millilitres or fluid ounces. The starting state comes from newInstance. Checking the box shows
 * the unit radio group, and unchecking it hides the group. OK sends the checkbox state and the
 * chosen unit to the listener, and the listener falls back to the host activity on attach.
 */
package com.gmail.bigmeapps.formulafeedingandcare;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;

public class BottleSettingsDialogFragment extends AppCompatDialogFragment {

    interface BottleSettingsDialogListener {
        void onBottleSettingsDialogPositiveClick(boolean addQuantity, int units);
    }

    private BottleSettingsDialogListener listener;

    /**
     * Expected to be AccountSettingsActivity.ML or FL_OZ. Like addQuantity, it is kept only in a
     * field, so a fragment recreated through the empty constructor starts with 0 and false.
     */
    private int units;
    private boolean addQuantity;

    public BottleSettingsDialogFragment() { }

    public static BottleSettingsDialogFragment newInstance(BottleSettingsDialogListener listener, boolean addQuantity, int units) {
        BottleSettingsDialogFragment fragment = new BottleSettingsDialogFragment();
        fragment.listener = listener;
        fragment.addQuantity = addQuantity;
        fragment.units = units;
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // rebuilt by the system after a rotation, the dialog answers its new host
        if (listener == null) {
            // Throws ClassCastException if the host does not implement
            // BottleSettingsDialogListener.
            listener = (BottleSettingsDialogListener) context;
        }
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_bottle_entry_settings, null);

        final AppCompatCheckBox addQuantityCb = v.findViewById(R.id.add_bottle_quantity_cb);
        final RadioGroup radioGroup = v.findViewById(R.id.ml_oz_rg);

        addQuantityCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton btn, boolean checked) {
                radioGroup.setVisibility(checked ? View.VISIBLE : View.GONE);
            }
        });

        addQuantityCb.setChecked(addQuantity);
        // Visibility is set directly because setChecked fires the change listener only when the
        // state changes; setChecked(false) on a box that is already unchecked would leave the
        // group visible.
        radioGroup.setVisibility(addQuantity ? View.VISIBLE : View.GONE);

        AppCompatRadioButton ml = v.findViewById(R.id.ml_rb);
        AppCompatRadioButton oz = v.findViewById(R.id.oz_rb);

        // There is no default case: a units value matching neither constant leaves both radio
        // buttons unchecked.
        switch(units) {
            case AccountSettingsActivity.ML:
                ml.setChecked(true);
                break;
            case AccountSettingsActivity.FL_OZ:
                oz.setChecked(true);
                break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setView(v);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Stores the checkbox state back into the field before reporting.
                addQuantity = addQuantityCb.isChecked();
                // The unit is read even when the group is hidden. If no button is checked the id
                // is -1, neither case matches, and the listener is not called at all.
                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.ml_rb:
                        listener.onBottleSettingsDialogPositiveClick(addQuantity, AccountSettingsActivity.ML);
                        break;
                    case R.id.oz_rb:
                        listener.onBottleSettingsDialogPositiveClick(addQuantity, AccountSettingsActivity.FL_OZ);
                        break;
                }
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                getDialog().cancel();
            }
        });

        return builder.create();
    }
}
