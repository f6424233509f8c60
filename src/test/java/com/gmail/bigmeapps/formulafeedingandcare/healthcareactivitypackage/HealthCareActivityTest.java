/*
 * Drives HealthCareActivity only through its views: it opens from the main screen's menu with one
 * baby, adds entries through the floating button's dialog, and reads the list back as text. That
 * dialog is the fragment tagged EditHealthRecordDialogFragment, while the unit chooser and the
 * delete confirmation are plain dialogs taken from ShadowDialog. Every click is followed by
 * TestSupport.settle, so that posted work has run before the next check. All helpers read the
 * activity field, so it has to be replaced after a recreate.
 */
package com.gmail.bigmeapps.formulafeedingandcare.healthcareactivitypackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.gmail.bigmeapps.formulafeedingandcare.MainActivity;
import com.gmail.bigmeapps.formulafeedingandcare.R;
import com.gmail.bigmeapps.formulafeedingandcare.TestSupport;
import com.gmail.bigmeapps.formulafeedingandcare.data.DBOperations;
import com.gmail.bigmeapps.formulafeedingandcare.data.HealthRecord;
import com.gmail.bigmeapps.formulafeedingandcare.data.PersistentStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// Health entries of the current baby, from the menu of the main screen.
@RunWith(RobolectricTestRunner.class)
public class HealthCareActivityTest {

    private HealthCareActivity activity;

    @Test
    public void addEditDeleteHealthEntries() throws Exception {
        MainActivity main = TestSupport.launchWithBaby("Anna");
        activity = TestSupport.openFromMenu(main, R.id.action_medicines, HealthCareActivity.class).get();
        assertEquals("Anna", activity.getSupportActionBar().getSubtitle());

        // a medicine with a dose
        AlertDialog d = openNew();
        ((TextView) d.findViewById(R.id.auto_complete_med_name)).setText("Syrup");
        ((TextView) d.findViewById(R.id.dose_et)).setText("5");
        // Saved with the name "Syrup" and the dose "5", this entry reads as "Syrup 5" in cards(),
        // with the name and dose joined by one space.
        click(d.getButton(AlertDialog.BUTTON_POSITIVE));
        // a temperature, after choosing °F, which stays chosen
        d = openNew();
        click(d.findViewById(R.id.temperature_button));
        // The unit chooser is not looked up by a tag, so it is taken as the most recent dialog
        // shown.
        AlertDialog units = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 is the °F choice; the check below reads it back from PersistentStorage under
        // is_fahrenheit.
        units.getListView().setItemChecked(1, true);
        click(units.getButton(AlertDialog.BUTTON_POSITIVE));
        ((TextView) d.findViewById(R.id.temperature_et)).setText("100.4");
        click(d.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(PersistentStorage.getInstance(activity).getBooleanProperty("is_fahrenheit"));
        // The temperature card shows no medicine part, so cards() gives it as "100.4" alone.
        assertEquals(2, cards().size());
        assertTrue(cards().contains("Syrup 5"));
        assertTrue(cards().contains("100.4"));

        // every field empty: the error shows and nothing is saved; the names entered are suggested
        d = openNew();
        // Item 0 of the name field's adapter is the one name saved so far.
        assertEquals("Syrup", ((AutoCompleteTextView) d.findViewById(R.id.auto_complete_med_name)).getAdapter().getItem(0));
        click(d.getButton(AlertDialog.BUTTON_POSITIVE));
        // A dialog that is still showing means the positive button refused to dismiss it.
        assertTrue(d.isShowing());
        assertEquals(activity.getString(R.string.error_meds_str), ((TextView) d.findViewById(R.id.meds_error_tv)).getText().toString());
        d.cancel();
        assertEquals(2, cards().size());

        // another baby's entry does not show
        HealthRecord other = new HealthRecord();
        // An id one above the current baby's is not the baby on screen, so this row, written
        // straight through DBOperations, must not become a card.
        other.setBaby_id(MainActivity.current_baby_id + 1);
        other.setDate("2024-01-01");
        other.setTime("10:00");
        other.setNote("other baby");
        new DBOperations(activity, activity).addHealthRecord(other);
        // Lets any list refresh that the insert posts run before the cards are counted.
        TestSupport.settle();
        assertEquals(2, cards().size());

        // edit the medicine's dose, then delete the temperature
        d = openCard("Syrup 5");
        ((TextView) d.findViewById(R.id.dose_et)).setText("7.5");
        click(d.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(cards().contains("Syrup 7.5"));
        // The neutral button asks for deletion, and the positive button of the newest dialog
        // confirms it.
        click(openCard("100.4").getButton(AlertDialog.BUTTON_NEUTRAL));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(1, cards().size());
        assertTrue(cards().contains("Syrup 7.5"));
    }

    // a dose or temperature with no number keeps the dialog open with an error, a decimal comma
    // reads as a point; recreated (as on a rotation), the screen drops the dialog, which lost its entry
    @Test
    public void numbersAndRecreation() throws Exception {
        MainActivity main = TestSupport.launchWithBaby("Anna");
        ActivityController<HealthCareActivity> controller = TestSupport.openFromMenu(main, R.id.action_medicines,
                HealthCareActivity.class);
        activity = controller.get();
        AlertDialog d = openNew();
        ((TextView) d.findViewById(R.id.auto_complete_med_name)).setText("Syrup");
        TextView dose = d.findViewById(R.id.dose_et);
        TextView temperature = d.findViewById(R.id.temperature_et);
        // A lone point has no digit, so it fails as a number and the dose field gets the error.
        dose.setText(".");
        click(d.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(d.isShowing());
        assertEquals(activity.getString(R.string.error_not_a_number), dose.getError().toString());
        // Once the dose is "2,5", the error moves to the temperature, whose lone comma likewise
        // has no digit.
        dose.setText("2,5");
        temperature.setText(",");
        click(d.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(d.isShowing());
        assertEquals(activity.getString(R.string.error_not_a_number), temperature.getError().toString());
        // An empty temperature next to a named medicine is accepted, so this save goes through and
        // the comma dose shows as "Syrup 2.5".
        temperature.setText("");
        click(d.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(Arrays.asList("Syrup 2.5"), cards());

        // The dialog opened here is never saved; recreate builds a new activity, which must be
        // taken from the controller for the helpers to use.
        openNew();
        activity = controller.recreate().get();
        TestSupport.settle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("EditHealthRecordDialogFragment"));
        assertEquals(Arrays.asList("Syrup 2.5"), cards());
    }

    private AlertDialog openNew() {
        click(activity.findViewById(R.id.health_fab));
        return dialog();
    }

    /**
     * A card's index in cards() equals its child index, because both walk the children in order; a
     * text that is not shown gives -1, getChildAt returns null, and the click throws.
     */
    private AlertDialog openCard(String shown) {
        RecyclerView rv = activity.findViewById(R.id.health_records_rv);
        click(rv.getChildAt(cards().indexOf(shown)));
        return dialog();
    }

    /**
     * Throws NullPointerException when no fragment has this tag.
     */
    private AlertDialog dialog() {
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("EditHealthRecordDialogFragment")).getDialog();
    }

    // each card as "drug dose" and/or temperature, from its visible parts
    private List<String> cards() {
        // Only the cards that the RecyclerView holds as laid-out children are read, in child
        // order.
        RecyclerView rv = activity.findViewById(R.id.health_records_rv);
        List<String> cards = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View card = rv.getChildAt(i);
            String text = "";
            if (card.findViewById(R.id.meds_layout).getVisibility() == View.VISIBLE) {
                text = ((TextView) card.findViewById(R.id.medicine_name_tv)).getText() + " "
                        + ((TextView) card.findViewById(R.id.medicine_dose_tv)).getText();
            }
            // Parts are joined with no separator, so a card with both "Syrup 5" and "100.4" would
            // read "Syrup 5100.4".
            if (card.findViewById(R.id.temperature_layout).getVisibility() == View.VISIBLE) {
                text += ((TextView) card.findViewById(R.id.temp_tv)).getText();
            }
            // A visible note is appended the same way, so the other baby's "other baby" note would
            // appear at the end of its card's text.
            if (card.findViewById(R.id.health_note_layout).getVisibility() == View.VISIBLE) {
                text += ((TextView) card.findViewById(R.id.health_note_tv)).getText();
            }
            cards.add(text);
        }
        return cards;
    }

    private void click(View view) {
        // performClick runs the listener at once, and settle then runs what it posted, such as a
        // pending fragment transaction that shows a dialog.
        view.performClick();
        TestSupport.settle();
    }
}
