/*
 * Each isX check compares the device's SDK level from num() with one platform version code, so it
 * is true on that version and on every later one.
 */
package com.velsadex.slib.android;

import android.os.Build;

/**
 * Checks of the running Android version.
 */
public class SBuild {
    /**
     * Reads Build.VERSION.SDK_INT on each call, and every check below goes through it.
     */
    public static int num() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isMarshmallow() {
        return num() >= Build.VERSION_CODES.M;
    }

    public static boolean isNougat() {
        return num() >= Build.VERSION_CODES.N;
    }

    public static boolean isOreo() {
        return num() >= Build.VERSION_CODES.O;
    }

    public static boolean isPie() {
        return num() >= Build.VERSION_CODES.P;
    }

    public static boolean isQ() {
        return num() >= Build.VERSION_CODES.Q;
    }

    public static boolean isR() {
        return num() >= Build.VERSION_CODES.R;
    }
}
