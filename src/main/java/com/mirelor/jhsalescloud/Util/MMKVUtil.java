/*
 * Wraps the default MMKV key-value store in typed setters and getters, with named keys for login,
 * location and device data. init must run first, because every other helper goes through
 * MMKV.defaultMMKV. A missing key reads as 0, 0.0, an empty string or false, so a caller cannot
 * tell it apart from a stored default.
 */
package com.mirelor.jhsalescloud.Util;

import android.content.Context;

import com.tencent.mmkv.MMKV;

public class MMKVUtil {
    public static void init(Context context) {
        MMKV.initialize(context);
    }

    public static void setInt(String key, int value) {
        MMKV.defaultMMKV().encode(key, value);
    }

    public static void setDouble(String key, double value) {
        MMKV.defaultMMKV().encode(key, value);
    }

    public static double getDouble(String key) {
        return MMKV.defaultMMKV().decodeDouble(key, 0);
    }

    public static int getInt(String key) {
        return MMKV.defaultMMKV().decodeInt(key, 0);
    }

    public static void setString(String key, String value) {
        MMKV.defaultMMKV().encode(key, value);
    }

    public static String getString(String key) {
        return MMKV.defaultMMKV().decodeString(key, "");
    }

    public static void setBoolean(String key, boolean value) {
        MMKV.defaultMMKV().encode(key, value);
    }

    public static boolean getBoolean(String key) {
        return MMKV.defaultMMKV().decodeBool(key, false);
    }

    /**
     * Removes every entry in the default store, login and location keys alike.
     */
    public static void clear() {
        MMKV.defaultMMKV().clear();
    }

    /**
     * These key names are public and not final, so reassigning one changes where every caller
     * reads and writes.
     */
    public static class KEYS {
        public static String USER_TOKEN = "user_token";
        public static String USER_TEL = "user_tel";
        public static String USER_PWD = "user_pwd";
        public static String USER_ID = "user_id";
        public static String USER_INFO = "user_info";
        public static String L_LATITUDE = "l_latitude";
        public static String L_LONGITUDE = "l_longitude";
        public static String L_ADDRESS = "l_address";
        public static String L_PROVINCE_ID = "l_province_id";
        public static String L_CITY_ID = "l_city_id";
        public static String L_DISTRICT_ID = "l_district_id";

        public static String J_DEVICE_ID = "j_device_id";
    }
}
