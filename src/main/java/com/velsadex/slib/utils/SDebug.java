/*
 * Writes warning messages to the Android log under the fixed tag "SDebug".
 */
package com.velsadex.slib.utils;

import android.util.Log;

/**
 * Debug log.
 */
public class SDebug {
    private static final String TAG = "SDebug";

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
