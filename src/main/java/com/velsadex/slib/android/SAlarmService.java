/*
 * Schedules a single exact wake-up alarm that broadcasts an Intent carrying a configurable action
 * name. start cancels any pending alarm and lazily gets the AlarmManager and PendingIntent,
 * keeping both for reuse. It then sets the trigger time from the TickCallback if one is set, else
 * from the next whole minute. Each start call schedules only one alarm, so a later tick needs
 * another start call.
 */
package com.velsadex.slib.android;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

@SuppressWarnings("unused")
public class SAlarmService {
    public static final String ACTION_MINUTE_TICK = "com.velsadex.slib.ACTION_MINUTE_TICK";

    private static final String TAG = "SAlarmService";
    private static final boolean DEBUG = false;
    private static final int MINUTE_INTERVAL = 60000;

    private final String mActionName;
    private AlarmManager mAlarmManager;
    private PendingIntent mPi;
    private TickCallback mTickCallback;

    private static void log(final String str) {
        if (DEBUG) Log.d(TAG, str);
    }

    public interface TickCallback {
        /**
         * Returns an absolute wall-clock time in epoch milliseconds, used directly as the
         * RTC_WAKEUP trigger.
         */
        long next();
    }

    public SAlarmService() {
        this(null);
    }

    public SAlarmService(final String actionName) {
        // A null or empty name falls back to ACTION_MINUTE_TICK.
        mActionName = ((actionName == null) || actionName.isEmpty()) ? ACTION_MINUTE_TICK : actionName;
    }

    public void setTickCallback(final TickCallback tickCallback) {
        mTickCallback = tickCallback;
    }

    public void stop() {
        // Does nothing before the first start, since the AlarmManager is only fetched there.
        if (mAlarmManager != null) mAlarmManager.cancel(mPi);
    }

    public void start(final Context context) {
        stop();

        log("To start AlarmManager");
        if (mAlarmManager == null) mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (mPi == null) {
            final int flag = SBuild.isMarshmallow() ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
            mPi = PendingIntent.getBroadcast(context, 0, new Intent(mActionName), flag);
        }
        // getBroadcast may return null, in which case no alarm is set.
        if (mPi == null) {
            log("Fail to get mPi.");
            return;
        }
        // With the default, a time of 125000 ms gives (125000 / 60000 + 1) * 60000 = 180000.
        final long next;
        if (mTickCallback != null) {
            next = mTickCallback.next();
        } else {
            // Start of the next whole minute
            next = ((System.currentTimeMillis() / MINUTE_INTERVAL) + 1) * MINUTE_INTERVAL;
        }

        if (SBuild.isMarshmallow()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On API 23 and up this alarm also fires while the device is idle in Doze.
                mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next, mPi);
            } else {
                mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, next, mPi);
            }
        } else {
            mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, next, mPi);
        }
    }
}
