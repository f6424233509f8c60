/*
 * Opens AccountSettingsActivity from the main menu for a baby named Ann and drives its cards and
 * dialogs, checking both the views and the stored values in PersistentStorage or in the database
 * through query. The tests cover the name and date of birth (with back leading to a main screen
 * that reads them), the theme, night and bottle settings, dialogs that still save after the
 * activity is recreated, and deleting a baby together with every entry tied to its id. Each
 * recreation replaces the activity, so the tests reassign the settings field that the helpers
 * read.
 */
package com.gmail.bigmeapps.formulafeedingandcare;

import static com.gmail.bigmeapps.formulafeedingandcare.TestSupport.click;
import static com.gmail.bigmeapps.formulafeedingandcare.TestSupport.pick;
import static com.gmail.bigmeapps.formulafeedingandcare.TestSupport.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.gmail.bigmeapps.formulafeedingandcare.data.PersistentStorage;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

/** The settings screen, opened from the main menu for a baby added through the app. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * open(), pickTheme and every recreate reassign this field. The text and dialogOf helpers look
     * views up on it, so a stale value would read the old activity.
     */
    private AccountSettingsActivity settings;

    @Test
    public void nameAndDateOfBirthAreSavedAndBackShowsThem() throws Exception {
        open();
        // an empty name is refused
        AlertDialog name = dialogOf(R.id.settings_name_card, "EditNameDialogFragment");
        ((TextView) name.findViewById(R.id.edit_name_et)).setText("");
        // An empty name keeps the dialog open with the required-field error on its input layout,
        // and the shown name stays Ann.
        click(name.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(settings.getString(R.string.required_field),
                ((TextInputLayout) name.findViewById(R.id.edit_name_text_input)).getError());
        assertEquals("Ann", text(R.id.settings_name_tv));

        name = dialogOf(R.id.settings_name_card, "EditNameDialogFragment");
        ((TextView) name.findViewById(R.id.edit_name_et)).setText("Bea");
        click(name.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Bea", text(R.id.settings_name_tv));

        // The screen shows the date in the short localized format, while the query at the end of
        // this test finds it stored as 2025-06-01.
        pick(settings.findViewById(R.id.settings_date_card), "2025-06-01");
        assertEquals(LocalDate.of(2025, 6, 1).format(DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT)),
                text(R.id.settings_date_tv));

        // back starts the main screen again, which reads the baby from the database
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        // The intent started on back is used to build a new MainActivity, so the test sees what
        // that screen reads from the database.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        TestSupport.settle();
        assertEquals("Bea", ((Spinner) main.findViewById(R.id.spinner_baby_nav)).getSelectedItem());
        // The query returns one row, with its columns joined by "|".
        assertEquals(Arrays.asList("Bea|2025-06-01"), query("SELECT baby_id, date_of_birth FROM babies"));
    }

    @Test
    public void themeNightTimeAndBottleSettings() throws Exception {
        ActivityController<AccountSettingsActivity> controller = open();
        PersistentStorage storage = PersistentStorage.getInstance(settings);
        // a free theme is stored for the baby and the screen is recreated with it
        pickTheme(1);
        // Picking a free theme recreates the activity, so controller.get() is a new instance, and
        // settings has to follow it.
        assertNotSame(settings, controller.get());
        settings = controller.get();
        assertEquals(settings.getString(R.string.purple_teal), text(R.id.settings_theme_title_tv));
        // The position picked is what the babies table stores in theme_id.
        assertEquals(Arrays.asList("1"), query("SELECT theme_id FROM babies"));

        // the free list's last entry opens the pro dialog and keeps the theme
        pickTheme(settings.getResources().getStringArray(R.array.themes).length - 1);
        assertNotNull(settings.getSupportFragmentManager().findFragmentByTag("ProVersionDialogFragment"));
        assertEquals(1, storage.getIntProperty(MainActivity.CURRENT_THEME_NUM));

        // night 22:00 to 07:30; the day is its complement
        AlertDialog night = dialogOf(R.id.settings_day_night_card, "ChangeDayNightDialogFragment");
        pick(night.findViewById(R.id.night_from_time), "22:00");
        pick(night.findViewById(R.id.night_to_time), "07:30");
        click(night.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("22:00", storage.getStringProperty(MainActivity.NIGHT_TIME_START));
        assertEquals("07:30", storage.getStringProperty(MainActivity.NIGHT_TIME_END));
        // The day starts one nanosecond after night ends and ends one nanosecond before night
        // starts: 07:30 plus 1 ns is 07:30:00.000000001, and 22:00 minus 1 ns is
        // 21:59:59.999999999.
        assertEquals("07:30:00.000000001", storage.getStringProperty(MainActivity.DAY_TIME_START));
        // The day's end is checked on the static field of MainActivity, not on a stored property.
        assertEquals("21:59:59.999999999", MainActivity.dayTimeEnd);

        // bottles: ounces, and no quantity asked (which hides the unit choice)
        AlertDialog bottle = dialogOf(R.id.settings_bottle_card, "BottleSettingsDialogFragment");
        // Millilitres are selected before any change.
        assertTrue(((RadioButton) bottle.findViewById(R.id.ml_rb)).isChecked());
        click(bottle.findViewById(R.id.oz_rb));
        // The quantity box starts checked, so this click turns ADD_BOTTLE_QUANTITY off, and that
        // also hides the unit group.
        click(bottle.findViewById(R.id.add_bottle_quantity_cb));
        assertEquals(View.GONE, bottle.findViewById(R.id.ml_oz_rg).getVisibility());
        click(bottle.getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(storage.getBooleanProperty(PersistentStorage.ADD_BOTTLE_QUANTITY));
        // The oz choice is still saved even though its radio group is hidden.
        assertEquals(AccountSettingsActivity.FL_OZ, storage.getIntProperty(PersistentStorage.BOTTLE_UNITS));
    }

    // recreated (as on a rotation) with a dialog open, the dialog saves to the new screen
    @Test
    public void dialogsSaveAfterRecreation() throws Exception {
        ActivityController<AccountSettingsActivity> controller = open();
        PersistentStorage storage = PersistentStorage.getInstance(settings);
        click(settings.findViewById(R.id.settings_name_card));
        // The activity is recreated while the name dialog is open. The dialog is found again under
        // the new activity, and saving it updates the new screen.
        settings = controller.recreate().get();
        AlertDialog name = TestSupport.dialog(settings, "EditNameDialogFragment");
        ((TextView) name.findViewById(R.id.edit_name_et)).setText("Bea");
        click(name.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Bea", text(R.id.settings_name_tv));

        click(dialogOf(R.id.settings_bottle_card, "BottleSettingsDialogFragment").findViewById(R.id.oz_rb));
        settings = controller.recreate().get();
        // The oz choice made before recreation carries into the restored dialog and is saved from
        // there.
        click(TestSupport.dialog(settings, "BottleSettingsDialogFragment").getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(AccountSettingsActivity.FL_OZ, storage.getIntProperty(PersistentStorage.BOTTLE_UNITS));

        click(settings.findViewById(R.id.settings_day_night_card));
        settings = controller.recreate().get();
        AlertDialog night = TestSupport.dialog(settings, "ChangeDayNightDialogFragment");
        pick(night.findViewById(R.id.night_from_time), "22:00");
        click(night.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("22:00", storage.getStringProperty(MainActivity.NIGHT_TIME_START));
    }

    @Test
    public void deleteBabyWithAllItsEntries() throws Exception {
        open();
        // current_baby_id is static on MainActivity and holds the id of the baby the settings were
        // opened for.
        int id = MainActivity.current_baby_id;
        SQLiteDatabase db = TestSupport.database();
        // an entry of each kind for this baby, and for another baby id whose entries must stay
        for (Object babyId : new Object[] {id, id + 1}) {
            Object[] args = {babyId};
            db.execSQL("INSERT INTO records (baby_id, date, time, title) VALUES (?, '2026-01-03', '10:00', 2)", args);
            db.execSQL("INSERT INTO medicines_and_health (baby_id, date, time) VALUES (?, '2026-01-03', '10:00')", args);
            db.execSQL("INSERT INTO new_foods (baby_id, product_name, date_of_introduction, time_of_introduction,"
                    + " allergy_state) VALUES (?, 'Apple', '2026-01-03', '10:00', 0)", args);
        }

        click(settings.findViewById(R.id.settings_delete_account_card));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        db.close();
        assertEquals(Arrays.asList(), query("SELECT * FROM babies"));
        for (String table : new String[] {"records", "medicines_and_health", "new_foods"}) {
            // Each of the three tables keeps only the row of the other baby id.
            assertEquals(table, Arrays.asList(String.valueOf(id + 1)), query("SELECT baby_id FROM " + table));
        }

        // the main screen starts again with no baby and asks for one
        assertTrue(settings.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        TestSupport.settle();
        // With no baby left, the new main screen shows the add-baby dialog.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("AddNewBabyDialogFragment"));
    }

    private ActivityController<AccountSettingsActivity> open() throws Exception {
        MainActivity main = TestSupport.launchWithBaby("Ann");
        ActivityController<AccountSettingsActivity> controller = TestSupport.openFromMenu(main,
                R.id.action_settings, AccountSettingsActivity.class);
        settings = controller.get();
        return controller;
    }

    private AlertDialog dialogOf(int cardId, String tag) {
        click(settings.findViewById(cardId));
        return TestSupport.dialog(settings, tag);
    }

    // checks the theme at this position in the theme dialog and confirms it
    private void pickTheme(int position) {
        click(settings.findViewById(R.id.settings_theme_card));
        AlertDialog themes = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = themes.getListView();
        // performItemClick needs the row view. getView with a null convertView builds one from the
        // adapter, and the position also serves as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        click(themes.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private String text(int id) {
        // The view is read from settings, so it reflects the current activity only after settings
        // has been reassigned following a recreate.
        return ((TextView) settings.findViewById(id)).getText().toString();
    }
}
