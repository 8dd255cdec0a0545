package com.rallefen.app.english.kid.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.rallefen.app.english.kid.entity.UserProfile;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Reads and writes the app's key/value settings, all kept in one SharedPreferences file. Each
 * getIntance call wraps that file again; the system caches the file itself, so every wrapper sees
 * the same values. Writes use apply(), so a read right after a write already sees the new value.
 */
public class Preferences {
    private static final String PREF_NAME = "com.rallefen.app.english.kid.preferences";

    private final SharedPreferences sharedPreferences;

    private Preferences(Context context) {
        Context appContext = context.getApplicationContext();
        sharedPreferences = (appContext != null ? appContext : context).getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static Preferences getIntance(Context context) {
        return new Preferences(context);
    }

    /**
     * Returns null when the key was never stored (callers test for null).
     */
    public String getString(String key) {
        return sharedPreferences.getString(key, null);
    }

    /**
     * A null key is ignored; a null value removes the key.
     */
    public void addString(String key, String value) {
        if (key == null) {
            return;
        }
        sharedPreferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public void addBoolean(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }

    public void addInt(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return sharedPreferences.getLong(key, defaultValue);
    }

    public void addLong(String key, long value) {
        sharedPreferences.edit().putLong(key, value).apply();
    }

    public void removeKey(String key) {
        sharedPreferences.edit().remove(key).apply();
    }

    /**
     * Parses the profile JSON that GetUserProfileIntentService stores under the username itself.
     * Returns null when the username is null, nothing is stored, or the text is not a profile.
     */
    public UserProfile getUserProfileFromShared(String username) {
        if (username == null) {
            return null;
        }
        String json = getString(username);
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, UserProfile.class);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
