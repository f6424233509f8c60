/*
 * Drives the home fragment of MainActivity by clicking its buttons and cards and reading the texts
 * on the cards. Dialogs are reached through the tags of the fragments that MainFragment holds as
 * children. Dates and times typed into dialogs use the same short localized date formatter and the
 * app's time formatter as the expected strings, so the comparisons hold in any locale and with
 * either a 12-hour or a 24-hour clock. Every click goes through the click helper, which runs
 * TestSupport.settle before anything is read.
 */
package com.gmail.bigmeapps.formulafeedingandcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.gmail.bigmeapps.formulafeedingandcare.data.PersistentStorage;
import com.gmail.bigmeapps.formulafeedingandcare.utils.AppUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import java.util.Arrays;
import java.util.TimeZone;

import org.robolectric.android.controller.ActivityController;
import org.threeten.bp.DateTimeUtils;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

/**
 * Home screen: quick entries on the three cards, the sleep timer, editing a card's
 * entry, deleting the newest one and restoring it from the snackbar.
 */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

    private MainActivity activity;
    private final DateTimeFormatter dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT);
    /**
     * Stays null until the first test sets it from the activity's 12/24-hour setting. Only that
     * test's helpers, setDateTime and dateTime, read it.
     */
    private DateTimeFormatter timeFormatter;

    @Test
    public void cardsQuickEntriesSleepEditDeleteAndUndo() throws Exception {
        activity = TestSupport.launchWithBaby("Anna");
        timeFormatter = AppUtils.getTimeFormatter(DateFormat.is24HourFormat(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.screen_wait).getVisibility());
        assertEquals("No entries yet", text(R.id.feeding_title_tv));
        // A single "now" is taken before any entries are added, so the entries set two hours and
        // one hour back are measured from the same moment.
        LocalDateTime now = LocalDateTime.now();

        // bottle with the quantity setting on (the first start's default): the add dialog
        click(activity.findViewById(R.id.bottle_button));
        // With the quantity setting on, the bottle button opens AddNewRecordDialogFragment under
        // MainFragment instead of saving at once.
        AlertDialog add = dialog(child("AddNewRecordDialogFragment"));
        setDateTime(add, now.minusHours(2));
        ((TextView) add.findViewById(R.id.quantity_et)).setText("120");
        click(add.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("Bottle", text(R.id.feeding_title_tv));
        assertEquals("120 ml", text(R.id.feeding_quantity_tv));

        // setting off: saved at once, with no quantity
        PersistentStorage.getInstance(activity).addBooleanProperty(PersistentStorage.ADD_BOTTLE_QUANTITY, false);
        click(activity.findViewById(R.id.bottle_button));
        // No add dialog is created this time. The new bottle becomes the card's newest entry and
        // has no quantity, so the quantity line is GONE.
        assertNull(child("AddNewRecordDialogFragment"));
        assertEquals(View.GONE, activity.findViewById(R.id.feeding_quantity_tv).getVisibility());

        // tapping the card edits its newest entry
        edit(R.id.feeding_card, now.minusHours(1), "edited");
        assertEquals("edited", text(R.id.feeding_note_tv));
        // Only the start of the text is compared, because the time text goes on after the date and
        // time.
        assertTrue(text(R.id.feeding_time_tv).startsWith(dateTime(now.minusHours(1))));

        click(activity.findViewById(R.id.solids_button));
        assertEquals("Solids", text(R.id.feeding_title_tv));

        // deleting the newest entry shows the one before; undo restores it
        click(activity.findViewById(R.id.feeding_card));
        // The neutral button is delete. It opens a confirmation dialog, which becomes the latest
        // dialog, and the next line confirms it with that dialog's positive button.
        click(dialog(child("EditRecordDialogFragment")).getButton(AlertDialog.BUTTON_NEUTRAL));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        // With Solids deleted, the card falls back to the bottle edited above, and its note comes
        // with it.
        assertEquals("Bottle", text(R.id.feeding_title_tv));
        assertEquals("edited", text(R.id.feeding_note_tv));
        assertEquals("Entry deleted", text(R.id.snackbar_text));
        // The snackbar action is the undo, and it brings Solids back as the newest entry.
        click(activity.findViewById(R.id.snackbar_action));
        assertEquals("Solids", text(R.id.feeding_title_tv));

        click(activity.findViewById(R.id.wet_button));
        assertEquals("Wet diaper", text(R.id.diapers_title_tv));
        // The wet entry is moved one minute back, so the dirty entry added next is the newest.
        // Both are today, which gives a count of 2.
        edit(R.id.diapers_card, LocalDateTime.now().minusMinutes(1), "");
        click(activity.findViewById(R.id.dirty_button));
        assertEquals("Dirty diaper", text(R.id.diapers_title_tv));
        assertEquals("Today: 2", text(R.id.diapers_count_tv));

        // a sleep starts, its start is edited in the timer dialog, and it stops with an end
        click(activity.findViewById(R.id.sleep_button));
        assertEquals("Sleeping now", text(R.id.sleep_title_tv));
        assertEquals("Woke up", text(R.id.sleep_button));
        click(activity.findViewById(R.id.sleep_card));
        AlertDialog timer = dialog(child("SleepTimerDialogFragment"));
        // The start is set 30 minutes back, and the sleep time text must then end in ", 30 m".
        LocalDateTime start = LocalDateTime.now().minusMinutes(30);
        ((TextView) timer.findViewById(R.id.sleep_timer_date_et)).setText(start.toLocalDate().format(dateFormatter));
        ((TextView) timer.findViewById(R.id.sleep_timer_time_et)).setText(start.toLocalTime().format(timeFormatter));
        click(timer.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("Since " + dateTime(start) + ", 30 m", text(R.id.sleep_time_tv));
        click(activity.findViewById(R.id.sleep_button));
        assertEquals("Sleeping", text(R.id.sleep_title_tv));
        // The wake time is now. Only the prefix is compared, because the text continues after it.
        assertTrue(text(R.id.sleep_time_tv).startsWith("Woke up " + dateTime(LocalDateTime.now())));
        assertEquals("Fell asleep", text(R.id.sleep_button));
    }

    // the cards are shown afresh on return: an hour away (here the clock's zone moves an hour on,
    // which ages an entry as an hour going by does)
    @Test
    public void agoTimesAreCurrentOnReturn() throws Exception {
        // The test uses launch plus addBaby instead of launchWithBaby so it keeps the controller
        // it needs for pause, stop, restart and resume.
        ActivityController<MainActivity> controller = TestSupport.launch();
        activity = controller.get();
        TestSupport.addBaby(activity, "Anna", "2026-01-02");
        click(activity.findViewById(R.id.wet_button));
        assertTrue(text(R.id.diapers_time_tv).endsWith(", 0 m ago"));
        controller.pause().stop();
        TimeZone zone = TimeZone.getDefault();
        try {
            // Moving the default zone one hour east makes LocalDateTime.now() read one hour later,
            // while the stored local time does not change. For example, an entry saved at 10:00 in
            // UTC+1 reads as 1 h old once now is taken in UTC+2.
            TimeZone.setDefault(DateTimeUtils.toTimeZone(ZoneOffset.ofTotalSeconds(
                    ZonedDateTime.now().getOffset().getTotalSeconds() + 3600)));
            controller.restart().resume();
            TestSupport.settle();
            // This passes only if the card's text is recomputed on restart and resume. A stale
            // text would still end in ", 0 m ago".
            assertTrue(text(R.id.diapers_time_tv).contains(", 1 h "));
        } finally {
            // The zone is restored in finally, so a failed assertion does not leave the shifted
            // zone in place for later tests.
            TimeZone.setDefault(zone);
        }
    }

    // recreated (as on a rotation) with a dialog open or on another tab, the screen comes back on
    // home with the tab bar on home, and drops the dialogs that lost their entry and listener
    @Test
    public void recreatedScreenComesBackOnHome() throws Exception {
        ActivityController<MainActivity> controller = TestSupport.launch();
        activity = controller.get();
        TestSupport.addBaby(activity, "Anna", "2026-01-02");
        click(activity.findViewById(R.id.wet_button));
        click(activity.findViewById(R.id.sleep_button));
        // Each id leaves the screen in a different state before the recreate: a card's dialog,
        // whatever the fab opens, or another tab. On all_records the filter dialog is opened as
        // well.
        for (int id : new int[] {R.id.diapers_card, R.id.sleep_card, R.id.fab, R.id.all_records, R.id.statistics}) {
            click(activity.findViewById(id));
            if (id == R.id.all_records) {
                click(activity.findViewById(R.id.show_filter_dialog_button));
            }
            controller.recreate();
            TestSupport.settle();
            // After recreate, controller.get() returns the new activity, so the field is
            // reassigned before any view is looked up.
            activity = controller.get();
            assertEquals(R.id.home, ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getSelectedItemId());
            Fragment main = activity.getSupportFragmentManager().findFragmentByTag("MainFragment");
            // The activity's fragment manager may hold only MainFragment, and MainFragment's
            // children must be empty, so neither a tab fragment nor a dialog survives the
            // recreation.
            assertEquals(Arrays.asList(main), activity.getSupportFragmentManager().getFragments());
            assertTrue(main.getChildFragmentManager().getFragments().isEmpty());
        }
    }

    // open the card's newest entry, set its date, time and note, and save
    private void edit(int cardId, LocalDateTime dateTime, String note) {
        click(activity.findViewById(cardId));
        AlertDialog edit = dialog(child("EditRecordDialogFragment"));
        setDateTime(edit, dateTime);
        ((TextView) edit.findViewById(R.id.note_et)).setText(note);
        click(edit.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    private Fragment child(String tag) {
        // The lookup is done in MainFragment's child fragment manager, not the activity's. It
        // returns null when no child has the tag, which is what the quantity-off check relies on.
        Fragment main = activity.getSupportFragmentManager().findFragmentByTag("MainFragment");
        return main.getChildFragmentManager().findFragmentByTag(tag);
    }

    private AlertDialog dialog(Fragment fragment) {
        // The fragment must be a DialogFragment whose dialog is an AlertDialog, or the cast
        // throws. A null fragment throws a NullPointerException.
        return (AlertDialog) ((DialogFragment) fragment).getDialog();
    }

    private void setDateTime(AlertDialog dialog, LocalDateTime dateTime) {
        ((TextView) dialog.findViewById(R.id.date)).setText(dateTime.toLocalDate().format(dateFormatter));
        ((TextView) dialog.findViewById(R.id.time)).setText(dateTime.toLocalTime().format(timeFormatter));
    }

    private String dateTime(LocalDateTime dateTime) {
        // The date and time are formatted exactly as setDateTime types them and joined by one
        // space, which is the form the cards' time texts begin with.
        return dateTime.toLocalDate().format(dateFormatter) + " " + dateTime.toLocalTime().format(timeFormatter);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(View view) {
        // Every action is followed by TestSupport.settle, so the assertion that comes next reads
        // the screen after the click has been handled.
        view.performClick();
        TestSupport.settle();
    }

}
