/*
 * Picks outcomes using the current millisecond clock as the only source of variation: hit tests a
 * percentage, and elect chooses an index from integer weights.
 */
package com.velsadex.slib.utils;

import android.util.Log;

import java.util.List;

public class SProbability {
    private static final String TAG = "SProbability";
    private static final boolean DEBUG = false;

    private static void log(String text) {
        if (DEBUG) Log.d(TAG, text);
    }

    private final List<Integer> mMembers;

    public SProbability(List<Integer> members) {
        mMembers = members;
    }

    public static boolean hit(int probability) {
        if (probability < 0 || 100 < probability) throw new IllegalArgumentException("Illegal argument of probability. [0, 100]");
        return (System.currentTimeMillis() % 100) < probability;
    }

    public int elect() {
        if (mMembers == null || mMembers.size() <= 1) return 0;
        long value = System.currentTimeMillis();
        long total = 0;
        for (int p : mMembers) {
            total += p;
        }
        if (total <= 0) return 0;
        // Example: weights [10, 30, 60] give a total of 100; a clock remainder of 35 drops to 25
        // after the first weight and to -5 after the second, so index 1 is returned.
        value = value % total;
        for (int i = 0; i < mMembers.size(); i++) {
            value -= mMembers.get(i);
            if (value < 0) return i;
        }
        return 0;
    }
}
