/*
 * Stand-in for MPAndroidChart's Utils: a small working replacement, not the library.
 */
package com.github.mikephil.charting.utils;

import android.os.Build;

public abstract class Utils {

    public static int getSDKInt() {
        return Build.VERSION.SDK_INT;
    }
}
