/*
 * Shows the settings screen for the currently selected baby record. It reads that record from the
 * static current_baby_* fields on MainActivity and keeps preferences in PersistentStorage. Name,
 * birth date and theme changes go through DBOperations.updateBaby, and its onBabyUpdated callback
 * refreshes the labels. The theme is applied in onCreate before the layout is inflated, so a new
 * theme only shows after recreate(). Non-pro users get a BillingManager, and a matching purchase
 * marks is_pro and returns to MainActivity. Backup and restore copy the records.db file to or from
 * the public Downloads folder on AsyncTasks, once storage permission is granted directly or
 * through onRequestPermissionsResult.
 */
package com.gmail.bigmeapps.formulafeedingandcare;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.Purchase;
import com.gmail.bigmeapps.formulafeedingandcare.billing.BillingManager;
import com.gmail.bigmeapps.formulafeedingandcare.billing.BillingProvider;
import com.gmail.bigmeapps.formulafeedingandcare.data.Baby;
import com.gmail.bigmeapps.formulafeedingandcare.data.DBOperations;
import com.gmail.bigmeapps.formulafeedingandcare.data.PersistentStorage;
import com.gmail.bigmeapps.formulafeedingandcare.data.RecContract.Themes;
import com.gmail.bigmeapps.formulafeedingandcare.utils.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

/**
 * Passes itself as the listener to every card, to each dialog fragment it opens, to DBOperations
 * and to BillingManager, so all results come back through the callback methods below.
 */
public class AccountSettingsActivity extends AppCompatActivity implements View.OnClickListener,
        EditNameDialogFragment.EditNameDialogListener, DBOperations.AccountSettingsAsyncResponse,
        ChangeDayNightDialogFragment.ChangeDayNightDialogListener,
        BillingProvider, BillingManager.BillingUpdatesListener, ProVersionDialogFragment.ProVersionDialogListener,
        BottleSettingsDialogFragment.BottleSettingsDialogListener {
    /**
     * Theme index read once in onCreate. It is also the preselected row of the theme dialog; after
     * a new choice it is not updated here, because recreate() reads it again from storage.
     */
    private int currentThemeNum;
    private PersistentStorage storage;
    private TextView nameTv;
    private DateTimeFormatter dateFormatter;
    private DateTimeFormatter timeFormatter;
    /**
     * Taken from the system clock setting in onCreate; it picks the time formatter that the
     * day/night dialog uses and that goes into backup file names.
     */
    private boolean is24hour;
    private TextView dateTv;
    private DBOperations dbOperations;
    /**
     * Read once in onCreate; it decides which theme list is shown and whether a BillingManager is
     * created eagerly.
     */
    private boolean isPro;
    /**
     * Null for pro users until getBillingManager creates it on demand; released in onDestroy when
     * set.
     */
    private BillingManager mBillingManager;
    /**
     * Unit codes stored under "bottle_units"; ML is the fallback when the stored value is -1.
     */
    public static final int ML = 0, FL_OZ = 1;
    /**
     * The request code tells onRequestPermissionsResult whether export or import should resume
     * after the permission prompt.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXT_STORAGE_DB_EXPORT = 6;
    private static final int MY_PERMISSIONS_REQUEST_READ_EXT_STORAGE_DB_IMPORT = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Storage must be read and setTheme called before super.onCreate and setContentView,
        // otherwise the views would inflate with the default theme.
        storage = PersistentStorage.getInstance(this);
        currentThemeNum = storage.getIntProperty("current_theme_num");
        setCustomTheme(currentThemeNum);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_settings);
        getSupportActionBar().setSubtitle(MainActivity.current_baby_name);
        is24hour = DateFormat.is24HourFormat(getApplicationContext());
        dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT);
        timeFormatter = AppUtils.getTimeFormatter(is24hour);
        dbOperations = new DBOperations(getApplicationContext(), this);
        CardView nameCardView = findViewById(R.id.settings_name_card);
        nameTv = findViewById(R.id.settings_name_tv);
        nameTv.setText(MainActivity.current_baby_name);
        nameCardView.setOnClickListener(this);
        CardView dateCardView = findViewById(R.id.settings_date_card);
        dateTv = findViewById(R.id.settings_date_tv);
        // If current_baby_date is null or not in ISO yyyy-MM-dd form, parse throws and the label
        // is left empty instead of crashing the screen.
        try {
            LocalDate dob = LocalDate.parse(MainActivity.current_baby_date);
            String dateFormatted = dob.format(dateFormatter);
            dateTv.setText(dateFormatted);
        }
        catch (Exception e) {
            dateTv.setText("");
        }

        dateCardView.setOnClickListener(this);
        CardView themeCardView = findViewById(R.id.settings_theme_card);
        TextView themeTv = findViewById(R.id.settings_theme_title_tv);
        themeTv.setText(getThemeName(currentThemeNum));
        themeCardView.setOnClickListener(this);
        CardView daynightCardView = findViewById(R.id.settings_day_night_card);
        daynightCardView.setOnClickListener(this);
        CardView deleteAccountCardView = findViewById(R.id.settings_delete_account_card);
        TextView deleteAccountTv = findViewById(R.id.settings_delete_account_tv);
        deleteAccountTv.setText(MainActivity.current_baby_name);
        deleteAccountCardView.setOnClickListener(this);
        CardView bottleSettingsCardView = findViewById(R.id.settings_bottle_card);
        bottleSettingsCardView.setOnClickListener(this);
        CardView backupCardView = findViewById(R.id.settings_backup_to_drive_card);
        backupCardView.setOnClickListener(this);
        CardView restoreCardView = findViewById(R.id.settings_restore_from_drive_card);
        restoreCardView.setOnClickListener(this);
        // Non-pro users get a billing connection at once so the pro dialog can use it; pro users
        // never open one unless getBillingManager is called.
        isPro = storage.getBooleanProperty("is_pro");
        if (!isPro)
            mBillingManager = new BillingManager(this, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settings_name_card:
                DialogFragment newFragment = EditNameDialogFragment.newInstance(this);
                newFragment.show(getSupportFragmentManager(), "EditNameDialogFragment");
                break;
            case R.id.settings_date_card: {
                // The picker opens on today's date, not on the stored birth date.
                final Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker months are zero-based while LocalDate expects 1 to 12, so a
                        // picked month of 0 becomes January (1).
                        LocalDate date = LocalDate.of(year, month + 1, dayOfMonth);
                        String dateST = date.toString();
                        // toString yields yyyy-MM-dd, the same form onCreate parses; an unchanged
                        // date skips the database write.
                        if (!MainActivity.current_baby_date.equals(dateST)) {
                            Baby baby = new Baby(MainActivity.current_baby_id, MainActivity.current_baby_name,
                                    dateST, storage.getIntProperty("current_theme_num"));
                            // The label and MainActivity.current_baby_date are updated later in
                            // onBabyUpdated, not here.
                            dbOperations.updateBaby(baby);
                        }
                    }
                }, year, month, day);
                // Capping the picker at the current time rules out future birth dates.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
            break;
            case R.id.settings_theme_card:
                showSelectThemeDialog();
                break;
            case R.id.settings_day_night_card:
                DialogFragment dayNightDialogFragment = ChangeDayNightDialogFragment.newInstance(this,
                        timeFormatter, is24hour);
                dayNightDialogFragment.show(getSupportFragmentManager(), "ChangeDayNightDialogFragment");
                break;
            case R.id.settings_delete_account_card:
                showConfirmDeleteAccountDialog();
                break;
            case R.id.settings_bottle_card:
                boolean add_bottle_quantity = storage.getBooleanProperty("add_bottle_quantity");
                int bottle_units = storage.getIntProperty("bottle_units");
                // A stored -1 is treated as unset and shown as millilitres.
                bottle_units = bottle_units == -1 ? ML : bottle_units;
                DialogFragment bottleSettingsDialogFragment = BottleSettingsDialogFragment.newInstance(this, add_bottle_quantity, bottle_units);
                bottleSettingsDialogFragment.show(getSupportFragmentManager(), "BottleSettingsDialogFragment");
                break;
            case R.id.settings_backup_to_drive_card:
                exportDb();
                break;
            case R.id.settings_restore_from_drive_card:
                importDb();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXT_STORAGE_DB_EXPORT:
                // grantResults can be empty when the prompt is interrupted; in that case, or on
                // denial, nothing runs and no message is shown.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    new ExportDBTask().execute();
                break;
            case MY_PERMISSIONS_REQUEST_READ_EXT_STORAGE_DB_IMPORT:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    showPreImportDialog();
                break;
        }
    }

    @Override
    public void onDialogPositiveClick(AppCompatDialogFragment dialog, String new_name) {
        // An unchanged name skips the write; the date and theme are carried over from the current
        // state so only the name changes.
        if (!MainActivity.current_baby_name.equals(new_name)) {
            Baby baby = new Baby(MainActivity.current_baby_id, new_name, MainActivity.current_baby_date,
                    storage.getIntProperty("current_theme_num"));
            dbOperations.updateBaby(baby);
        }
    }

    @Override
    public void onBabyUpdated(Baby baby) {
        // Only fields that differ from the static values are copied back, which keeps
        // MainActivity's shared fields in step with the database row.
        if (!MainActivity.current_baby_name.equals(baby.getName())) {
            MainActivity.current_baby_name = baby.getName();
            nameTv.setText(MainActivity.current_baby_name);
        }
        if (!MainActivity.current_baby_date.equals(baby.getDate_of_birth())) {
            MainActivity.current_baby_date = baby.getDate_of_birth();
            // The date came from toString in the date picker, so it is in the ISO form that parse
            // expects.
            LocalDate dob = LocalDate.parse(MainActivity.current_baby_date);
            String dateFormatted = dob.format(dateFormatter);
            dateTv.setText(dateFormatted);
        }
    }

    @Override
    public void onAccountDeleted() {
        // After deletion there is no current baby, so the position is reset to -1 and the theme to
        // the default before returning to MainActivity with the activities above it cleared.
        storage.addIntProperty("current_baby_position", -1);
        storage.addIntProperty("current_theme_num", Themes.INDIGO_PINK);
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    private void showSelectThemeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.select_theme);
        // In the non-pro list the last entry is not a theme but an entry point to the pro upgrade;
        // the pro list has no such entry.
        if (isPro) {
            builder.setSingleChoiceItems(R.array.themes_pro, currentThemeNum,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //nothing here
                        }
                    });
        } else {
            builder.setSingleChoiceItems(R.array.themes, currentThemeNum,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //nothing here
                        }
                    });
        }
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The list's own click handlers do nothing; the choice is read from the checked
                // row only when OK is pressed.
                int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                // For example, with five entries in R.array.themes, a non-pro choice of position 4
                // opens the pro dialog and saves nothing, while positions 0 to 3 are saved.
                if (!isPro && selectedPosition == getResources().getStringArray(R.array.themes).length - 1) {
                    removeAdsClicked();
                }
                // The choice is written both to storage, which onCreate reads, and to the baby
                // row; recreate() then rebuilds the activity so setCustomTheme applies it.
                if ((!isPro && selectedPosition < getResources().getStringArray(R.array.themes).length - 1) || isPro) {
                    storage.addIntProperty("current_theme_num", selectedPosition);
                    Baby baby = new Baby(MainActivity.current_baby_id, MainActivity.current_baby_name,
                            MainActivity.current_baby_date, selectedPosition);
                    dbOperations.updateBaby(baby);
                    recreate();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * A number with no matching case leaves the activity's default theme in place.
     */
    private void setCustomTheme(int num) {
        switch (num) {
            case Themes.INDIGO_PINK:
                setTheme(R.style.IndigoPink);
                break;
            case Themes.PURPLE_TEAL:
                setTheme(R.style.PurpleTeal);
                break;
            case Themes.DEEP_ORANGE_GREEN:
                setTheme(R.style.DeepOrangeGreen);
                break;
            case Themes.PURPLE_PINK:
                setTheme(R.style.PurplePink);
                break;
            case Themes.PINK_GREEN:
                setTheme(R.style.PinkGreen);
                break;
            case Themes.PURPLE_CYAN:
                setTheme(R.style.PurpleCyan);
                break;
            case Themes.RED_TEAL:
                setTheme(R.style.RedTeal);
                break;
            case Themes.BLUE_YELLOW:
                setTheme(R.style.BlueYellow);
                break;
            case Themes.AMBER_PURPLE:
                setTheme(R.style.AmberPurple);
                break;
            case Themes.TEAL_RED:
                setTheme(R.style.TealRed);
                break;
            case Themes.ORANGE_BLUE:
                setTheme(R.style.OrangeBlue);
                break;
            case Themes.VIOLET_GREEN:
                setTheme(R.style.VioletGreen);
                break;
        }
    }

    /**
     * Returns null for any number outside the listed theme constants.
     */
    private String getThemeName(int num) {
        switch (num) {
            case Themes.INDIGO_PINK:
                return getResources().getString(R.string.indigo_pink);
            case Themes.PURPLE_TEAL:
                return getResources().getString(R.string.purple_teal);
            case Themes.DEEP_ORANGE_GREEN:
                return getResources().getString(R.string.deep_orange_green);
            case Themes.PURPLE_PINK:
                return getResources().getString(R.string.purple_pink);
            case Themes.PINK_GREEN:
                return getResources().getString(R.string.pink_green);
            case Themes.PURPLE_CYAN:
                return getResources().getString(R.string.purple_cyan);
            case Themes.RED_TEAL:
                return getResources().getString(R.string.red_teal);
            case Themes.BLUE_YELLOW:
                return getResources().getString(R.string.blue_yellow);
            case Themes.AMBER_PURPLE:
                return getResources().getString(R.string.amber_purple);
            case Themes.TEAL_RED:
                return getResources().getString(R.string.teal_red);
            case Themes.ORANGE_BLUE:
                return getResources().getString(R.string.orange_blue);
            case Themes.VIOLET_GREEN:
                return getResources().getString(R.string.violet_green);
            default:
                return null;
        }
    }

    private void showConfirmDeleteAccountDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The title is a format string filled with the current baby's name.
        builder.setTitle(getResources().getString(R.string.delete_account_name, MainActivity.current_baby_name));
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletion runs in DBOperations; the follow-up navigation happens in
                // onAccountDeleted.
                dbOperations.deleteAccount(MainActivity.current_baby_id);
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onChangeDayNightDialogPositiveClick(LocalTime nightTimeStartValue,
                                                    LocalTime nightTimeEndValue, LocalTime dayTimeStartValue,
                                                    LocalTime dayTimeEndValue) {
        // Times are kept as LocalTime.toString strings, for example 07:00 becomes "07:00". The
        // static fields serve the running session, and the storage keys keep the values for later
        // launches.
        MainActivity.dayTimeStart = dayTimeStartValue.toString();
        MainActivity.dayTimeEnd = dayTimeEndValue.toString();
        MainActivity.nightTimeStart = nightTimeStartValue.toString();
        MainActivity.nightTimeEnd = nightTimeEndValue.toString();
        storage.addProperty("day_time_start", MainActivity.dayTimeStart);
        storage.addProperty("day_time_end", MainActivity.dayTimeEnd);
        storage.addProperty("night_time_start", MainActivity.nightTimeStart);
        storage.addProperty("night_time_end", MainActivity.nightTimeEnd);
    }

    @Override
    public void onBackPressed() {
        // Back always relaunches MainActivity with the stack above it cleared, so earlier screens
        // are not revisited.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    private void removeAdsClicked() {
        DialogFragment proVersionDialogFragment = ProVersionDialogFragment.newInstance(this);
        proVersionDialogFragment.show(getSupportFragmentManager(), "ProVersionDialogFragment");
    }

    @Override
    public void onPurchaseRestored() {
        // Restarts this screen so the new instance reads is_pro again in onCreate.
        Intent intent = new Intent(this, AccountSettingsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public BillingManager getBillingManager() {
        // Lazily creates the manager for users who skipped eager creation in onCreate.
        if (mBillingManager == null)
            mBillingManager = new BillingManager(this, this);
        return mBillingManager;
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        // Only the first purchase in the list is checked. A "premium_version" SKU sets is_pro and
        // the is_pro_just_updated flag, then returns to MainActivity.
        if (purchases.size() > 0 && purchases.get(0).getSku().equals("premium_version")) {
            storage.addBooleanProperty("is_pro", true);
            storage.addBooleanProperty("is_pro_just_updated", true);
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the billing connection whether it was opened in onCreate or by
        // getBillingManager.
        if (mBillingManager != null) {
            mBillingManager.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBottleSettingsDialogPositiveClick(boolean add_bottle_quantity, int bottle_units) {
        // Values are only persisted here; nothing on this screen displays them.
        storage.addBooleanProperty("add_bottle_quantity", add_bottle_quantity);
        storage.addIntProperty("bottle_units", bottle_units);
    }

    private void exportDb() {
        // Without write permission the request is made, and the export continues from
        // onRequestPermissionsResult once it is granted.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_WRITE_EXT_STORAGE_DB_EXPORT);
        } else {
            new ExportDBTask().execute();
        }
    }

    private void importDb() {
        // Without read permission the request is made, and the pre-import dialog opens from
        // onRequestPermissionsResult once it is granted.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_READ_EXT_STORAGE_DB_IMPORT);
        } else {
            showPreImportDialog();
        }
    }

    /**
     * Copies the database file into Downloads under a name with the current date and time, then
     * reports the outcome in a dialog.
     */
    private class ExportDBTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * The source path is resolved when the task object is built on the UI thread, before
         * doInBackground runs.
         */
        String inFileName = getApplicationContext().getDatabasePath("records.db").toString();

        @Override
        protected Boolean doInBackground(Void... params) {
            // Day, abbreviated standalone month name and year, with no separator between month and
            // year; month text depends on the default locale.
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd.LLLyyyy");
            File exportDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            String path = exportDir.toString();
            // The result of mkdirs is ignored; if the folder still cannot be used, opening the
            // output stream fails and the task returns false.
            if (!exportDir.exists())
                exportDir.mkdirs();

            // The "BottleFeedingBackup" prefix is what showImportDialog filters on. The time part
            // uses the 12- or 24-hour formatter, and now() is called separately for the date and
            // the time.
            String fileName = "BottleFeedingBackup_" +
                    ZonedDateTime.now(ZoneId.systemDefault()).toLocalDate().format(formatter) +
                    "_" + ZonedDateTime.now(ZoneId.systemDefault()).toLocalTime().format(timeFormatter) +
                    ".db";

            File file = new File(exportDir, fileName);

            File dbFile = new File(inFileName);
            // Try-with-resources closes both streams. Any exception, including a missing database
            // file, turns into a false result.
            try (FileInputStream fis = new FileInputStream(dbFile);
                 OutputStream output = new FileOutputStream(file)) {
                byte[] buffer = new byte[1024];
                int bytesRead;
                // read returns -1 at end of file, which ends the loop; each pass writes only the
                // bytes actually read.
                while ((bytesRead = fis.read(buffer)) > 0) {
                    output.write(buffer, 0, bytesRead);
                }
                output.flush();
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // Runs on the UI thread, so the result dialog can be shown directly.
            if (success)
                showMessage(getString(R.string.backup_success));
            else
                showMessage(getString(R.string.export_fail));
        }
    }

    /**
     * Overwrites records.db byte for byte with the chosen backup file, then reports success or
     * failure in a dialog.
     */
    private class ImportDBTask extends AsyncTask<Void, Void, Boolean> {
        String outFileName = getApplicationContext().getDatabasePath("records.db").toString();
        File inFile;

        ImportDBTask(File inFile) {
            this.inFile = inFile;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // If the chosen file has gone missing since it was listed, the task returns false and
            // the import-failed message is shown.
            if (inFile.exists()) {
                try (FileInputStream fis = new FileInputStream(inFile);
                     OutputStream output = new FileOutputStream(outFileName)) {
                    byte[] buffer = new byte[1024];
                    int bytesRead;
                    while ((bytesRead = fis.read(buffer)) > 0) {
                        output.write(buffer, 0, bytesRead);
                    }
                    output.flush();
                } catch (Exception e) {
                    return false;
                }
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (success)
                showMessage(getString(R.string.import_success));
            else
                showMessage(getString(R.string.import_fail));
        }
    }

    /**
     * Asks the user to confirm the backup is in Downloads before scanning that folder.
     */
    private void showPreImportDialog() {
        AlertDialog.Builder preBuilder = new AlertDialog.Builder(this);
        preBuilder.setMessage(getString(R.string.make_sure_file_exists_in_downloads));
        preBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                showImportDialog();
                dialog.dismiss();
            }
        });
        preBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog preDialog = preBuilder.create();
        preDialog.show();
    }

    private void showMessage(String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(message);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showImportDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Backups are only searched for in the public Downloads folder, the same place
        // ExportDBTask writes them.
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        List<File> backupFiles = new ArrayList<>();
        // listFiles() returns null when the directory can't be read
        File[] downloadFiles = downloadDir.listFiles();
        // An empty or unreadable folder ends the scan at once with the not-found dialog.
        if (downloadFiles != null && downloadFiles.length > 0) {
            for (File f : downloadFiles) {
                // Matches any regular file whose name contains the export prefix, wherever it
                // appears in the name.
                if (f.isFile() && f.getName().contains("BottleFeedingBackup")) {
                    backupFiles.add(f);
                }
            }
        } else {
            reportBackupNotFound();
            return;
        }
        if (backupFiles.size() > 0) {
            String[] backupFileNames = new String[backupFiles.size()];
            for (int i = 0; i < backupFiles.size(); i++)
                backupFileNames[i] = backupFiles.get(i).getName();

            builder.setTitle(R.string.restore_file_question);
            // Row 0 is preselected, so when OK is pressed the checked position refers to an entry
            // in backupFiles.
            builder.setSingleChoiceItems(backupFileNames, 0,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //nothing here
                        }
                    });
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                    // The selected index maps straight into backupFiles, because the name array
                    // was built in the same order.
                    new ImportDBTask(backupFiles.get(selectedPosition)).execute();
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } else {
            reportBackupNotFound();
        }
    }

    /**
     * Used both when Downloads has no files and when no file carries the backup prefix.
     */
    private void reportBackupNotFound() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.backup_not_found);
        builder.setMessage(R.string.make_sure_file_exists_in_downloads);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
