/*
 * Gates splash display by elapsed time against the last splash time kept in SConfigsBase; the
 * minimum gap is static, 30 minutes until setup() changes it.
 */
package com.velsadex.slib.strategy;

import android.util.Log;

import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.utils.SDateTime;

public class SSplashStrategy {
    private static final String TAG = SSplashStrategy.class.getSimpleName();
    public static final boolean DEBUG = false;
    private static final int DEFAULT_MIN_INTERVAL = 30 * 60; //second
    private static int sMinInterval = DEFAULT_MIN_INTERVAL;

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg!=null?msg:"null");
        }
    }

    public static boolean pass() {
        int curTime = SDateTime.getEpochTime();
        int last = SConfigsBase.getLastShowSplashTime();
        log("last: " + last);
        // The comparison is strict: with last 1000 and a gap of 1800, 2800 is denied and 2801
        // passes. A stored time after now passes, unlike in SAdStrategy.
        if (curTime > last + sMinInterval || curTime < last) {
            log("interval PASS curTime" + curTime + " last" + last + " interval" + sMinInterval);
            return true;
        }
        log("DENIED");
        return false;
    }

    public static void setup(int minInterval) {
        sMinInterval = minInterval;
    }
}
