/*
 * Runs a one-shot vibration or a pattern. It uses the VibrationEffect API when SBuild.isOreo() is
 * true and the older long-based Vibrator calls otherwise.
 */
package com.velsadex.slib.android;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

public class SVibrate {
    private static final boolean DEBUG = false;
    private static final String TAG = "SVibrate";

    /**
     * Durations in milliseconds, meant for the single-shot vibrate call.
     */
    public static final long SHORT_VIB = 50;
    public static final long NORMAL_VIB = 100;
    public static final long LONG_VIB = 200;

    private static void log(final String msg) {}

    public static void vibrate(final Context context, final long duration) {
        Vibrator vibrator = (Vibrator) context.getSystemService(android.content.Context.VIBRATOR_SERVICE);
        if (SBuild.isOreo())
            vibrator.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE));
        else
            vibrator.vibrate(duration);
    }

    /**
     * pattern alternates off and on durations in milliseconds. repeat is the index to loop from,
     * or -1 to play the pattern once.
     */
    public static void vibrate(final Context context, final long[] pattern, final int repeat) {
        Vibrator vibrator = (Vibrator) context.getSystemService(android.content.Context.VIBRATOR_SERVICE);
        if (SBuild.isOreo())
            vibrator.vibrate(VibrationEffect.createWaveform(pattern, repeat));
        else
            vibrator.vibrate(pattern, repeat);
    }
}
