/*
 * Packs several unrelated deferred actions into one Runnable type, so code can post work without
 * defining a class for each action. The index picks the action and also fixes the runtime type
 * that target must have. A mismatch throws ClassCastException when run() executes, not when the
 * object is built.
 */
package com.velsadex.slib.login;

import com.velsadex.slib.widget.STipTextView;
import com.velsadex.slib.widget.calendarview.SCalendarPage;
import com.velsadex.slib.widget.calendarview.SCalendarViewPager;
import com.velsadex.timebook.MainActivity;

import app.album.MePageFragment;
import app.album.SyncParams;

public final class IndexedRunnable implements Runnable {
    public final int index;
    /**
     * Must be an SAccInfoActivity for 0, an STipTextView for 1, an SCalendarPage for 2, an
     * SCalendarViewPager for 3 and a MePageFragment for anything else.
     */
    public final Object target;

    public IndexedRunnable(int index, Object target) {
        this.index = index;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.index) {
            case 0:
                ((SAccInfoActivity) target).mRunnable.run();
                break;
            case 1:
                ((STipTextView) target).hide();
                break;
            case 2:
                ((SCalendarPage) target).setupViews();
                break;
            case 3:
                SCalendarViewPager.triggerCreatePages((SCalendarViewPager) target);
                break;
            default:
                // The fragment's handler field is cleared before the upload call. For a detached
                // fragment getHost() returns null, and casting null to MainActivity passes null
                // on.
                MePageFragment fragment = (MePageFragment)this.target;
                fragment.handler = null;
                SyncParams.uploadParams((MainActivity) fragment.getHost());
                break;
        }
    }
}
