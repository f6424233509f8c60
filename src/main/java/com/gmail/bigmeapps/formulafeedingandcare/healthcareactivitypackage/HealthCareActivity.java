/*
 * Lists the current baby's health entries and keeps the list in step with the database. Every read
 * and write goes through DBOperations, which answers on this activity's callbacks. Each add,
 * update or delete callback runs the same per-baby query again, and its result both refreshes the
 * list and rebuilds the drug-name suggestions for the edit dialog. The formatters and the 24-hour
 * choice are fixed once in onCreate and shared by the adapter and every dialog.
 */
package com.gmail.bigmeapps.formulafeedingandcare.healthcareactivitypackage;

import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gmail.bigmeapps.formulafeedingandcare.MainActivity;
import com.gmail.bigmeapps.formulafeedingandcare.R;
import com.gmail.bigmeapps.formulafeedingandcare.adapters.HealthRecordsRvAdapter;
import com.gmail.bigmeapps.formulafeedingandcare.data.DBOperations;
import com.gmail.bigmeapps.formulafeedingandcare.data.HealthRecord;
import com.gmail.bigmeapps.formulafeedingandcare.data.PersistentStorage;
import com.gmail.bigmeapps.formulafeedingandcare.utils.AppUtils;

import java.util.ArrayList;

import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

/**
 * Lists the current baby's health entries, newest first. A card or the add button opens
 * EditHealthRecordDialogFragment, whose results are written here through DBOperations.
 */
public class HealthCareActivity extends AppCompatActivity implements
        HealthRecordsRvAdapter.HealthRecordsRvAdapterResponse,
        EditHealthRecordDialogFragment.EditHealthRecordDialogResponse,
        DBOperations.HealthCareActivityAsyncResponse {
    private DBOperations dbOperations;
    private HealthRecordsRvAdapter mAdapter;
    private DateTimeFormatter dateFormatter;
    private DateTimeFormatter timeFormatter;
    private boolean is24hour;
    // Drug names already entered for this baby, offered by the dialog's name field.
    private String[] entries = new String[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The stored theme index picks a style from AppUtils.THEMES. It must be applied before
        // super.onCreate and setContentView, because views take their theme when they are
        // inflated.
        setTheme(AppUtils.THEMES[PersistentStorage.getInstance(this).getIntProperty(MainActivity.CURRENT_THEME_NUM)]);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_care);
        getSupportActionBar().setSubtitle(MainActivity.current_baby_name);
        // Read once from the device setting, so a change made while this screen is open shows only
        // after the screen is created again.
        is24hour = DateFormat.is24HourFormat(getApplicationContext());
        dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT);
        timeFormatter = AppUtils.getTimeFormatter(is24hour);
        dbOperations = new DBOperations(getApplicationContext(), this);

        RecyclerView recyclerView = findViewById(R.id.health_records_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Empty until onHealthCareDataReceived hands over the cursor.
        mAdapter = new HealthRecordsRvAdapter(this, null, dateFormatter, timeFormatter);
        recyclerView.setAdapter(mAdapter);

        findViewById(R.id.health_fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new HealthRecord has the id -1, which updateHealthRecord below inserts.
                showEditHealthRecordDialog(new HealthRecord());
            }
        });
        loadHealthRecords();
    }

    private void loadHealthRecords() {
        // The placeholder is filled with the current baby's id, so for baby 3 only rows with
        // baby_id 3 come back.
        dbOperations.getHealthCareData("baby_id = ?", String.valueOf(MainActivity.current_baby_id));
    }

    @Override
    public void showEditHealthRecordDialog(HealthRecord peekedRec) {
        // The dialog gets the names array as it is now. A reload assigns a new array instead of
        // changing this one, so a dialog already open keeps its suggestions.
        EditHealthRecordDialogFragment.newInstance(this, entries, peekedRec, dateFormatter, timeFormatter,
                is24hour).show(getSupportFragmentManager(), "EditHealthRecordDialogFragment");
    }

    @Override
    public void updateHealthRecord(HealthRecord record) {
        if (record.get_id() == -1) {
            dbOperations.addHealthRecord(record);
        } else {
            dbOperations.updateHealthRecord(record);
        }
    }

    @Override
    public void deleteHealthRecord(HealthRecord record) {
        dbOperations.deleteHealthRecord(record.get_id());
    }

    @Override
    public void onHealthCareDataReceived(Cursor cursor) {
        ArrayList<String> names = new ArrayList<>();
        // The cursor starts before its first row, so moveToNext visits each row once. The adapter
        // moves the cursor by position when it binds, so leaving it past the end does no harm.
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex("medicine_name"));
            // Null and blank names are skipped and names are compared after trimming. For example,
            // "syrup ", "syrup" and "  " give the single suggestion "syrup", kept in the order the
            // rows come.
            if (name != null && !name.trim().isEmpty() && !names.contains(name.trim())) {
                names.add(name.trim());
            }
        }
        entries = names.toArray(new String[0]);
        // The adapter takes over this cursor. Passing it only after the name loop means the loop's
        // moves cannot clash with binding.
        mAdapter.changeCursor(cursor);
    }

    @Override
    public void onHealthRecordAdded() {
        // Add, update and delete all end the same way: a fresh query whose result arrives in
        // onHealthCareDataReceived.
        loadHealthRecords();
    }

    @Override
    public void onHealthRecordUpdated() {
        loadHealthRecords();
    }

    @Override
    public void onHealthRecordDeleted() {
        loadHealthRecords();
    }
}
