package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velsadex.slib.utils.SDateTime;
import com.velsadex.timebook.MainActivity;

/**
 * Receives the minute ticks and time or date changes that MainActivity registers it for. Each one
 * re-arms the activity's alarm, and when the day has changed the current page is refreshed.
 */
public final class TimeTickReceiver extends BroadcastReceiver {
    public final MainActivity activity;

    public TimeTickReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The alarm fires only once per start, so every tick schedules the next one.
        if (activity.alarmService != null) {
            activity.alarmService.start(activity);
        }
        int today = SDateTime.getDepoch(0);
        if (today != activity.currentDay) {
            activity.currentDay = today;
            activity.updateCurrentPage();
        }
    }
}
