/*
 * Exposes one static entry point that schedules this service through the base job helper under a
 * fixed job ID.
 */
package com.velsadex.timebook;

import android.content.Context;
import android.util.Log;

import com.velsadex.slib.android.SJobServiceBase;

public class NotifyJobService extends SJobServiceBase {
    private static final String TAG = "NotifyJobService";
    private static final boolean DEBUG = false;

    private static final int NOTIFY_JOB_ID = 10002;

    /**
     * Returns the base schedule result; every call uses the same ID, so all callers refer to one
     * job.
     */
    public static boolean schedule(Context context, EventHandler handler) {
        return schedule(context, NOTIFY_JOB_ID, NotifyJobService.class, handler);
    }

    private static void log(final String txt) {
        if (DEBUG) {
            Log.d(TAG, txt);
        }
    }
}
