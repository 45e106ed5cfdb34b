// Stand-in for MMKV (com.tencent.mmkv.MMKV), whose native library cannot load here: values live in SharedPreferences "mmkv".
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

public class MMKV {

    private static MMKV defaultMMKV;

    private final SharedPreferences preferences;

    private MMKV(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * This stub returns nothing, whereas MMKV's initialize returns its root directory path.
     */
    public static void initialize(Context context) {
        defaultMMKV = new MMKV(context.getSharedPreferences("mmkv", Context.MODE_PRIVATE));
    }

    public static MMKV defaultMMKV() {
        return defaultMMKV;
    }

    public boolean encode(String key, int value) {
        return preferences.edit().putInt(key, value).commit();
    }

    /**
     * SharedPreferences keep no double: its bits are stored as a long.
     */
    public boolean encode(String key, double value) {
        return preferences.edit().putLong(key, Double.doubleToRawLongBits(value)).commit();
    }

    public boolean encode(String key, String value) {
        return preferences.edit().putString(key, value).commit();
    }

    public boolean encode(String key, boolean value) {
        return preferences.edit().putBoolean(key, value).commit();
    }

    public int decodeInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public double decodeDouble(String key, double defaultValue) {
        return preferences.contains(key) ? Double.longBitsToDouble(preferences.getLong(key, 0)) : defaultValue;
    }

    public String decodeString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * This stub returns void, whereas MMKV's clear is the SharedPreferences.Editor method and
     * returns the editor.
     */
    public void clear() {
        preferences.edit().clear().commit();
    }
}
