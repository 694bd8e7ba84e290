/*
 * Saves and reads single int, float, boolean and string values by key in one private
 * SharedPreferences file. Every exception is caught, so writes fail silently and reads fall back
 * to the caller's default.
 */
package com.tordeno.dev.raz0r;

import android.content.Context;
import android.content.SharedPreferences;

public class GamePrefs {
    /**
     * Opened once in the constructor and shared by every read and write.
     */
    private SharedPreferences prefs;

    public GamePrefs(Context ctx) {
        // One preferences file named after the package.
        this.prefs = ctx.getSharedPreferences(ctx.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Each write opens its own editor and commits synchronously, so one call saves one key and
     * blocks until done; the commit result is ignored.
     */
    public void Write(String key, int value) {
        try {
            this.prefs.edit().putInt(key, value).commit();
        } catch (Exception e) {
        }
    }

    public void Write(String key, float value) {
        try {
            this.prefs.edit().putFloat(key, value).commit();
        } catch (Exception e) {
        }
    }

    public void Write(String key, boolean value) {
        try {
            this.prefs.edit().putBoolean(key, value).commit();
        } catch (Exception e) {
        }
    }

    public void Write(String key, String value) {
        try {
            this.prefs.edit().putString(key, value).commit();
        } catch (Exception e) {
        }
    }

    /**
     * Returns defaultValue when the key is absent or the read throws, for example when the key
     * holds a float and getInt raises ClassCastException.
     */
    public int ReadInt(String key, int defaultValue) {
        int returnValue;
        try {
            returnValue = this.prefs.getInt(key, defaultValue);
        } catch (Exception e) {
            returnValue = defaultValue;
        }
        return returnValue;
    }

    public float ReadFloat(String key, float defaultValue) {
        float returnValue;
        try {
            returnValue = this.prefs.getFloat(key, defaultValue);
        } catch (Exception e) {
            returnValue = defaultValue;
        }
        return returnValue;
    }

    public boolean ReadBool(String key, boolean defaultValue) {
        boolean returnValue;
        try {
            returnValue = this.prefs.getBoolean(key, defaultValue);
        } catch (Exception e) {
            returnValue = defaultValue;
        }
        return returnValue;
    }

    /**
     * The default is returned as given, so a null default gives null for a missing key.
     */
    public String ReadString(String key, String defaultValue) {
        String returnValue;
        try {
            returnValue = this.prefs.getString(key, defaultValue);
        } catch (Exception e) {
            returnValue = defaultValue;
        }
        return returnValue;
    }

    /**
     * Removing a key that is not present leaves the file unchanged.
     */
    public void Remove(String key) {
        try {
            this.prefs.edit().remove(key).commit();
        } catch (Exception e) {
        }
    }
}
