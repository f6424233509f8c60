/*
 * Wraps the app's private SharedPreferences file as a process-wide singleton with typed save and
 * load calls, keyed by the public name constants. Each save commits synchronously and returns
 * whether the write succeeded; each load returns a fixed fallback when the key is absent.
 */
package com.gmail.bigmeapps.formulafeedingandcare.data;

import android.content.Context;
import android.content.SharedPreferences;

// used to save and retrieve persistent data
public class PersistentStorage {

    public static final String IS_FAHRENHEIT = "is_fahrenheit";
    public static final String BOTTLE_UNITS = "bottle_units";
    public static final String MANAGE_ENTRIES_TIP_SHOWN = "manage_entries_tip_shown";
    public static final String ADD_BOTTLE_QUANTITY = "add_bottle_quantity";
    private static final String APP_PREFERENCES = "mySettings";

    private SharedPreferences settings;
    private SharedPreferences.Editor editor;
    private static PersistentStorage mInstance;

    /**
     * Synchronized so two threads cannot both see null and build separate instances; only the
     * application context is kept, so no activity is retained.
     */
    public static synchronized PersistentStorage getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PersistentStorage(context.getApplicationContext());
        }
        return mInstance;
    }

    private PersistentStorage(Context context) {
        settings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        // One editor is created here and reused by every add call.
        editor = settings.edit();
    }

    public boolean addProperty(String propertyName, String value) {
        editor.putString(propertyName, value);
        return editor.commit();
    }

    public boolean addIntProperty(String propertyName, int value) {
        editor.putInt(propertyName, value);
        return editor.commit();
    }

    public boolean addBooleanProperty(String propertyName, boolean flag) {
        editor.putBoolean(propertyName, flag);
        return editor.commit();
    }

    public String getStringProperty(String propertyName) {
        return settings.getString(propertyName, null);
    }

    /**
     * Returns -1 for a missing key, so callers cannot tell an absent value from a stored -1.
     */
    public int getIntProperty(String propertyName) {
        return settings.getInt(propertyName, -1);
    }

    public boolean getBooleanProperty(String propertyName) {
        return settings.getBoolean(propertyName, false);
    }
}
