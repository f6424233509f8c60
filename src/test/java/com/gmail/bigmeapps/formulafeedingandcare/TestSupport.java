package com.gmail.bigmeapps.formulafeedingandcare;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.gmail.bigmeapps.formulafeedingandcare.data.PersistentStorage;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app as Android does (AppClass, then MainActivity from the manifest) on a fresh data
 * folder, and runs the app's AsyncTasks to their end.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * The app's singletons and static caches live as long as the class loader, which Robolectric
     * shares between tests: they are cleared so that each test starts like a new process.
     */
    public static void reset() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Class<?> dbHelper = Class.forName("com.gmail.bigmeapps.formulafeedingandcare.data.RecDbHelper");
        Field instance = dbHelper.getDeclaredField("mInstance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            ((SQLiteOpenHelper) instance.get(null)).close();
        }
        for (Class<?> c : new Class<?>[] {PersistentStorage.class, dbHelper, MainActivity.class}) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) && !Modifier.isFinal(m)) {
                    f.setAccessible(true);
                    Class<?> t = f.getType();
                    f.set(null, t == boolean.class ? (Object) false : t == int.class ? (Object) 0
                            : t == double.class ? (Object) 0d : null);
                }
            }
        }
    }

    /** Runs what is queued on the main thread, and the database tasks that it starts. */
    public static void settle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static ActivityController<MainActivity> launch() throws Exception {
        reset();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return controller;
    }

    /** Starts the app and adds a baby as the add-baby dialog of the first start does. */
    public static MainActivity launchWithBaby(String name) throws Exception {
        MainActivity activity = launch().get();
        addBaby(activity, name, "2026-01-02");
        return activity;
    }

    public static void addBaby(MainActivity activity, String name, String dateOfBirth) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("AddNewBabyDialogFragment");
        activity.onDialogPositiveClick(name, dateOfBirth);
        if (dialog != null) {
            dialog.dismiss();
        }
        settle();
    }

    /** Picks a main menu item as a user does and starts the screen it asks for. */
    public static <T extends Activity> ActivityController<T> openFromMenu(MainActivity activity, int itemId,
                                                                          Class<T> screen) {
        shadowOf(activity).clickMenuItem(itemId);
        ActivityController<T> controller = Robolectric.buildActivity(screen,
                shadowOf(activity).getNextStartedActivity()).setup();
        settle();
        return controller;
    }

    /** The AlertDialog of the dialog fragment shown with this tag. */
    public static AlertDialog dialog(FragmentActivity activity, String tag) {
        settle();
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** A second connection to the app's records.db, for a test to fill or read; the caller closes it. */
    public static SQLiteDatabase database() {
        return RuntimeEnvironment.getApplication().openOrCreateDatabase("records.db", Context.MODE_PRIVATE, null);
    }

    /** Taps a view and lets what it starts finish. */
    public static void click(View view) {
        view.performClick();
        settle();
    }

    /** The AlertDialog of the dialog fragment that a fragment shows with this tag. */
    public static AlertDialog dialog(androidx.fragment.app.Fragment parent, String tag) {
        settle();
        return (AlertDialog) ((DialogFragment) parent.getChildFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** A date and time as the app shows them (short date, 12- or 24-hour time as the device). */
    public static String shown(String isoDate, String isoTime) {
        return org.threeten.bp.LocalDate.parse(isoDate).format(org.threeten.bp.format.DateTimeFormatter
                .ofLocalizedDate(org.threeten.bp.format.FormatStyle.SHORT)) + " " + shownTime(isoTime);
    }

    public static String shownTime(String isoTime) {
        return org.threeten.bp.LocalTime.parse(isoTime).format(com.gmail.bigmeapps.formulafeedingandcare.utils.AppUtils
                .getTimeFormatter(android.text.format.DateFormat.is24HourFormat(RuntimeEnvironment.getApplication())));
    }

    /** Types an ISO date and time into a dialog's date and time fields, in the formats they show. */
    public static void setDateTime(android.app.Dialog dialog, int dateId, int timeId, String isoDate, String isoTime) {
        String[] shown = shown(isoDate, isoTime).split(" ", 2);
        ((android.widget.TextView) dialog.findViewById(dateId)).setText(shown[0]);
        ((android.widget.TextView) dialog.findViewById(timeId)).setText(shown[1]);
    }

    /** Taps a date or time field (or button), sets the picker it opens to an ISO date or time, and confirms. */
    public static void pick(View field, String iso) {
        click(field);
        android.app.AlertDialog picker = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (picker instanceof android.app.DatePickerDialog) {
            org.threeten.bp.LocalDate d = org.threeten.bp.LocalDate.parse(iso);
            ((android.app.DatePickerDialog) picker).updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        } else {
            org.threeten.bp.LocalTime t = org.threeten.bp.LocalTime.parse(iso);
            ((android.app.TimePickerDialog) picker).updateTime(t.getHour(), t.getMinute());
        }
        click(picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
    }

    /** Saves an entry of the current baby through the app's DBOperations, reporting to the home screen. */
    public static void addRecord(MainActivity activity, String date, String time, int title, double quantity,
                                 String endDate, String endTime, String note) {
        com.gmail.bigmeapps.formulafeedingandcare.data.Record record = new com.gmail.bigmeapps.formulafeedingandcare
                .data.Record(MainActivity.current_baby_id, date, time, title, quantity);
        record.setEndDate(endDate);
        record.setEndTime(endTime);
        record.setNote(note);
        new com.gmail.bigmeapps.formulafeedingandcare.data.DBOperations(activity, (MainFragment) activity
                .getSupportFragmentManager().findFragmentByTag("MainFragment")).addRecord(record);
        settle();
    }

    /** Opens "all records" in the bottom navigation and returns the list fragment. */
    public static RecordsTabTwoFragment openRecords(MainActivity activity) {
        click(activity.findViewById(R.id.all_records));
        return (RecordsTabTwoFragment) activity.getSupportFragmentManager().findFragmentByTag("RecordsTabTwoFragment");
    }

    /** The records list's rows as shown: title|duration or quantity|note|date time (hidden parts left out). */
    public static java.util.List<String> rows(RecordsTabTwoFragment list) {
        androidx.recyclerview.widget.RecyclerView rv = list.getView().findViewById(R.id.recyclerView);
        java.util.List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            StringBuilder text = new StringBuilder();
            for (int id : new int[] {R.id.rec_title, R.id.durTv, R.id.rec_note, R.id.rec_date, R.id.rec_time}) {
                android.widget.TextView tv = row.findViewById(id);
                if (tv.getVisibility() == View.VISIBLE) {
                    text.append(text.length() == 0 ? "" : id == R.id.rec_time ? " " : "|").append(tv.getText());
                }
            }
            rows.add(text.toString());
        }
        return rows;
    }

    /** The list's row at a position, bound as the list binds it (laid out or not). */
    @SuppressWarnings("unchecked")
    public static View row(RecordsTabTwoFragment list, int position) {
        androidx.recyclerview.widget.RecyclerView rv = list.getView().findViewById(R.id.recyclerView);
        androidx.recyclerview.widget.RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            holder = rv.getAdapter().createViewHolder(rv, 0);
            ((androidx.recyclerview.widget.RecyclerView.Adapter) rv.getAdapter()).bindViewHolder(holder, position);
        }
        return holder.itemView;
    }

    /** The rows a query gives on the app's records.db, each as its columns joined by "|". */
    public static java.util.List<String> query(String sql) {
        java.util.List<String> rows = new java.util.ArrayList<>();
        try (SQLiteDatabase db = database(); android.database.Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    row.append(i > 0 ? "|" : "").append(c.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }
}
