/*
 * Gates ad display by elapsed time: pass() compares the current epoch second from SDateTime with
 * the last ad-show time kept in SConfigsBase. The minimum gap is static state shared by every
 * caller, and it stays at 15 minutes until setup() replaces it.
 */
package com.velsadex.slib.strategy;

import android.util.Log;

import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.utils.SDateTime;

public class SAdStrategy {
    private static final String TAG = SAdStrategy.class.getSimpleName();
    public static final boolean DEBUG = false;

    private static final int DEFAULT_MIN_INTERVAL = 15 * 60; //second
    private static int sMinInterval = DEFAULT_MIN_INTERVAL;

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg!=null?msg:"null");
        }
    }

    /**
     * Returns true only when curTime - last >= sMinInterval seconds and curTime >= last. A stored
     * time later than now is denied.
     */
    public static boolean pass() {
        int curTime = SDateTime.getEpochTime();
        int last = SConfigsBase.getLastShowAdTime();
        int interval = curTime - last;
        if (interval >= sMinInterval) {
            // This check matters only when sMinInterval is negative, because then a stored time
            // ahead of now can still satisfy the gap test above.
            if (curTime >= last) {
                log("interval PASS curTime" + curTime + " last" + last + " interval" + interval);
                return true;
            }
            log("interval DENIED curTime" + curTime + " last" + last + " interval" + interval);
        } else {
            log("DENIED");
        }
        return false;
    }

    /**
     * The value is in seconds and applies to every later pass() call in the process; it is not
     * range-checked.
     */
    public static void setup(int minInterval) {
        sMinInterval = minInterval;
    }
}
