package com.gmail.bigmeapps.formulafeedingandcare;

import android.app.Application;

import com.jakewharton.threetenabp.AndroidThreeTen;

public class AppClass extends Application {

    public void onCreate(){
        super.onCreate();
        // Loads the time-zone rules from the "tzdb.dat" asset before any org.threeten.bp zone
        // lookup. It runs at process start, ahead of any activity.
        AndroidThreeTen.init(this, "tzdb.dat");
    }
}
