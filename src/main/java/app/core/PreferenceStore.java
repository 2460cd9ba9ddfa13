/*
 * Wraps the app's default SharedPreferences with typed getters and putters. Each put opens its own
 * editor and saves with apply, so later reads see the value at once while the disk write happens
 * in the background.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class PreferenceStore {

    public static final Companion companion = new Companion();
    private final SharedPreferences prefs;

    public PreferenceStore(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.prefs = defaultSharedPreferences;
    }

    public final boolean getBoolean(String key, boolean defaultValue) {
        return this.prefs.getBoolean(key, defaultValue);
    }

    public final int getInt(String key, int defaultValue) {
        return this.prefs.getInt(key, defaultValue);
    }

    /**
     * A missing key yields an empty string, not null; a key stored with another type makes the
     * platform throw ClassCastException.
     */
    public final String getString(String key) {
        return this.prefs.getString(key, "");
    }

    public final void putBoolean(String key, boolean value) {
        this.prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * Returns the value just written, not the previous one. putLong behaves the same way.
     */
    public final int putInt(String key, int value) {
        this.prefs.edit().putInt(key, value).apply();
        return value;
    }

    public final long putLong(String key, long value) {
        this.prefs.edit().putLong(key, value).apply();
        return value;
    }

    public final void putString(String key, String value) {
        this.prefs.edit().putString(key, value).apply();
    }

    /**
     * Empty holder with a private constructor; companion is its only instance.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
