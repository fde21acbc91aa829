/*
 * App-wide logging: thin wrapper over android.util.Log with one tag, silenced when isDebug is
 * false.
 */
package com.dalviza.Util;

import android.util.Log;

public class CustomLog {

    public static boolean isDebug = true;

    private static final String TAG = "dalviza";

    public static void d(String msg) {
        if (isDebug) {
            Log.d(TAG, msg);
        }
    }

    public static void i(String msg) {
        if (isDebug) {
            Log.i(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (isDebug) {
            Log.e(TAG, msg);
        }
    }
}
