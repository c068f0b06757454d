/*
 * Reads and writes string and int values in one private preferences file, opened by name on each
 * call.
 */
package com.qualario.android.poweredbyTCYOnline.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's stored session and settings; an unset string reads as "" and an unset int as 0. */
public class SharedPrefManager {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("poweredbyTCYOnline", Context.MODE_PRIVATE);
    }

    public static String getPrefVal(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void setPrefVal(Context context, String key, String value) {
        // apply writes to disk in the background; a later read in the same process already sees
        // the value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getIntPrefVal(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void setIntPrefVal(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }
}
