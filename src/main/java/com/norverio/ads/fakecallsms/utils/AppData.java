/*
 * Stores and reads ints, longs and strings in one private preferences file named "ASB", so equal
 * key strings from any screen overwrite each other. Each method opens the file from the given
 * context on every call. Writes use commit, which writes synchronously. The put methods return
 * true whatever commit reports, while removeKey returns commit's own result. Getters return the
 * supplied default when the key is absent.
 */
package com.norverio.ads.fakecallsms.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AppData {

    public static boolean putInt(Context context, String key, int value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ASB", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        // commit finishes writing before it returns, so a read right after sees the value; its
        // boolean result is dropped here.
        editor.commit();
        return true;
    }

    public static int getInt(Context context, String key, int value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ASB", Context.MODE_PRIVATE);
        // Throws ClassCastException if the key holds another type, for example a string stored
        // through putString under the same name.
        return sharedPreferences.getInt(key, value);
    }

    public static boolean putLong(Context context, String key, long value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ASB", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        editor.commit();
        return true;
    }

    public static long getLong(Context context, String key, long value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ASB", Context.MODE_PRIVATE);
        return sharedPreferences.getLong(key, value);
    }

    public static boolean putString(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ASB", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // A null value makes the editor remove the key, which is how callers clear a stored
        // string.
        editor.putString(key, value);
        editor.commit();
        return true;
    }

    public static String getString(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ASB", Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, value);
    }

    public static boolean removeKey(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ASB", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Returns false if the removal could not be written to storage.
        return editor.remove(key).commit();
    }
}
