/*
 * Builds records.db by hand in an older schema, once for each version, stamps its user_version and
 * closes it, then lets MainActivity open the file so that the app's own upgrade runs on real rows.
 * TestSupport.query returns each row as its column values joined by "|", with a null shown as
 * "null".
 */
package com.gmail.bigmeapps.formulafeedingandcare.data;

import static com.gmail.bigmeapps.formulafeedingandcare.TestSupport.query;
import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;
import android.widget.Spinner;

import com.gmail.bigmeapps.formulafeedingandcare.MainActivity;
import com.gmail.bigmeapps.formulafeedingandcare.R;
import com.gmail.bigmeapps.formulafeedingandcare.TestSupport;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A records.db of version 1 (records and babies) and version 2 (plus the health table
 * without vaccine_name), as RecDbHelper.onUpgrade implies them, open as version 3 with their rows.
 */
@RunWith(RobolectricTestRunner.class)
public class RecDbHelperUpgradeTest {

    @Test
    public void versions1And2OpenAsVersion3WithTheirRows() throws Exception {
        for (int version = 1; version <= 2; version++) {
            TestSupport.reset();
            // Both passes use CREATE TABLE without IF NOT EXISTS, so the file is deleted first;
            // otherwise the version 1 tables would already be there when the version 2 schema is
            // built.
            RuntimeEnvironment.getApplication().deleteDatabase("records.db");
            SQLiteDatabase old = TestSupport.database();
            old.execSQL("CREATE TABLE records (_id INTEGER PRIMARY KEY AUTOINCREMENT, baby_id INTEGER NOT NULL,"
                    + " date TEXT NOT NULL, time TEXT NOT NULL, title INTEGER NOT NULL, note TEXT, quantity REAL,"
                    + " end_date TEXT, end_time TEXT)");
            old.execSQL("CREATE TABLE babies (_id INTEGER PRIMARY KEY AUTOINCREMENT, baby_id TEXT NOT NULL,"
                    + " date_of_birth TEXT NOT NULL, theme_id INTEGER NOT NULL)");
            // The name differs on each pass ("Baby1", then "Baby2"), so the spinner check proves
            // that this pass's row was read, not one left from before.
            old.execSQL("INSERT INTO babies (baby_id, date_of_birth, theme_id) VALUES (?, '2020-01-01', 4)",
                    new Object[] {"Baby" + version});
            // baby_id 1 is the _id that the fresh babies table gives its first row; title 2 comes
            // back in the "1|2" check.
            old.execSQL("INSERT INTO records (baby_id, date, time, title) VALUES (1, '2020-02-01', '10:00', 2)");
            if (version == 2) {
                old.execSQL("CREATE TABLE medicines_and_health (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " baby_id INTEGER NOT NULL, date TEXT NOT NULL, time TEXT NOT NULL, medicine_name TEXT,"
                        + " dose REAL, temperature REAL, note TEXT)");
                old.execSQL("INSERT INTO medicines_and_health (baby_id, date, time, medicine_name)"
                        + " VALUES (1, '2020-02-01', '10:00', 'Drops')");
            }
            // An opening SQLiteOpenHelper compares user_version with its own version to choose
            // onUpgrade, so this number must match the tables built above.
            old.setVersion(version);
            old.close();

            MainActivity activity = TestSupport.launch().get();
            assertEquals("Baby" + version, ((Spinner) activity.findViewById(R.id.spinner_baby_nav)).getSelectedItem());
            assertEquals(Arrays.asList("3"), query("PRAGMA user_version"));
            assertEquals(Arrays.asList("1|2"), query("SELECT baby_id, title FROM records"));
            // For version 1 the health table must exist after the upgrade but be empty; for
            // version 2 the old row keeps its name, and the added vaccine_name column reads as
            // null.
            assertEquals(version == 2 ? Arrays.asList("Drops|null") : Arrays.asList(),
                    query("SELECT medicine_name, vaccine_name FROM medicines_and_health"));
            // On both passes new_foods must exist, even though neither old schema had it.
            assertEquals(Arrays.asList(), query("SELECT * FROM new_foods"));
        }
    }
}
