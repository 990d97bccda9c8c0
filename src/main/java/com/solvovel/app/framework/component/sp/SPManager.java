/*
 * Wraps reads and writes of strings and primitive values in one private SharedPreferences file
 * named sp_sdapp. Each method looks the file up from the given Context, so no state is kept here.
 * Every write opens an editor, puts one value and commits it at once. The two-argument getters
 * supply fixed defaults: null for strings, 0 for int and long, 0.0f for float and false for
 * boolean.
 */
package com.solvovel.app.framework.component.sp;

import android.content.Context;
import android.content.SharedPreferences;

public class SPManager {
    private static final String SP_SDAPP = "sp_sdapp";

    /**
     * Unlike the other members this is an instance method, so it needs an SPManager object; it
     * reports true whatever type the stored value has.
     */
    public boolean isExists(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_SDAPP,
                Context.MODE_PRIVATE);
        return sharedPreferences.contains(key);
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_SDAPP,
                Context.MODE_PRIVATE);

        // commit writes to disk synchronously and returns whether it succeeded; that result is
        // discarded here.
        sharedPreferences.edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key, String defValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_SDAPP,
                Context.MODE_PRIVATE);
        // SharedPreferences throws ClassCastException when the key holds a value of another type,
        // rather than returning defValue.
        return sharedPreferences.getString(key, defValue);
    }

    public static String getString(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_SDAPP,
                Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, null);
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_SDAPP,
                Context.MODE_PRIVATE);

        sharedPreferences.edit().putLong(key, value).commit();
    }

    public static long getLong(Context context, String key, long defValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_SDAPP,
                Context.MODE_PRIVATE);
        return sharedPreferences.getLong(key, defValue);
    }

    public static Long getLong(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_SDAPP,
                Context.MODE_PRIVATE);
        // Returns a boxed Long that is never null: a missing key yields 0, so callers cannot tell
        // absence from a stored zero without isExists.
        return sharedPreferences.getLong(key, 0L);
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_SDAPP,
                Context.MODE_PRIVATE);

        sharedPreferences.edit().putInt(key, value).commit();
    }

    public static int getInt(Context context, String key, int defValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_SDAPP,
                Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, defValue);
    }

    public static int getInt(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_SDAPP,
                Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, 0);
    }
    
    public static void putFloat(Context context, String key, float value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_SDAPP,
                Context.MODE_PRIVATE);

        sharedPreferences.edit().putFloat(key, value).commit();
    }

    public static float getFloat(Context context, String key, float defValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_SDAPP,
                Context.MODE_PRIVATE);
        return sharedPreferences.getFloat(key, defValue);
    }

    public static float getFloat(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_SDAPP,
                Context.MODE_PRIVATE);
        return sharedPreferences.getFloat(key, 0.00f);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_SDAPP,
                Context.MODE_PRIVATE);

        sharedPreferences.edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_SDAPP,
                Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, defValue);
    }

    public static boolean getBoolean(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_SDAPP,
                Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, false);
    }
}
