package com.gmail.bigmeapps.formulafeedingandcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// Add a baby through the dialog MainActivity opens, then add and pick another.
@RunWith(RobolectricTestRunner.class)
public class BabiesTest {

    private MainActivity activity;

    @Test
    public void addAndPickBabies() throws Exception {
        ActivityController<MainActivity> controller = TestSupport.launch();
        activity = controller.get();
        Spinner spinner = activity.findViewById(R.id.spinner_baby_nav);

        // a first start asks for a baby; an empty name is refused
        AlertDialog dialog = addBabyDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.required_field),
                ((TextInputLayout) dialog.findViewById(R.id.new_baby_name_til)).getError());

        addBaby(dialog, "Ann", 2024, 0, 15);
        assertEquals(2, spinner.getCount());
        assertEquals(activity.getString(R.string.add_baby), spinner.getItemAtPosition(1));
        assertEquals("Ann", spinner.getSelectedItem());
        assertEquals("2024-01-15", MainActivity.current_baby_date);

        // the spinner's last item adds a second baby, which becomes current
        spinner.setSelection(1);
        // the date picked before a rotation is the one saved
        fill(addBabyDialog(), "Ben", 2025, 5, 1);
        activity = controller.recreate().get();
        spinner = activity.findViewById(R.id.spinner_baby_nav);
        save(addBabyDialog());
        assertEquals(3, spinner.getCount());
        assertEquals("Ben", MainActivity.current_baby_name);
        assertEquals("2025-06-01", MainActivity.current_baby_date);

        // picking the first one makes it current again
        spinner.setSelection(0);
        TestSupport.settle();
        assertEquals("Ann", MainActivity.current_baby_name);

        // the same name and date again is refused with a toast
        spinner.setSelection(2);
        addBaby(addBabyDialog(), "Ann", 2024, 0, 15);
        assertEquals(3, spinner.getCount());
        assertTrue(ShadowToast.getTextOfLatestToast().contains(activity.getString(R.string.already_exists)));
    }

    private AlertDialog addBabyDialog() {
        TestSupport.settle();
        DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AddNewBabyDialogFragment");
        return (AlertDialog) f.getDialog();
    }

    private void addBaby(AlertDialog dialog, String name, int year, int month, int day) {
        fill(dialog, name, year, month, day);
        save(dialog);
    }

    // types the name and picks the date (month from 0) in the date picker
    private void fill(AlertDialog dialog, String name, int year, int month, int day) {
        ((EditText) dialog.findViewById(R.id.new_baby_name_et)).setText(name);
        dialog.findViewById(R.id.new_baby_date_et).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
    }

    private void save(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
    }
}
