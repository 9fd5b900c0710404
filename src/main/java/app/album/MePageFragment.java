/*
 * Me (settings) tab page. init needs a host. It sets up login, registers red dots for the FAQ and
 * authors' works rows, and builds the wait window. It also matches the notification switch to the
 * saved setting and attaches a MeOptionClickListener action, or the password and copy-pictures
 * switchers, to each row. update resumes login, hides authors' works when ad control is forbidden,
 * and resyncs the switches. Settings changes call scheduleRefresh, which folds them into one
 * pendingTask run a second after the last change. Back presses go to the two switchers first.
 */
package app.album;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velsadex.slib.activity.tab.MultiCallbackForwarder;
import com.velsadex.slib.activity.tab.SPageFragmentBase;
import com.velsadex.slib.business.SAdController;
import com.velsadex.slib.core.SHandler;
import com.velsadex.slib.dialog.SDonateDlg;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.login.IndexedRunnable;
import com.velsadex.slib.login.SLogin;
import com.velsadex.slib.widget.SCopyPicsSwitcher;
import com.velsadex.slib.widget.SImageSwitcher;
import com.velsadex.slib.widget.SPwdProtSwitcher;
import com.velsadex.slib.platform.SRedDotManager;
import com.velsadex.slib.widget.SRedDotTextView;
import com.velsadex.slib.widget.SWaitingWindow;
import com.velsadex.timebook.MainActivity;
import com.velsadex.timebook.R;

public class MePageFragment extends SPageFragmentBase {
    /**
     * Labels for the sync setting in picker order: index 0, 1 or 2 is the value stored by
     * SConfigsBase.setSynchronization.
     */
    public static final int[] SYNC_OPTIONS = {com.velsadex.slib.ad.R.string.slib_off,
            com.velsadex.slib.ad.R.string.slib_wifi_only, com.velsadex.slib.ad.R
            .string.slib_wifi_data};
    public SHandler handler;
    public SWaitingWindow waitingWindow;
    /**
     * One instance shared by every scheduleRefresh call, so removeCallbacks can cancel the run
     * posted by an earlier call.
     */
    public final IndexedRunnable pendingTask = new IndexedRunnable(4, this);

    public MePageFragment() {
        super(R.layout.page_me);
    }

    @Override
    public final void init() {
        MainActivity activity = (MainActivity) getHost();
        // Returns before any row is set up when the page has no host.
        if (activity == null) {
            return;
        }
        SLogin.init(this, new MultiCallbackForwarder(12, activity));
        activity.redDotManager.register(SRedDotManager.RED_DOT_CODE_FAQ, R.id.rdtv_me_faq);
        activity.redDotManager.register(SRedDotManager.RED_DOT_CODE_AUTH_WORK, R.id.rdtv_me_authors_works);
        ((SRedDotTextView) findViewById(R.id.rdtv_me_faq)).setText(getString(com.velsadex.slib.ad.R.string.slib_faq),
                15, R.color.colorMajorText);
        ((SRedDotTextView) findViewById(R.id.rdtv_me_authors_works)).setText(getString(com.velsadex.slib.R.string
                .slib_authors_works), 15, R.color.colorMajorText);
        ViewGroup frame = (ViewGroup) findViewById(R.id.lay_me_frame);
        this.waitingWindow = new SWaitingWindow(frame, 1);
        SImageSwitcher sisNotification = (SImageSwitcher) findViewById(R.id.sis_me_notification);
        // Side B stands for notifications on and side A for off; update applies the same mapping.
        if (SConfigsBase.isNotificationOn()) {
            sisNotification.setToSideB();
        } else {
            sisNotification.setToSideA();
        }
        sisNotification.setOnSideChangedListener(new MultiCallbackForwarder(13, this));
        findViewById(R.id.lay_me_sync).setOnClickListener(new MeOptionClickListener(this, 0));
        ((SPwdProtSwitcher) findViewById(R.id.pps_me_password)).setHost(activity, null);
        ((SCopyPicsSwitcher) findViewById(R.id.cps_me_copy_pics)).setup(activity, new CopyPicsHandler(this, activity));
        findViewById(R.id.lay_me_share).setOnClickListener(new MeOptionClickListener(this, 1));
        View layThanks = findViewById(R.id.lay_me_thanks);
        View layThanksLine = findViewById(R.id.lay_me_thanks_line);
        // The thanks row and its divider both follow donate availability, but the click listener
        // is attached in either case.
        boolean donateAvailable = SDonateDlg.available();
        layThanks.setVisibility(donateAvailable ? View.VISIBLE : View.GONE);
        layThanksLine.setVisibility(donateAvailable ? View.VISIBLE : View.GONE);
        layThanks.setOnClickListener(new MeOptionClickListener(this, 6));
        findViewById(R.id.lay_me_score).setOnClickListener(new MeOptionClickListener(this, 2));
        findViewById(R.id.lay_me_authors_works).setOnClickListener(new MeOptionClickListener(this, 3));
        findViewById(R.id.lay_me_faq).setOnClickListener(new MeOptionClickListener(this, 4));
        findViewById(R.id.lay_me_terms_of_use).setOnClickListener(new MeOptionClickListener(this, 5));
        ((TextView) findViewById(R.id.tv_me_ver)).setText(SAppInfo.getVer(activity));
    }

    @Override
    public final boolean onBackPressed() {
        SPwdProtSwitcher pps = (SPwdProtSwitcher) findViewById(R.id.pps_me_password);
        // The password switcher gets Back first, then the copy-pictures switcher; only when
        // neither consumes it does Back fall through to the base handler.
        if (pps != null && pps.onBackPressed()) {
            return true;
        }
        SCopyPicsSwitcher cps = (SCopyPicsSwitcher) findViewById(R.id.cps_me_copy_pics);
        return (cps == null || !cps.onBackPressed()) ? super.onBackPressed() : true;
    }

    /**
     * Debounces refreshes: each call cancels the run posted by the previous call and posts
     * pendingTask again 1000 ms out. For example, three changes within one second give a single
     * run one second after the last change.
     */
    public final void scheduleRefresh() {
        if (this.handler != null) {
            this.handler.removeCallbacks(this.pendingTask);
            this.handler = null;
        }
        this.handler = new SHandler();
        // A new handler is created on every call, and the old one is kept only long enough to
        // remove its pending run.
        this.handler.postDelayed(this.pendingTask, 1000L);
    }

    @Override
    public final void update() {
        SLogin.onResume((MainActivity) getHost());
        View authorsWorks = findViewById(R.id.lay_me_authors_works);
        View authorsWorksLine = findViewById(R.id.lay_me_authors_works_line);
        // This one flag hides both the authors' works row and its divider.
        boolean forbidden = SAdController.getInstance().adCtrlForbidden();
        authorsWorks.setVisibility(forbidden ? View.GONE : View.VISIBLE);
        authorsWorksLine.setVisibility(forbidden ? View.GONE : View.VISIBLE);
        SImageSwitcher sisNotification = (SImageSwitcher) findViewById(R.id.sis_me_notification);
        // Re-read on every update, so a change made elsewhere shows when the page returns.
        if (SConfigsBase.isNotificationOn()) {
            sisNotification.setToSideB();
        } else {
            sisNotification.setToSideA();
        }
        SPwdProtSwitcher pps = (SPwdProtSwitcher) findViewById(R.id.pps_me_password);
        // Both switchers refresh their own state on every page update.
        pps.update();
        SCopyPicsSwitcher cps = (SCopyPicsSwitcher) findViewById(R.id.cps_me_copy_pics);
        cps.update();
    }
}
