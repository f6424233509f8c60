/*
 * Runs every database read and write for the baby-care app (feeding, diaper and sleep records,
 * babies, health entries and new foods) on background threads and reports each outcome to one
 * screen's callback interface. Each instance is built with one response interface, and each task's
 * onPostExecute picks its receiver by testing which delegate field is set; a failed insert, update
 * or delete shows a toast instead. Record operations also keep MainActivity's static last-feeding,
 * last-diaper-change and sleep fields in step with the table: addRecord moves them forward when a
 * newer row arrives, deleteLastRecord falls back to the next-newest row, and getLastOperationsData
 * rebuilds all three from scratch. Query methods hand their cursors to the receiver still open.
 */
package com.gmail.bigmeapps.formulafeedingandcare.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.widget.Toast;

import com.gmail.bigmeapps.formulafeedingandcare.MainActivity;
import com.gmail.bigmeapps.formulafeedingandcare.R;
import com.gmail.bigmeapps.formulafeedingandcare.data.RecContract.NewFoodEntry;
import com.gmail.bigmeapps.formulafeedingandcare.data.RecContract.RecEntry;

import java.util.ArrayList;

/**
 * Every public method returns at once. The database work runs in doInBackground on a worker
 * thread, and the result reaches the delegate in onPostExecute on the main thread, so neither the
 * data nor the MainActivity fields have changed when the call returns. execute() queues each task
 * on AsyncTask's default serial executor.
 */
public class DBOperations {

    /**
     * Used both to reach the database helper and to load toast strings in onPostExecute, so it
     * must still be usable when a task finishes.
     */
    private Context context;

    /**
     * The constructor that is used sets exactly one of these seven receivers and leaves the rest
     * null. Each onPostExecute tests them in a fixed order to decide where the result goes. A task
     * with no branch for the delegate that is set does its database work without any callback.
     */
    private MainFragmentAsyncResponse delegateMainFragment = null;
    private RecordsRecyclerViewAsyncResponse delegateRecycler = null;
    private MainActivityAsyncResponse delegateMainActivity = null;
    private StatisticsAsyncResponse delegateStatistics = null;
    private AccountSettingsAsyncResponse delegateSettings = null;
    private HealthCareActivityAsyncResponse delegateHealthCare = null;
    private NewFoodsAsyncResponse delegateNewFoods = null;


    /**
     * There is one constructor per receiver type, and overload resolution on the delegate's
     * interface decides which field is filled, so the kind of screen is fixed for the life of the
     * instance. Passing null leaves every delegate null: results are then dropped and only toasts
     * can appear. A main-fragment receiver gets results from addRecord, updateRecord,
     * deleteLastRecord, getData, getLastOperationsData and getLastFinishedSleepRecord.
     */
    public DBOperations(Context context, MainFragmentAsyncResponse delegate) {
        this.context = context;
        this.delegateMainFragment = delegate;
    }

    /**
     * A recycler-view receiver gets results from getData, updateRecord, deleteRecord,
     * deleteLastRecord, getLastOperationsData and getLastFinishedSleepRecord.
     */
    public DBOperations(Context context, RecordsRecyclerViewAsyncResponse delegate) {
        this.context = context;
        this.delegateRecycler = delegate;
    }

    /**
     * A main-activity receiver gets results from addRecord, which restoreRecord also goes through,
     * and from getLastOperationsData, getAllBabies and addBaby.
     */
    public DBOperations(Context context, MainActivityAsyncResponse delegate) {
        this.context = context;
        this.delegateMainActivity = delegate;
    }

    /**
     * A statistics receiver is used only by getData, which gives it rows sorted oldest first.
     */
    public DBOperations(Context context, StatisticsAsyncResponse delegate) {
        this.context = context;
        this.delegateStatistics = delegate;
    }

    /**
     * An account-settings receiver is called back by updateBaby and deleteAccount.
     */
    public DBOperations(Context context, AccountSettingsAsyncResponse delegate) {
        this.context = context;
        this.delegateSettings = delegate;
    }

    /**
     * A health-care receiver is called back by addHealthRecord, getHealthCareData,
     * deleteHealthRecord and updateHealthRecord.
     */
    public DBOperations(Context context, HealthCareActivityAsyncResponse delegate) {
        this.context = context;
        this.delegateHealthCare = delegate;
    }

    /**
     * A new-foods receiver is called back by addNewFood, getFoodData, updateFood and deleteFood.
     */
    public DBOperations(Context context, NewFoodsAsyncResponse delegate) {
        this.context = context;
        this.delegateNewFoods = delegate;
    }

    // Record titles: 0, 1 - feeding; 2, 3 - diapers change; 4 - sleeping
    public void addRecord(final Record record) {
        // Inserts the record. Then, on the main thread, it advances the matching MainActivity
        // last-entry fields, but only if the new row is the newest of its kind for the current
        // baby.
        AsyncTask<Void, Void, Record> asyncTask = new AsyncTask<Void, Void, Record>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Record doInBackground(Void... voids) {
                RecDbHelper dbHelper = RecDbHelper.getInstance(context);
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                // _id is never put, so SQLite assigns a fresh one. A null note is stored as empty
                // text rather than NULL.
                ContentValues values = new ContentValues();
                values.put("baby_id", record.getBaby_id());
                values.put("date", record.getDate());
                values.put("time", record.getTime());
                values.put("title", record.getTitle_id());
                if (record.getNote() != null) {
                    values.put("note", record.getNote());
                }
                else {
                    values.put("note", "");
                }
                int title_id = record.getTitle_id();
                // Only bottle and sleep rows add extra columns on insert. A bottle quantity of 0
                // or less is left out, and a sleep without an end date leaves out both end
                // columns. No other title adds anything here.
                switch (title_id) {
                    case RecEntry.BOTTLE : {
                        double quantity = record.getQuantity();
                        if (quantity > 0) {
                            values.put("quantity", quantity);
                        }
                        break;
                    }
                    case RecEntry.SLEEP : {
                        String end_date = record.getEndDate();
                        if (end_date != null) {
                            values.put("end_date", end_date);
                            values.put("end_time", record.getEndTime());
                        }
                        break;
                    }
                }
                // insert returns -1 on failure, and the int cast keeps that as -1 for the check in
                // onPostExecute. The Record is updated in place, so the caller's own object ends
                // up holding the new row id.
                long newRowID = db.insert("records", null, values);
                record.set_id((int) newRowID);
                return record;
            }

            @Override
            protected void onProgressUpdate(Void... voids) {
                super.onProgressUpdate(voids);
            }

            @Override
            protected void onPostExecute(Record record) {
                super.onPostExecute(record);
                // When the row was saved for a baby other than MainActivity.current_baby_id,
                // nothing is updated and no callback fires. Only a failed insert shows a toast.
                int record_id = record.get_id();
                String foodOrDiapers = "";
                if (record_id != -1 && record.getBaby_id() == MainActivity.current_baby_id) {
                    // last records variables could be changed
                    int recordTitle = record.getTitle_id();
                    String recordDate = record.getDate();
                    String recordTime = record.getTime();
                    String note = (record.getNote() != null) ? record.getNote() : "";
                    // Dates and times are compared as strings, which orders them correctly only
                    // when they are zero-padded with the largest unit first. Example for a
                    // feeding: the stored last feeding is at "08:30" on the same date and a new
                    // bottle is at "09:15". The dates compare equal and "09:15" sorts after
                    // "08:30", so the new row becomes the last feeding and "last_feeding_title" is
                    // reported. A new row at "07:00" changes nothing, and the key stays empty.
                    switch (recordTitle) {
                        case RecEntry.BOTTLE :
                        case RecEntry.SOLIDS : {
                            if (MainActivity.lastFeedingDate == null
                                    || recordDate.compareTo(MainActivity.lastFeedingDate) > 0
                                    || (recordDate.compareTo(MainActivity.lastFeedingDate) == 0
                                    && recordTime.compareTo(MainActivity.lastFeedingTime) > 0)) {
                                MainActivity.lastFeedingId = record_id;
                                MainActivity.lastFeedingDate = recordDate;
                                MainActivity.lastFeedingTime = recordTime;
                                MainActivity.lastFeedingTitle = recordTitle;
                                MainActivity.lastFeedingQuantity = record.getQuantity();
                                MainActivity.lastFeedingNote = note;
                                foodOrDiapers = "last_feeding_title";
                            }
                            break;
                        }
                        case RecEntry.DIAPER_WET :
                        case RecEntry.DIAPER_DIRTY : {
                            if (MainActivity.lastDiapersChangeDate == null
                                    || recordDate.compareTo(MainActivity.lastDiapersChangeDate) > 0
                                    || (recordDate.compareTo(MainActivity.lastDiapersChangeDate) == 0
                                    && recordTime.compareTo(MainActivity.lastDiapersChangeTime) > 0)) {
                                MainActivity.lastDiapersId = record_id;
                                MainActivity.lastDiapersChangeDate = recordDate;
                                MainActivity.lastDiapersChangeTime = recordTime;
                                MainActivity.lastDiapersChangeTitle = recordTitle;
                                MainActivity.lastDiapersNote = note;
                                foodOrDiapers = "last_diapers_change_title";
                            }
                            break;
                        }
                        case RecEntry.SLEEP : {
                            // A sleep replaces the stored one only if no sleep is stored, or if
                            // the stored sleep has an end and the new one starts after that end.
                            // While the stored sleep has no end date, any new sleep leaves the
                            // fields as they are, however late it starts. Example: the stored
                            // sleep ended at "06:00" and a new sleep starts at "13:00" the same
                            // day, so the new one is taken and its own end fields, which may be
                            // null, are copied.
                            if (MainActivity.sleepStartDate == null
                                    || (MainActivity.sleepStartDate != null
                                        && MainActivity.sleepEndDate != null
                                        && (recordDate.compareTo(MainActivity.sleepEndDate) > 0
                                        || (recordDate.compareTo(MainActivity.sleepEndDate) == 0
                                        && recordTime.compareTo(MainActivity.sleepEndTime) > 0)))) {
                                MainActivity.sleepId = record_id;
                                MainActivity.sleepStartDate = recordDate;
                                MainActivity.sleepStartTime = recordTime;
                                MainActivity.sleepEndDate = record.getEndDate();
                                MainActivity.sleepEndTime = record.getEndTime();
                                MainActivity.sleepNote = note;
                                foodOrDiapers = "sleeping";
                            }
                            break;
                        }
                    }

                    // foodOrDiapers is still empty here when the row was older than the stored
                    // one, and the main fragment receives that empty key. The main activity is
                    // only told that the insert finished, with no key.
                    if (delegateMainFragment != null) {
                        delegateMainFragment.onRecordAdded(foodOrDiapers);
                    }
                    else if (delegateMainActivity != null) {
                        delegateMainActivity.onRecordRestored();
                    }
                }
                else if (record_id == -1) {
                    // Reached only for a failed insert. A successful row for another baby falls
                    // through both branches silently.
                    Toast.makeText(context, context.getResources().getString(R.string.record_was_not_saved), Toast.LENGTH_LONG).show();
                }
            }
        };
        asyncTask.execute();
    }

    public void updateRecord(final Record record) {
        // Rewrites every column of the row whose _id matches the record, baby_id and title
        // included, so the record must carry the id it got from an earlier insert or query. Unlike
        // addRecord, it leaves the MainActivity last-entry fields untouched.
        AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                RecDbHelper dbHelper = RecDbHelper.getInstance(context);
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                ContentValues values = new ContentValues();
                int rowID = record.get_id();
                values.put("baby_id", record.getBaby_id());
                values.put("date", record.getDate());
                values.put("time", record.getTime());
                values.put("title", record.getTitle_id());
                if (record.getNote() != null) {
                    values.put("note", record.getNote());
                }
                else {
                    values.put("note", "");
                }
                int title_id = record.getTitle_id();
                // Columns that do not apply to the new title are reset, so a row changed from one
                // kind to another keeps no leftover values. For example, a bottle changed to a wet
                // diaper gets quantity 0 and empty end fields. A title with no case here leaves
                // quantity and the end fields as they were.
                switch (title_id) {
                    case RecEntry.BOTTLE : {
                        values.put("quantity", record.getQuantity());
                        values.put("end_date", "");
                        values.put("end_time", "");
                        break;
                    }
                    case RecEntry.SOLIDS :
                    case RecEntry.DIAPER_WET :
                    case RecEntry.DIAPER_DIRTY : {
                        values.put("quantity", 0);
                        values.put("end_date", "");
                        values.put("end_time", "");
                        break;
                    }
                    case RecEntry.SLEEP : {
                        String end_date = record.getEndDate();
                        if (end_date != null) {
                            values.put("end_date", end_date);
                            values.put("end_time", record.getEndTime());
                        }
                        else {
                            values.put("end_date", "");
                            values.put("end_time", "");
                        }
                        values.put("quantity", 0);
                        break;
                    }
                }
                // update returns the number of rows changed. Zero, when no row has this _id, is
                // reported as failure.
                return db.update("records",
                        values,
                        "_id = ? ",
                        new String[] {Integer.toString(rowID)}) > 0;
            }

            @Override
            protected void onProgressUpdate(Void... voids) {
                super.onProgressUpdate(voids);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // The main fragment takes precedence over the recycler. A failure shows the toast
                // whichever receiver is set.
                if (result) {
                    if (delegateMainFragment != null) {
                        delegateMainFragment.onRecordUpdated();
                    }
                    else if (delegateRecycler != null) {
                        delegateRecycler.onRecordUpdated();
                    }
                }
                else {
                    Toast.makeText(context, context.getResources().getString(R.string.could_not_update_info), Toast.LENGTH_LONG).show();
                }
            }
        };
        asyncTask.execute();
    }

    public void deleteLastRecord(final int baby_id, final String feedingOrDiapers) {
        // Deletes the newest record of one kind for the given baby. The kind is chosen by the key
        // "last_feeding_title", "last_diapers_change_title" or "sleeping", the same keys addRecord
        // reports. It then points the matching MainActivity fields at the next-newest row of that
        // kind, or clears them if there is none.
        AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
            // Filled in doInBackground and read in onPostExecute. AsyncTask guarantees that fields
            // set in the background step are visible to onPostExecute.
            private Record recordToDelete = null;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                RecDbHelper dbHelper = RecDbHelper.getInstance(context);
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                // _id field is needed for onDeleteLastRecord method in RecordsRecyclerView
                String[] columns = new String[]{"_id", "date", "time",
                        "title", "note", "quantity",
                        "end_date", "end_time"};

                // baby_id is joined into the SQL text as a number, while the title codes below are
                // bound through ? arguments.
                String selection = "baby_id = " + baby_id;

                String[] query_args = null;
                switch (feedingOrDiapers) {
                    case "last_feeding_title" : {
                        selection += " AND (title = ?";
                        selection += " OR title = ?)";
                        query_args = new String[] {String.valueOf(RecEntry.BOTTLE),
                                String.valueOf(RecEntry.SOLIDS)};
                        break;
                    }
                    case "last_diapers_change_title" : {
                        selection += " AND (title = ?";
                        selection += " OR title = ?)";
                        query_args = new String[] {String.valueOf(RecEntry.DIAPER_WET),
                                String.valueOf(RecEntry.DIAPER_DIRTY)};
                        break;
                    }
                    case "sleeping" : {
                        selection += " AND title = ?";
                        query_args = new String[] {String.valueOf(RecEntry.SLEEP)};
                        break;
                    }
                    default : {
                        selection = "";
                        break;
                    }
                }

                // The query sorts newest first with a limit of three. The first row is the one
                // deleted, the second (if any) becomes the new last entry, and a third row is
                // never read. Example: feedings at "07:00", "10:00" and "13:00" on one date come
                // back as 13:00, 10:00, 07:00; 13:00 is deleted and 10:00 becomes MainActivity's
                // last feeding.
                Cursor cursor = db.query(false, "records", columns,
                        selection, query_args, null, null,
                        "date DESC, time DESC", "3");
                if (cursor.moveToFirst()) {
                    int record_id = cursor.getInt(cursor.getColumnIndex("_id"));
                    String date = cursor.getString(cursor.getColumnIndex("date"));
                    String time = cursor.getString(cursor.getColumnIndex("time"));
                    int title = cursor.getInt(cursor.getColumnIndex("title"));
                    // The Record kept for the callbacks carries the whole row, so that a restore
                    // brings back its note, quantity and end fields too.
                    recordToDelete = new Record(record_id, baby_id, date, time, title);
                    recordToDelete.setNote(cursor.getString(cursor.getColumnIndex("note")));
                    recordToDelete.setQuantity(cursor.getDouble(cursor.getColumnIndex("quantity")));
                    recordToDelete.setEndDate(cursor.getString(cursor.getColumnIndex("end_date")));
                    recordToDelete.setEndTime(cursor.getString(cursor.getColumnIndex("end_time")));
                    // The delete uses the row's own _id, so only that one row goes, even if
                    // another row has the same date and time.
                    int rowsIsDeleted = db.delete("records", "_id=" + record_id, null);
                    if (rowsIsDeleted > 0) {
                        // one deleted record doesn't mean that there will be at least one record somewhere else in db
                        if (cursor.moveToNext()) {
                            // moveToNext steps to the second row of the result set that was read
                            // before the delete. Its note is trimmed and null becomes empty text,
                            // as getLastOperationsData does.
                            int new_record_id = cursor.getInt(cursor.getColumnIndex("_id"));
                            String new_date = cursor.getString(cursor.getColumnIndex("date"));
                            String new_time = cursor.getString(cursor.getColumnIndex("time"));
                            int new_title = cursor.getInt(cursor.getColumnIndex("title"));
                            String record_note = cursor.getString(cursor.getColumnIndex("note"));
                            if (record_note != null) {
                                record_note = record_note.trim();
                            }
                            else {
                                record_note = "";
                            }
                            switch (feedingOrDiapers) {
                                case "last_feeding_title" : {
                                    MainActivity.lastFeedingId = new_record_id;
                                    MainActivity.lastFeedingDate = new_date;
                                    MainActivity.lastFeedingTime = new_time;
                                    MainActivity.lastFeedingTitle = new_title;
                                    MainActivity.lastFeedingNote = record_note;
                                    // For a bottle the stored quantity is copied, and a solids row
                                    // sets the quantity to 0, so a bottle amount never carries
                                    // over to a solids entry.
                                    switch (new_title) {
                                        case RecEntry.BOTTLE : {
                                            MainActivity.lastFeedingQuantity = cursor.getDouble(cursor.getColumnIndex("quantity"));
                                            break;
                                        }
                                        case RecEntry.SOLIDS : {
                                            MainActivity.lastFeedingQuantity = 0;
                                            break;
                                        }
                                    }
                                    break;
                                }
                                case "last_diapers_change_title" : {
                                    MainActivity.lastDiapersId = new_record_id;
                                    MainActivity.lastDiapersChangeDate = new_date;
                                    MainActivity.lastDiapersChangeTime = new_time;
                                    MainActivity.lastDiapersChangeTitle = new_title;
                                    MainActivity.lastDiapersNote = record_note;
                                    break;
                                }
                                case "sleeping" : {
                                    MainActivity.sleepId = new_record_id;
                                    MainActivity.sleepStartDate = new_date;
                                    MainActivity.sleepStartTime = new_time;
                                    // An empty end date, which updateRecord writes for a sleep
                                    // without an end, counts as unset, as in getLastOperationsData.
                                    String end_date = cursor.getString(cursor.getColumnIndex("end_date"));
                                    boolean ended = end_date != null && !end_date.isEmpty();
                                    MainActivity.sleepEndDate = ended ? end_date : null;
                                    MainActivity.sleepEndTime = ended ? cursor.getString(cursor.getColumnIndex("end_time")) : null;
                                    MainActivity.sleepNote = record_note;
                                    break;
                                }
                            }
                        }
                        else {
                            // No row of this kind is left for the baby. The fields go back to the
                            // empty state: -1 for id and title, null for text, 0 for quantity.
                            // These are the same values getLastOperationsData uses when nothing is
                            // found.
                            switch (feedingOrDiapers) {
                                case "last_feeding_title" : {
                                    MainActivity.lastFeedingId = -1;
                                    MainActivity.lastFeedingDate = null;
                                    MainActivity.lastFeedingTime = null;
                                    MainActivity.lastFeedingTitle = -1;
                                    MainActivity.lastFeedingQuantity = 0;
                                    MainActivity.lastFeedingNote = null;
                                    break;
                                }
                                case "last_diapers_change_title" : {
                                    MainActivity.lastDiapersId = -1;
                                    MainActivity.lastDiapersChangeDate = null;
                                    MainActivity.lastDiapersChangeTime = null;
                                    MainActivity.lastDiapersChangeTitle = -1;
                                    MainActivity.lastDiapersNote = null;
                                    break;
                                }
                                case "sleeping" : {
                                    MainActivity.sleepId = -1;
                                    MainActivity.sleepStartDate = null;
                                    MainActivity.sleepStartTime = null;
                                    MainActivity.sleepEndDate = null;
                                    MainActivity.sleepEndTime = null;
                                    MainActivity.sleepNote = null;
                                    break;
                                }
                            }
                        }
                    }
                    else {
                        // A delete that removes nothing counts as failure. The Record built above
                        // is kept, but no callback receives it; only the toast appears.
                        cursor.close();
                        return false;
                    }
                }
                else {
                    cursor.close();
                    return false;
                }
                cursor.close();
                return true;
            }

            @Override
            protected void onProgressUpdate(Void... voids) {
                super.onProgressUpdate(voids);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // The two receivers are checked independently, not as alternatives. The recycler
                // gets only the removed Record, while the main fragment also gets the key that was
                // passed in.
                if (result) {
                    if (delegateRecycler != null) {
                        delegateRecycler.onDeleteLastRecord(recordToDelete);
                    }
                    if (delegateMainFragment != null) {
                        delegateMainFragment.onDeleteLastRecord(feedingOrDiapers, recordToDelete);
                    }
                }
                else {
                    Toast.makeText(context, context.getResources().getString(R.string.record_was_not_deleted), Toast.LENGTH_LONG).show();
                }
            }
        };
        asyncTask.execute();
    }


    /**
     * where is a raw SQL selection whose ? marks are bound to whereArgs; without whereArgs,
     * callers must quote any text values themselves. A null where returns every row. The open cursor goes to the delegate
     * and is not closed here; the receiver owns it.
     */
    public void getData(final String where, final String... whereArgs) {
        AsyncTask<Void, Void, Cursor> asyncTask = new AsyncTask<Void, Void, Cursor>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Cursor doInBackground(Void... voids) {
                RecDbHelper dbHelper = RecDbHelper.getInstance(context);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                String orderBy = null;

                String[] columns = new String[] {"_id", "baby_id", "date",
                        "time", "title", "note", "quantity",
                        "end_date", "end_time"};
                // The sort order depends on the receiver: newest first for the recycler and
                // settings, oldest first for the main fragment and statistics. Any other receiver
                // leaves orderBy null, so SQLite returns rows in no defined order.
                if (delegateRecycler != null || delegateSettings != null) {
                    orderBy = "date DESC, time DESC";
                }
                else if (delegateMainFragment != null || delegateStatistics != null) {
                    orderBy = "date ASC, time ASC";
                }
                return db.query("records", columns, where,
                        whereArgs, null, null, orderBy);
            }

            @Override
            protected void onProgressUpdate(Void... voids) {
                super.onProgressUpdate(voids);
            }

            @Override
            protected void onPostExecute(Cursor cursor) {
                super.onPostExecute(cursor);
                // Delivery tries the recycler, then the main fragment, then statistics, in that
                // order.
                if (delegateRecycler != null) {
                    delegateRecycler.onDataReceived(cursor);
                }
                else if (delegateMainFragment != null) {
                    delegateMainFragment.onDataReceived(cursor);
                }
                else if (delegateStatistics != null) {
                    delegateStatistics.onDataReceived(cursor);
                }
            }
        };
        asyncTask.execute();
    }

    public void deleteRecord(final Record record) {
        // Deletes exactly the row with the record's _id; the record's other fields play no part in
        // the match. Unlike deleteLastRecord, it leaves the MainActivity last-entry fields as they
        // are.
        AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                RecDbHelper dbHelper = RecDbHelper.getInstance(context);
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                String where = "_id = " + record.get_id();

                int rowsDeleted = db.delete("records", where, null);
                if (rowsDeleted > 0) {
                    return true;
                }
                return false;
            }

            @Override
            protected void onProgressUpdate(Void... voids) {
                super.onProgressUpdate(voids);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // Only the recycler is told. It receives the same Record object that was passed
                // in, still holding every field the caller set.
                if (result) {
                    if (delegateRecycler != null) {
                        delegateRecycler.onRecordDeleted(record);
                    }
                }
                else {
                    Toast.makeText(context, context.getResources().getString(R.string.record_was_not_deleted), Toast.LENGTH_LONG).show();
                }
            }
        };
        asyncTask.execute();
    }

    public void restoreRecord(final Record record) {
        // Re-inserting goes through addRecord, which never writes _id, so the restored row gets a
        // new id and the Record's _id is overwritten with it. The last-entry fields move forward
        // only if the row is newer than what they hold, and a main-activity receiver then gets
        // onRecordRestored.
        addRecord(record);
    }

    public void getLastOperationsData() {
        // Unlike addRecord and deleteLastRecord, which adjust the three MainActivity summaries
        // step by step, this method derives them from the table alone and ignores their current
        // values. The result therefore also reflects changes made through updateRecord or
        // deleteRecord.
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                RecDbHelper dbHelper = RecDbHelper.getInstance(context);
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                String[] columns = new String[]{"_id", "date", "time",
                        "title", "note", "quantity",
                        "end_date", "end_time"};
                Record[] lastRecords = new Record[] {null, null, null};
                // The baby id is read once, on the worker thread. Switching babies while the task
                // runs does not change which rows are scanned.
                String selection = "baby_id = " + MainActivity.current_baby_id;
                // There is no limit: all of the baby's rows are fetched newest first and scanned
                // until each of the three kinds has been seen.
                Cursor cursor = db.query("records", columns,  "(" + selection + ")", null, null, null,
                        "date DESC, time DESC");
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    ArrayList<Integer> full_feeding_array = new ArrayList<>();
                    full_feeding_array.add(RecEntry.BOTTLE);
                    full_feeding_array.add(RecEntry.SOLIDS);

                    ArrayList<Integer> diapers_need_array = new ArrayList<>();
                    diapers_need_array.add(RecEntry.DIAPER_WET);
                    diapers_need_array.add(RecEntry.DIAPER_DIRTY);

                    boolean feedingIsReceived = false;
                    boolean diapersNeedIsReceived = false;
                    boolean sleepIsReceived = false;

                    // Because rows arrive newest first, the first row of each kind wins. The
                    // cursor is advanced before the all-found check, and the loop also ends when
                    // it runs past the last row. Example: rows, newest first, are sleep, wet
                    // diaper, bottle, solids. The third pass completes all three kinds, and the
                    // break skips the solids row.
                    do {
                        int titleId = cursor.getInt(cursor.getColumnIndex("title"));
                        if (!feedingIsReceived && full_feeding_array.contains(titleId)) {
                            Record feedingArrival = new Record(cursor.getInt(cursor.getColumnIndex("_id")),
                                    MainActivity.current_baby_id,
                                    cursor.getString(cursor.getColumnIndex("date")),
                                    cursor.getString(cursor.getColumnIndex("time")),
                                    titleId);
                            // Only bottle rows get their quantity copied. For solids, the Record
                            // keeps whatever quantity it was built with.
                            if (titleId == RecEntry.BOTTLE) {
                                double quantity = cursor.getDouble(cursor.getColumnIndex("quantity"));
                                feedingArrival.setQuantity(quantity);
                            }
                            // Notes are trimmed and null becomes empty text, matching how
                            // deleteLastRecord handles the next-newest row.
                            String note = cursor.getString(cursor.getColumnIndex("note"));
                            note = (note != null) ? note.trim() : "";
                            feedingArrival.setNote(note);
                            lastRecords[0] = feedingArrival;
                            feedingIsReceived = true;
                        }
                        if (!diapersNeedIsReceived && diapers_need_array.contains(titleId)) {
                            Record diapersChangeArrival = new Record(cursor.getInt(cursor.getColumnIndex("_id")),
                                    MainActivity.current_baby_id,
                                    cursor.getString(cursor.getColumnIndex("date")),
                                    cursor.getString(cursor.getColumnIndex("time")),
                                    titleId);
                            String note = cursor.getString(cursor.getColumnIndex("note"));
                            note = (note != null) ? note.trim() : "";
                            diapersChangeArrival.setNote(note);
                            lastRecords[1] = diapersChangeArrival;
                            diapersNeedIsReceived = true;
                        }
                        if (!sleepIsReceived && titleId == RecEntry.SLEEP) {
                            Record sleepArrival = new Record(cursor.getInt(cursor.getColumnIndex("_id")),
                                    MainActivity.current_baby_id,
                                    cursor.getString(cursor.getColumnIndex("date")),
                                    cursor.getString(cursor.getColumnIndex("time")),
                                    titleId);
                            String end_date = cursor.getString(cursor.getColumnIndex("end_date"));
                            // An empty end date, as updateRecord writes for an unfinished sleep,
                            // counts as no end. The end fields stay unset, which addRecord then
                            // reads as a sleep still open.
                            if (end_date != null && !end_date.isEmpty()) {
                                sleepArrival.setEndDate(end_date);
                                String end_time = cursor.getString(cursor.getColumnIndex("end_time"));
                                sleepArrival.setEndTime(end_time);
                            }
                            String note = cursor.getString(cursor.getColumnIndex("note"));
                            note = (note != null) ? note.trim() : "";
                            sleepArrival.setNote(note);
                            lastRecords[2] = sleepArrival;
                            sleepIsReceived = true;
                        }
                        cursor.moveToNext();
                        if (feedingIsReceived && diapersNeedIsReceived && sleepIsReceived) {
                            break;
                        }
                    } while (!cursor.isAfterLast());
                }
                cursor.close();

                // These static writes happen on the worker thread, before onPostExecute runs.
                // Index 0 holds the feeding, 1 the diaper change and 2 the sleep.
                if (lastRecords[0] != null) {
                    MainActivity.lastFeedingId = lastRecords[0].get_id();
                    MainActivity.lastFeedingDate = lastRecords[0].getDate();
                    MainActivity.lastFeedingTime = lastRecords[0].getTime();
                    MainActivity.lastFeedingTitle = lastRecords[0].getTitle_id();
                    MainActivity.lastFeedingQuantity = lastRecords[0].getQuantity();
                    MainActivity.lastFeedingNote = lastRecords[0].getNote();
                }
                else {
                    // No feeding row was found. The fields take the empty state: -1 for id and
                    // title, 0 for quantity, null for text.
                    MainActivity.lastFeedingId = -1;
                    MainActivity.lastFeedingDate = null;
                    MainActivity.lastFeedingTime = null;
                    MainActivity.lastFeedingTitle = -1;
                    MainActivity.lastFeedingQuantity = 0;
                    MainActivity.lastFeedingNote = null;
                }

                if (lastRecords[1] != null) {
                    MainActivity.lastDiapersId = lastRecords[1].get_id();
                    MainActivity.lastDiapersChangeDate = lastRecords[1].getDate();
                    MainActivity.lastDiapersChangeTime = lastRecords[1].getTime();
                    MainActivity.lastDiapersChangeTitle = lastRecords[1].getTitle_id();
                    MainActivity.lastDiapersNote = lastRecords[1].getNote();
                }
                else {
                    MainActivity.lastDiapersId = -1;
                    MainActivity.lastDiapersChangeDate = null;
                    MainActivity.lastDiapersChangeTime = null;
                    MainActivity.lastDiapersChangeTitle = -1;
                    MainActivity.lastDiapersNote = null;
                }

                if (lastRecords[2] != null) {
                    MainActivity.sleepId = lastRecords[2].get_id();
                    MainActivity.sleepStartDate = lastRecords[2].getDate();
                    MainActivity.sleepStartTime = lastRecords[2].getTime();
                    MainActivity.sleepEndDate = lastRecords[2].getEndDate();
                    MainActivity.sleepEndTime = lastRecords[2].getEndTime();
                    MainActivity.sleepNote = lastRecords[2].getNote();
                }
                else {
                    MainActivity.sleepId = -1;
                    MainActivity.sleepStartDate = null;
                    MainActivity.sleepStartTime = null;
                    MainActivity.sleepEndDate = null;
                    MainActivity.sleepEndTime = null;
                    MainActivity.sleepNote = null;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void voids) {
                super.onPostExecute(voids);
                // The main activity takes precedence, then the main fragment, then the recycler.
                // No result object is passed; the outcome lives only in the MainActivity fields.
                if (delegateMainActivity != null) {
                    delegateMainActivity.onGetLastOperationsData();
                }
                else if (delegateMainFragment != null) {
                    delegateMainFragment.onGetLastOperationsData();
                }
                else if (delegateRecycler != null) {
                    delegateRecycler.onGetLastOperationsData();
                }
            }
        };
        asyncTask.execute();
    }

    public void getLastFinishedSleepRecord(final int baby_id) {
        // Finds the newest sleep of the given baby that has a non-empty end date, skipping any
        // open sleep. It passes that sleep, or null when none exists, to the recycler and the main
        // fragment.
        AsyncTask<Void, Void, Record> asyncTask = new AsyncTask<Void, Void, Record>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Record doInBackground(Void... voids) {
                RecDbHelper dbHelper = RecDbHelper.getInstance(context);
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                String[] columns = new String[] {"_id", "date", "time",
                        "title", "note", "quantity",
                        "end_date", "end_time"};
                Record lastFinishedSleepRecord = null;
                String selection = "baby_id = " + baby_id;
                selection += " AND title = 4";
                // Both NULL and the empty text that updateRecord writes mean no end, so both are
                // excluded.
                selection += " AND (end_date IS NOT NULL AND end_date != '')";
                // The limit is three, but only the first, newest row is used.
                Cursor cursor_last = db.query(false, "records", columns, "(" + selection + ")", null, null, null,
                        "date DESC, time DESC", "3");
                if (cursor_last.moveToFirst()) {
                    String record_date = cursor_last.getString(cursor_last.getColumnIndex("date"));
                    String record_time = cursor_last.getString(cursor_last.getColumnIndex("time"));
                    String record_end_date = cursor_last.getString(cursor_last.getColumnIndex("end_date"));
                    String record_end_time = cursor_last.getString(cursor_last.getColumnIndex("end_time"));
                    // The Record is built without the row's _id, so it identifies the sleep only
                    // by baby, dates and times. The note and quantity that were queried are not
                    // copied either.
                    lastFinishedSleepRecord = new Record(baby_id, record_date, record_time, RecEntry.SLEEP);
                    lastFinishedSleepRecord.setEndDate(record_end_date);
                    lastFinishedSleepRecord.setEndTime(record_end_time);
                }
                cursor_last.close();
                return lastFinishedSleepRecord;
            }

            @Override
            protected void onProgressUpdate(Void... voids) {
                super.onProgressUpdate(voids);
            }

            @Override
            protected void onPostExecute(Record lastFinishedSleepRecord) {
                super.onPostExecute(lastFinishedSleepRecord);
                // Both receivers are notified, not one or the other, and either may receive null.
                if (delegateRecycler != null) {
                    delegateRecycler.onGetLastFinishedSleepRecord(lastFinishedSleepRecord);
                }
                if (delegateMainFragment != null) {
                    delegateMainFragment.onGetLastFinishedSleepRecord(lastFinishedSleepRecord);
                }
            }
        };
        asyncTask.execute();
    }

    public void getAllBabies() {
        // Reads every column and row of babies in no defined order and hands the cursor to the
        // main activity; it is not closed here.
        AsyncTask<Void, Void, Cursor> asyncTask = new AsyncTask<Void, Void, Cursor>() {
            @Override
            protected Cursor doInBackground(Void... voids) {
                RecDbHelper dbHelper = RecDbHelper.getInstance(context);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                return db.query("babies", null, null, null, null, null, null);
            }

            @Override
            protected void onPostExecute(Cursor cursor) {
                super.onPostExecute(cursor);
                if (delegateMainActivity != null) {
                    delegateMainActivity.onGetAllBabies(cursor);
                }
            }
        };
        asyncTask.execute();
    }

    public void addBaby(final Baby baby) {
        // Inserts a baby row: the name is written to the column named baby_id, and the new _id
        // becomes the baby's id. That _id is the value the records, new_foods and
        // medicines_and_health rows hold in their own baby_id column, as deleteAccount shows.
        AsyncTask<Void, Void, Baby> asyncTask = new AsyncTask<Void, Void, Baby>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Baby doInBackground(Void... voids) {
                RecDbHelper dbHelper = RecDbHelper.getInstance(context);
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                ContentValues values = new ContentValues();
                values.put("baby_id", baby.getName());
                values.put("date_of_birth", baby.getDate_of_birth());
                values.put("theme_id", baby.getTheme_id());
                // A -1 from insert means failure. It is kept through the int cast and checked in
                // onPostExecute.
                long newRowID = db.insert("babies", null, values);
                baby.set_id((int) newRowID);
                return baby;
            }

            @Override
            protected void onProgressUpdate(Void... voids) {
                super.onProgressUpdate(voids);
            }

            @Override
            protected void onPostExecute(Baby baby) {
                super.onPostExecute(baby);
                // A -1 id shows the not-created toast. On success, only the main activity is told,
                // and it receives the Baby with its new id.
                if (baby.get_id() != -1) {
                    if (delegateMainActivity != null) {
                        delegateMainActivity.onBabyAdded(baby);
                    }
                }
                else {
                    Toast.makeText(context, context.getResources().getString(R.string.account_was_not_created), Toast.LENGTH_LONG).show();
                }
            }
        };
        asyncTask.execute();
    }

    public void updateBaby(final Baby baby) {
        // Rewrites the name, birth date and theme of the row whose _id equals the baby's id. The
        // _id put into the values writes the same id back, so the key does not change.
        AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                RecDbHelper dbHelper = RecDbHelper.getInstance(context);
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                ContentValues values = new ContentValues();
                values.put("_id", baby.get_id());
                values.put("baby_id", baby.getName());
                values.put("date_of_birth", baby.getDate_of_birth());
                values.put("theme_id", baby.getTheme_id());
                String whereClause = "_id = ? ";
                return db.update("babies", values, whereClause,
                        new String[]{Integer.toString(baby.get_id())}) > 0;
            }

            @Override
            protected void onProgressUpdate(Void... voids) {
                super.onProgressUpdate(voids);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // Zero rows changed, when no baby has this id, shows the could-not-update toast.
                // On success, only the settings receiver hears of it.
                if (result) {
                    if (delegateSettings != null) {
                        delegateSettings.onBabyUpdated(baby);
                    }
                }
                else {
                    Toast.makeText(context, context.getResources().getString(R.string.could_not_update_info), Toast.LENGTH_LONG).show();
                }
            }
        };
        asyncTask.execute();
    }

    public void deleteAccount(final int baby_id) {
        // Removes the baby's rows from records, new_foods and medicines_and_health before the
        // babies row itself. Only the last delete decides the result. The first three may remove
        // nothing, as for a baby with no entries, without counting as failure, and they stay done
        // even if the babies delete finds no row.
        AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                RecDbHelper dbHelper = RecDbHelper.getInstance(context);
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                db.delete("records", "baby_id = " + baby_id, null);
                db.delete("new_foods", "baby_id = " + baby_id, null);
                db.delete("medicines_and_health", "baby_id = " + baby_id, null);
                return db.delete("babies", "_id = " + baby_id, null) > 0;
            }

            @Override
            protected void onProgressUpdate(Void... voids) {
                super.onProgressUpdate(voids);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (result) {
                    if (delegateSettings != null) {
                        delegateSettings.onAccountDeleted();
                    }
                }
                else {
                    Toast.makeText(context, context.getResources().getString(R.string.account_was_not_deleted), Toast.LENGTH_LONG).show();
                }
            }
        };
        asyncTask.execute();
    }

    public void addHealthRecord(final HealthRecord record) {
        // Inserts a health entry. Missing text columns get empty text instead of NULL, while dose
        // and temperature are written only when above 0, so an unset value is left out of the row.
        AsyncTask<Void, Void, HealthRecord> asyncTask = new AsyncTask<Void, Void, HealthRecord>() {

            @Override
            protected HealthRecord doInBackground(Void... voids) {
                RecDbHelper dbHelper = RecDbHelper.getInstance(context);
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                ContentValues values = new ContentValues();
                values.put("baby_id", record.getBaby_id());
                values.put("date", record.getDate());
                values.put("time", record.getTime());
                String medicineName = record.getDrugName();
                if (medicineName != null) {
                    values.put("medicine_name", medicineName);
                }
                else {
                    values.put("medicine_name", "");
                }
                double dose = record.getDose();
                if (dose > 0) {
                    values.put("dose", dose);
                }
                double temperature = record.getTemperature();
                if (temperature > 0) {
                    values.put("temperature", temperature);
                }

                String note = record.getNote();
                if (record.getNote() != null) {
                    values.put("note", note);
                }
                else {
                    values.put("note", "");
                }

                String vaccine_name = record.getVaccineName();
                if (vaccine_name != null) {
                    values.put("vaccine_name", vaccine_name);
                }
                else {
                    values.put("vaccine_name", "");
                }
                // insert returns -1 on failure; the int cast keeps that, and the HealthRecord
                // takes it as its id.
                long newRowID = db.insert("medicines_and_health", null, values);
                record.set_id((int) newRowID);
                return record;
            }

            @Override
            protected void onPostExecute(HealthRecord record) {
                super.onPostExecute(record);
                // The toast appears whenever the success callback cannot run: on a failed insert,
                // and also when no health-care receiver is set.
                if (record.get_id() != -1 && delegateHealthCare != null) {
                    delegateHealthCare.onHealthRecordAdded();
                }
                else {
                    Toast.makeText(context, context.getResources().getString(R.string.record_was_not_saved), Toast.LENGTH_LONG).show();
                }
            }
        };
        asyncTask.execute();
    }

    /**
     * whereClause is raw SQL whose ? marks are bound to whereArgs. Entries come newest first, and the
     * cursor goes to the health-care delegate, which owns it.
     */
    public void getHealthCareData(final String whereClause, final String... whereArgs) {
        AsyncTask<Void, Void, Cursor> asyncTask = new AsyncTask<Void, Void, Cursor>() {
            @Override
            protected Cursor doInBackground(Void... voids) {
                RecDbHelper dbHelper = RecDbHelper.getInstance(context);
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                String[] columns = new String[] {"_id", "baby_id",
                        "date", "time", "medicine_name",
                        "dose", "temperature", "note",
                        "vaccine_name"};
                return db.query("medicines_and_health", columns, whereClause,
                        whereArgs, null, null,
                        "date DESC, time DESC");
            }

            @Override
            protected void onPostExecute(Cursor cursor) {
                super.onPostExecute(cursor);
                if (delegateHealthCare != null) {
                    delegateHealthCare.onHealthCareDataReceived(cursor);
                }
            }
        };
        asyncTask.execute();
    }

    public void deleteHealthRecord(final int healthRecordId) {
        // Deletes by _id alone. An id that no longer exists deletes nothing, which returns false
        // and shows the not-deleted toast.
        AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                RecDbHelper dbHelper = RecDbHelper.getInstance(context);
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                String where = "_id = " + healthRecordId;
                int rowsDeleted = db.delete("medicines_and_health", where, null);
                if (rowsDeleted > 0) {
                    return true;
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (result) {
                    if (delegateHealthCare != null) {
                        delegateHealthCare.onHealthRecordDeleted();
                    }
                }
                else {
                    Toast.makeText(context, context.getResources().getString(R.string.record_was_not_deleted), Toast.LENGTH_LONG).show();
                }
            }
        };
        asyncTask.execute();
    }

    public void updateHealthRecord(final HealthRecord record) {
        // Rewrites every column of the matching row, _id included with its own value. Unlike
        // addHealthRecord, a dose or temperature of 0 or less is stored as -1 rather than left
        // out, so clearing a value overwrites the old one. Example: a stored dose of 5 updated
        // with dose 0 becomes -1.
        AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                RecDbHelper dbHelper = RecDbHelper.getInstance(context);
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                ContentValues values = new ContentValues();
                int rowID = record.get_id();
                values.put("_id", rowID);
                values.put("baby_id", record.getBaby_id());
                values.put("date", record.getDate());
                values.put("time", record.getTime());
                String medicineName = record.getDrugName();
                if (medicineName != null) {
                    values.put("medicine_name", medicineName);
                }
                else {
                    values.put("medicine_name", "");
                }
                double dose = record.getDose();
                if (dose > 0) {
                    values.put("dose", dose);
                }
                else {
                    values.put("dose", -1);
                }
                double temperature = record.getTemperature();
                if (temperature > 0) {
                    values.put("temperature", temperature);
                }
                else {
                    values.put("temperature", -1);
                }

                String note = record.getNote();
                if (record.getNote() != null) {
                    values.put("note", note);
                }
                else {
                    values.put("note", "");
                }

                String vaccine_name = record.getVaccineName();
                if (vaccine_name != null) {
                    values.put("vaccine_name", vaccine_name);
                }
                else {
                    values.put("vaccine_name", "");
                }


                // Zero rows changed, when no entry has this id, is reported as failure and shows
                // the could-not-update toast.
                return db.update("medicines_and_health",
                        values,
                        "_id = ? ",
                        new String[] {Integer.toString(rowID)}) > 0;
            }

            @Override
            protected void onProgressUpdate(Void... voids) {
                super.onProgressUpdate(voids);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (result) {
                    if (delegateHealthCare != null) {
                        delegateHealthCare.onHealthRecordUpdated();
                    }

                }
                else {
                    Toast.makeText(context, context.getResources().getString(R.string.could_not_update_info), Toast.LENGTH_LONG).show();
                }
            }
        };
        asyncTask.execute();
    }

    public void addNewFood(final Food food) {
        // Inserts a new food row. The allergy flag is stored as NewFoodEntry.TRUE or FALSE. The
        // allergy date and time are written as given, so null stays NULL, and the note goes into
        // spare_foods, with null stored as empty text.
        AsyncTask<Void, Void, Food> asyncTask = new AsyncTask<Void, Void, Food>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Food doInBackground(Void... voids) {
                RecDbHelper dbHelper = RecDbHelper.getInstance(context);
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                ContentValues values = new ContentValues();
                values.put("baby_id", food.getBabyId());
                values.put("product_name", food.getName());
                values.put("date_of_introduction", food.getIntroduction_date());
                values.put("time_of_introduction", food.getIntroduction_time());
                int allergy = (food.isAllergy()) ? NewFoodEntry.TRUE : NewFoodEntry.FALSE;
                values.put("allergy_state", allergy);
                values.put("date_of_allergy", food.getAllergy_date());
                values.put("time_of_allergy", food.getAllergy_time());

                String note = food.getNote();
                if (note != null) {
                    values.put("spare_foods", note);
                }
                else {
                    values.put("spare_foods", "");
                }

                // insert returns -1 on failure, and the Food takes that value as its id for the
                // check in onPostExecute.
                long newRowID = db.insert("new_foods", null, values);
                food.set_id((int) newRowID);
                return food;
            }

            @Override
            protected void onProgressUpdate(Void... progress) {
                super.onProgressUpdate(progress);
            }

            @Override
            protected void onPostExecute(Food food) {
                super.onPostExecute(food);
                // As in addHealthRecord, the toast shows for a failed insert and also when no
                // new-foods receiver is set. On success, the receiver gets the Food with its new
                // id.
                if (food.getId() != -1 && delegateNewFoods != null) {
                    delegateNewFoods.onFoodAdded(food);
                }
                else {
                    Toast.makeText(context, context.getResources().getString(R.string.record_was_not_saved), Toast.LENGTH_LONG).show();
                }
            }
        };
        asyncTask.execute();
    }

    /**
     * where is raw SQL whose ? marks are bound to whereArgs. Foods come with the newest introduction
     * first, and the delegate owns the cursor.
     */
    public void getFoodData(final String where, final String... whereArgs) {
        AsyncTask<Void, Void, Cursor> asyncTask = new AsyncTask<Void, Void, Cursor>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Cursor doInBackground(Void... voids) {
                RecDbHelper dbHelper = RecDbHelper.getInstance(context);
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                String[] columns = new String[] {"_id", "baby_id",
                        "product_name", "date_of_introduction", "time_of_introduction",
                        "allergy_state", "date_of_allergy", "time_of_allergy",
                        "spare_foods"};
                return db.query("new_foods", columns, where,
                        whereArgs, null, null,
                        "date_of_introduction DESC, time_of_introduction DESC");
            }

            @Override
            protected void onProgressUpdate(Void... voids) {
                super.onProgressUpdate(voids);
            }

            @Override
            protected void onPostExecute(Cursor food) {
                super.onPostExecute(food);
                if (delegateNewFoods != null) {
                    delegateNewFoods.onFoodDataReceived(food);
                }
            }
        };
        asyncTask.execute();
    }

    public void updateFood(final Food food) {
        // Writes every column of the row with the food's id, _id included with its own value. The
        // dates and the allergy fields are copied as given, so passing null for them clears them
        // in the row.
        AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                RecDbHelper dbHelper = RecDbHelper.getInstance(context);
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                ContentValues values = new ContentValues();
                int rowID = food.getId();
                values.put("_id", rowID);
                values.put("baby_id", food.getBabyId());
                values.put("product_name", food.getName());
                values.put("date_of_introduction", food.getIntroduction_date());
                values.put("time_of_introduction", food.getIntroduction_time());
                int allergy = (food.isAllergy()) ? NewFoodEntry.TRUE : NewFoodEntry.FALSE;
                values.put("allergy_state", allergy);
                values.put("date_of_allergy", food.getAllergy_date());
                values.put("time_of_allergy", food.getAllergy_time());

                String note = food.getNote();
                if (note != null) {
                    values.put("spare_foods", note);
                }
                else {
                    values.put("spare_foods", "");
                }

                // Zero rows changed, when no food has this id, is reported as failure.
                return db.update("new_foods",
                        values,
                        "_id = ? ",
                        new String[] {Integer.toString(rowID)}) > 0;
            }

            @Override
            protected void onProgressUpdate(Void... voids) {
                super.onProgressUpdate(voids);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (result) {
                    if (delegateNewFoods != null) {
                        delegateNewFoods.onFoodUpdated();
                    }

                }
                else {
                    Toast.makeText(context, context.getResources().getString(R.string.could_not_update_info), Toast.LENGTH_LONG).show();
                }
            }
        };
        asyncTask.execute();
    }

    public void deleteFood(final int foodId) {
        // Deletes by _id alone. An id with no row returns false and shows the not-deleted toast.
        AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                RecDbHelper dbHelper = RecDbHelper.getInstance(context);
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                String where = "_id = " + foodId;
                int rowsDeleted = db.delete("new_foods", where, null);
                if (rowsDeleted > 0) {
                    return true;
                }
                return false;
            }

            @Override
            protected void onProgressUpdate(Void... voids) {
                super.onProgressUpdate(voids);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (result) {
                    if (delegateNewFoods != null) {
                        delegateNewFoods.onFoodDeleted();
                    }
                }
                else {
                    Toast.makeText(context, context.getResources().getString(R.string.record_was_not_deleted), Toast.LENGTH_LONG).show();
                }
            }
        };
        asyncTask.execute();
    }

    /**
     * Callbacks for the main fragment. onRecordAdded gets "last_feeding_title",
     * "last_diapers_change_title", "sleeping", or empty text when the new row was not the newest.
     * onDeleteLastRecord gets the key given to deleteLastRecord along with the removed row.
     * Cursors arrive open and are not closed by this class.
     */
    public interface MainFragmentAsyncResponse {
        void onRecordAdded(String type);
        void onDataReceived(Cursor result);
        void onDeleteLastRecord(String type, Record record);
        void onGetLastOperationsData();
        void onGetLastFinishedSleepRecord(Record sleepRecord);
        void onRecordUpdated();
    }

    /**
     * Callbacks for the records list. onDeleteLastRecord and onRecordDeleted both receive the
     * removed row, and onGetLastFinishedSleepRecord may receive null.
     */
    public interface RecordsRecyclerViewAsyncResponse {
        void onDataReceived(Cursor cursor);
        void onRecordUpdated();
        void onRecordDeleted(Record record);
        void onDeleteLastRecord(Record record);
        void onGetLastOperationsData();
        void onGetLastFinishedSleepRecord(Record sleepRecord);
    }

    /**
     * onRecordRestored fires after any successful addRecord for the current baby on an instance
     * built with this receiver. onGetAllBabies gets an open cursor, and onBabyAdded gets the Baby
     * with its new id.
     */
    public interface MainActivityAsyncResponse {
        void onRecordRestored();
        void onGetLastOperationsData();
        void onGetAllBabies(Cursor babies);
        void onBabyAdded(Baby baby);
    }
    /**
     * Called only from getData, with rows sorted oldest first.
     */
    public interface StatisticsAsyncResponse {
        void onDataReceived(Cursor result);
    }

    /**
     * onBabyUpdated gets the same Baby that was passed to updateBaby, and onAccountDeleted fires
     * only when the babies row was removed.
     */
    public interface AccountSettingsAsyncResponse {
        void onBabyUpdated(Baby baby);
        void onAccountDeleted();
    }

    /**
     * onHealthCareDataReceived gets entries newest first. The other three callbacks carry no data
     * and fire only on success.
     */
    public interface HealthCareActivityAsyncResponse {
        void onHealthRecordAdded();
        void onHealthCareDataReceived(Cursor cursor);
        void onHealthRecordDeleted();
        void onHealthRecordUpdated();
    }

    /**
     * onFoodAdded gets the Food with its new row id. onFoodDataReceived gets an open cursor with
     * the newest introduction first.
     */
    public interface NewFoodsAsyncResponse {
        void onFoodAdded(Food food);
        void onFoodDataReceived(Cursor cursor);
        void onFoodUpdated();
        void onFoodDeleted();
    }
}
