/*
 * Wraps the app's default SharedPreferences for int and boolean values; the getters return the
 * given default when the key is absent.
 */
package com.garvinix.nightmode.eyecure.bluelighteyeprotector.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceStore {
    private SharedPreferences preferences=null;

    public PreferenceStore(Context context){
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public int getInt(String key, int defaultVal){
        return preferences.getInt(key, defaultVal);
    }
    public boolean getBoolean(String key, boolean defaultVal){
        return preferences.getBoolean(key, defaultVal);
    }

    public void putInt(String key, int value){
        // apply writes to disk in the background, but readers in this process see the new value at
        // once.
        preferences.edit().putInt(key, value).apply();
    }
    public void putBoolean(String key, boolean value){
        preferences.edit().putBoolean(key, value).apply();
    }
}
