/*
 * Creates and migrates the app's SQLite file through Android's SQLiteOpenHelper, which calls
 * onCreate when the file is new and onUpgrade when the stored schema version is below
 * DATABASE_VERSION. onCreate builds all four tables in their version 3 shape, while onUpgrade
 * brings a version 1 or 2 file to that shape by creating the tables it lacks and adding the
 * vaccine column. Callers reach the helper through a synchronized singleton bound to the
 * application context.
 */
package com.gmail.bigmeapps.formulafeedingandcare.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class RecDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "records.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the old value on the next
     * open, so a schema change needs a matching branch there as well as the new shape in onCreate.
     */
    private static final int DATABASE_VERSION = 3;

    private static RecDbHelper mInstance;

    /**
     * Lazy singleton, so every caller shares one helper and the single database it keeps open; the
     * application context keeps any activity from being retained.
     */
    public static synchronized RecDbHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new RecDbHelper(context.getApplicationContext());
        }
        return mInstance;
    }

    private RecDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database file does not exist yet, so it must build the full version 3
     * schema directly.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // title holds an INTEGER kind code rather than text, and note, quantity and both end
        // columns are nullable.
        final String SQL_CREATE_RECORDS_TABLE = "CREATE TABLE " +
                RecContract.RecEntry.TABLE_NAME + " (" +
                RecContract.RecEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                RecContract.RecEntry.COLUMN_BABY_ID + " INTEGER NOT NULL, " +
                RecContract.RecEntry.COLUMN_REC_DATE + " TEXT NOT NULL, " +
                RecContract.RecEntry.COLUMN_REC_TIME + " TEXT NOT NULL, " +
                RecContract.RecEntry.COLUMN_REC_TITLE + " INTEGER NOT NULL, " +
                RecContract.RecEntry.COLUMN_REC_NOTE + " TEXT, " +
                RecContract.RecEntry.COLUMN_QUANTITY + " REAL, " +
                RecContract.RecEntry.COLUMN_REC_END_DATE + " TEXT, " +
                RecContract.RecEntry.COLUMN_REC_END_TIME + " TEXT);";

        final String SQL_CREATE_BABIES_TABLE = "CREATE TABLE " +
                RecContract.BabyEntry.TABLE_NAME + " (" +
                RecContract.BabyEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                RecContract.BabyEntry.COLUMN_BABY_NAME + " TEXT NOT NULL, " +
                RecContract.BabyEntry.COLUMN_DATE_OF_BIRTH + " TEXT NOT NULL, " +
                RecContract.BabyEntry.COLUMN_THEME_ID + " INTEGER NOT NULL" + ");";

        // vaccine_name is the last column here, the same position the ALTER in onUpgrade appends
        // it to, so new and upgraded files end up with the same column order.
        final String SQL_CREATE_HEALTH_TABLE = "CREATE TABLE " +
                RecContract.HealthEntry.TABLE_NAME + " (" +
                RecContract.HealthEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                RecContract.HealthEntry.COLUMN_BABY_ID + " INTEGER NOT NULL, " +
                RecContract.HealthEntry.COLUMN_REC_DATE + " TEXT NOT NULL, " +
                RecContract.HealthEntry.COLUMN_REC_TIME + " TEXT NOT NULL, " +
                RecContract.HealthEntry.COLUMN_MEDICINE_NAME + " TEXT, " +
                RecContract.HealthEntry.COLUMN_DOSE + " REAL, " +
                RecContract.HealthEntry.COLUMN_TEMPERATURE + " REAL, " +
                RecContract.HealthEntry.COLUMN_NOTE + " TEXT, " +
                RecContract.HealthEntry.COLUMN_VACCINE_NAME + " TEXT);";

        final String SQL_CREATE_NEW_FOOD_TABLE = "CREATE TABLE " +
                RecContract.NewFoodEntry.TABLE_NAME + " (" +
                RecContract.NewFoodEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                RecContract.NewFoodEntry.COLUMN_BABY_ID + " INTEGER NOT NULL, " +
                RecContract.NewFoodEntry.COLUMN_PRODUCT_NAME + " TEXT NOT NULL, " +
                RecContract.NewFoodEntry.COLUMN_INTRODUCTION_DATE + " TEXT NOT NULL, " +
                RecContract.NewFoodEntry.COLUMN_INTRODUCTION_TIME + " TEXT NOT NULL, " +
                RecContract.NewFoodEntry.COLUMN_ALLERGY + " INTEGER NOT NULL, " +
                RecContract.NewFoodEntry.COLUMN_ALLERGY_DATE + " TEXT, " +
                RecContract.NewFoodEntry.COLUMN_ALLERGY_TIME + " TEXT, " +
                RecContract.NewFoodEntry.COLUMN_FOOD_NOTE + " TEXT" + ");";

        // None of the tables declares a foreign key, so the order of these four statements does
        // not matter.
        sqLiteDatabase.execSQL(SQL_CREATE_RECORDS_TABLE);
        sqLiteDatabase.execSQL(SQL_CREATE_BABIES_TABLE);
        sqLiteDatabase.execSQL(SQL_CREATE_HEALTH_TABLE);
        sqLiteDatabase.execSQL(SQL_CREATE_NEW_FOOD_TABLE);
    }

    /**
     * SQLiteOpenHelper passes DATABASE_VERSION, currently 3, as newVersion; only the three exact
     * version pairs below are handled, and any other pair changes nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // The health table without vaccine_name; the ALTER below then adds that column, so an
        // upgraded table ends up matching the one onCreate builds.
        final String SQL_CREATE_HEALTH_TABLE = "CREATE TABLE " +
                RecContract.HealthEntry.TABLE_NAME + " (" +
                RecContract.HealthEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                RecContract.HealthEntry.COLUMN_BABY_ID + " INTEGER NOT NULL, " +
                RecContract.HealthEntry.COLUMN_REC_DATE + " TEXT NOT NULL, " +
                RecContract.HealthEntry.COLUMN_REC_TIME + " TEXT NOT NULL, " +
                RecContract.HealthEntry.COLUMN_MEDICINE_NAME + " TEXT, " +
                RecContract.HealthEntry.COLUMN_DOSE + " REAL, " +
                RecContract.HealthEntry.COLUMN_TEMPERATURE + " REAL, " +
                RecContract.HealthEntry.COLUMN_NOTE + " TEXT);";

        // Must run after the health table exists; coming from version 1 that means after
        // SQL_CREATE_HEALTH_TABLE, or SQLite reports that there is no such table.
        final String SQL_ALTER_HEALTH_TABLE = "ALTER TABLE " +
                RecContract.HealthEntry.TABLE_NAME + " ADD COLUMN " +
                RecContract.HealthEntry.COLUMN_VACCINE_NAME + " TEXT;";

        // Same definition as in onCreate, so an upgraded new_foods table matches a freshly created
        // one.
        final String SQL_CREATE_NEW_FOOD_TABLE = "CREATE TABLE " +
                RecContract.NewFoodEntry.TABLE_NAME + " (" +
                RecContract.NewFoodEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                RecContract.NewFoodEntry.COLUMN_BABY_ID + " INTEGER NOT NULL, " +
                RecContract.NewFoodEntry.COLUMN_PRODUCT_NAME + " TEXT NOT NULL, " +
                RecContract.NewFoodEntry.COLUMN_INTRODUCTION_DATE + " TEXT NOT NULL, " +
                RecContract.NewFoodEntry.COLUMN_INTRODUCTION_TIME + " TEXT NOT NULL, " +
                RecContract.NewFoodEntry.COLUMN_ALLERGY + " INTEGER NOT NULL, " +
                RecContract.NewFoodEntry.COLUMN_ALLERGY_DATE + " TEXT, " +
                RecContract.NewFoodEntry.COLUMN_ALLERGY_TIME + " TEXT, " +
            RecContract.NewFoodEntry.COLUMN_FOOD_NOTE + " TEXT" + ");";

        // this code is going to be executed only if version 1 is already installed
        if (oldVersion == 1 && newVersion == 2) {
            // create medicines table
            sqLiteDatabase.execSQL(SQL_CREATE_HEALTH_TABLE);
        }

        // if it's the first version of the database
        if (oldVersion == 1 && newVersion == 3)
        {
            // create medicines table
            sqLiteDatabase.execSQL(SQL_CREATE_HEALTH_TABLE);
            // add vaccine_name column to health records table
            sqLiteDatabase.execSQL(SQL_ALTER_HEALTH_TABLE);
            // create new_foods table
            sqLiteDatabase.execSQL(SQL_CREATE_NEW_FOOD_TABLE);
        }

        // A version 2 file already has the health table, so only the vaccine column and new_foods
        // are missing: the ALTER adds vaccine_name, then the CREATE builds new_foods.
        if (oldVersion == 2 && newVersion == 3) {
            // add vaccine_name column to health records table
            sqLiteDatabase.execSQL(SQL_ALTER_HEALTH_TABLE);
            // create new_foods table
            sqLiteDatabase.execSQL(SQL_CREATE_NEW_FOOD_TABLE);
        }
    }
}
