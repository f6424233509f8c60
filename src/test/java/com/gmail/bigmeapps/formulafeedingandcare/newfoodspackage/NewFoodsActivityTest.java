/*
 * Drives NewFoodsActivity through its views: foods are added and edited in the fragment tagged
 * EditFoodDialogFragment, and each card is found by the text of its product_name view. Allergies
 * are set both from the dialog's allergy_cb and from the list card's allergy_check_box, and the
 * dates on a card are compared with today's date in the short localized form. Every click is
 * followed by TestSupport.settle, and the activity field that all helpers read is replaced after a
 * recreate.
 */
package com.gmail.bigmeapps.formulafeedingandcare.newfoodspackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.gmail.bigmeapps.formulafeedingandcare.MainActivity;
import com.gmail.bigmeapps.formulafeedingandcare.R;
import com.gmail.bigmeapps.formulafeedingandcare.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

// New foods of the current baby, from the menu of the main screen.
@RunWith(RobolectricTestRunner.class)
public class NewFoodsActivityTest {

    private NewFoodsActivity activity;

    @Test
    public void addAllergyEditDeleteFoods() throws Exception {
        MainActivity main = TestSupport.launchWithBaby("Anna");
        activity = TestSupport.openFromMenu(main, R.id.action_new_foods, NewFoodsActivity.class).get();
        assertEquals("Anna", activity.getSupportActionBar().getSubtitle());
        // This is computed before any save, so the date checks need the cards to use this same
        // short localized form; a run that passes midnight after this line would not match.
        String today = LocalDate.now().format(DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT));

        // an empty name is refused
        AlertDialog d = openNew();
        // With the name left empty, the positive button keeps the dialog open and puts
        // required_field on the name field.
        click(d.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(d.isShowing());
        assertEquals(activity.getString(R.string.required_field),
                ((TextView) d.findViewById(R.id.auto_complete_food_name)).getError().toString());
        d.cancel();
        assertNull(card("Carrot"));

        // two foods, the second with an allergy
        d = openNew();
        ((TextView) d.findViewById(R.id.auto_complete_food_name)).setText("Carrot");
        click(d.getButton(AlertDialog.BUTTON_POSITIVE));
        d = openNew();
        ((TextView) d.findViewById(R.id.auto_complete_food_name)).setText("Egg");
        ((CheckBox) d.findViewById(R.id.allergy_cb)).setChecked(true);
        click(d.getButton(AlertDialog.BUTTON_POSITIVE));
        // Both product_date and allergy_date read as today, because the food and its allergy are
        // recorded on the day they are saved.
        assertEquals(today, text(card("Carrot"), R.id.product_date));
        assertFalse(((CheckBox) card("Carrot").findViewById(R.id.allergy_check_box)).isChecked());
        assertTrue(((CheckBox) card("Egg").findViewById(R.id.allergy_check_box)).isChecked());
        assertEquals(today, text(card("Egg"), R.id.allergy_date));

        // the list's checkbox sets the allergy with the date and time, and clears it
        click(card("Carrot").findViewById(R.id.allergy_check_box));
        assertTrue(((CheckBox) card("Carrot").findViewById(R.id.allergy_check_box)).isChecked());
        assertEquals(today, text(card("Carrot"), R.id.allergy_date));
        // The time is only checked for being non-empty, because its value depends on the clock.
        assertFalse(text(card("Carrot"), R.id.allergy_time).isEmpty());
        click(card("Carrot"));
        assertTrue(((CheckBox) dialog().findViewById(R.id.allergy_cb)).isChecked());
        dialog().cancel();
        click(card("Carrot").findViewById(R.id.allergy_check_box));
        assertFalse(((CheckBox) card("Carrot").findViewById(R.id.allergy_check_box)).isChecked());
        // Clearing the allergy from the list also empties its date.
        assertEquals("", text(card("Carrot"), R.id.allergy_date));

        // a name is edited, and the other food deleted
        click(card("Carrot"));
        d = dialog();
        // The allergy cleared from the list shows as unchecked in the dialog as well.
        assertFalse(((CheckBox) d.findViewById(R.id.allergy_cb)).isChecked());
        ((TextView) d.findViewById(R.id.auto_complete_food_name)).setText("Sweet carrot");
        click(d.getButton(AlertDialog.BUTTON_POSITIVE));
        // card() matches the whole name, so "Sweet carrot" is not found as "Carrot".
        assertNull(card("Carrot"));
        click(card("Egg"));
        // The neutral button asks for deletion, and the newest dialog, the confirmation, is then
        // accepted.
        click(dialog().getButton(AlertDialog.BUTTON_NEUTRAL));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertNull(card("Egg"));
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.new_foods_rv)).getChildCount());
        // The remaining food is read by position, because it is the only child.
        assertEquals("Sweet carrot", text(((RecyclerView) activity.findViewById(R.id.new_foods_rv)).getChildAt(0),
                R.id.product_name));
    }

    // recreated (as on a rotation) with the dialog open, the screen drops the dialog, which lost its food
    @Test
    public void recreatedScreenDropsTheDialog() throws Exception {
        MainActivity main = TestSupport.launchWithBaby("Anna");
        ActivityController<NewFoodsActivity> controller = TestSupport.openFromMenu(main, R.id.action_new_foods,
                NewFoodsActivity.class);
        activity = controller.get();
        // The dialog opened here has no saved food when recreate builds a new activity, which is
        // then taken from the controller.
        openNew();
        activity = controller.recreate().get();
        TestSupport.settle();
        // No fragment under the tag means that the new screen did not bring the dialog back.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("EditFoodDialogFragment"));
    }

    private AlertDialog openNew() {
        click(activity.findViewById(R.id.new_foods_fab));
        return dialog();
    }

    private AlertDialog dialog() {
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("EditFoodDialogFragment")).getDialog();
    }

    // the list's card showing this food name, or null
    private View card(String name) {
        // Walks only the laid-out children and returns the first one whose name equals the given
        // name exactly, or null when none does.
        RecyclerView rv = activity.findViewById(R.id.new_foods_rv);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (name.equals(text(rv.getChildAt(i), R.id.product_name))) {
                return rv.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * A card without a view of this id gives a NullPointerException here.
     */
    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private void click(View view) {
        // Settling after the click lets the dialog show, or the list refresh, before the caller
        // looks.
        view.performClick();
        TestSupport.settle();
    }
}
