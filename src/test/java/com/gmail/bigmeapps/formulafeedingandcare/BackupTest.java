/*
 * Checks backup and restore from the settings screen, with the file kept in the public Downloads
 * folder. The test grants storage permissions, tries a restore with no file, writes a backup,
 * renames the baby, restores the backup, and checks that the old name returns once MainActivity
 * restarts. Results are read from the latest dialog shown.
 */
package com.gmail.bigmeapps.formulafeedingandcare;

import static com.gmail.bigmeapps.formulafeedingandcare.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The database backup in Downloads, from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    private AccountSettingsActivity settings;

    @Test
    public void exportAndImportBackAndNotFound() throws Exception {
        MainActivity main = TestSupport.launchWithBaby("Ann");
        settings = TestSupport.openFromMenu(main, R.id.action_settings, AccountSettingsActivity.class).get();
        // The permissions are granted up front, so the backup and restore cards do not stop to ask
        // for storage access.
        shadowOf(settings.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);

        // no backup in Downloads yet
        restore();
        // With no file present, the failure is reported in the dialog's title rather than in its
        // message.
        assertEquals(settings.getString(R.string.backup_not_found),
                text(latest(), androidx.appcompat.R.id.alertTitle));

        click(settings.findViewById(R.id.settings_backup_to_drive_card));
        assertEquals(settings.getString(R.string.backup_success), text(latest(), android.R.id.message));
        File[] backups = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
        // Exactly one file is expected after the single backup, and only the prefix of its name is
        // checked.
        assertEquals(1, backups.length);
        assertTrue(backups[0].getName().startsWith("BottleFeedingBackup_"));

        // a rename after the backup is undone by importing it
        click(settings.findViewById(R.id.settings_name_card));
        AlertDialog name = TestSupport.dialog(settings, "EditNameDialogFragment");
        ((TextView) name.findViewById(R.id.edit_name_et)).setText("Bea");
        click(name.getButton(DialogInterface.BUTTON_POSITIVE));
        restore();
        // The positive button confirms the import in the dialog that the restore opens.
        click(latest().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(settings.getString(R.string.import_success), text(latest(), android.R.id.message));

        // Leaving settings starts MainActivity, which is built from that intent so that it reads
        // the imported data.
        settings.onBackPressed();
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        TestSupport.settle();
        // Seeing "Ann" rather than "Bea" shows that the import replaced the renamed data.
        assertEquals("Ann", ((Spinner) restarted.findViewById(R.id.spinner_baby_nav)).getSelectedItem());
    }

    // the restore card, then OK on the "make sure the file is in Downloads" note
    private void restore() {
        click(settings.findViewById(R.id.settings_restore_from_drive_card));
        click(latest().getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static AlertDialog latest() {
        // The cast fails if the latest dialog is not an AlertDialog, such as a date picker.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
