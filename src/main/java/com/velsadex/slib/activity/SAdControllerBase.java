/*
 * Drives showing an ad once the host signals it is ready: readyToShow starts a check on an
 * SHandler that repeats every CHECK_TICK_TIME ms until the subclass reports an ad available, then
 * either shows it at once or offers it through an SAdNotifyBar in the host. setup binds the host
 * and bar id, onPause and onResume toggle the paused flag and reload ads, and subclasses supply
 * init, isAdAvailable, loadAd and showAd.
 */
package com.velsadex.slib.activity;

import android.util.Log;

import com.velsadex.slib.core.SHandler;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.widget.SAdNotifyBar;

public abstract class SAdControllerBase {
    private static final String TAG = "SAdControllerBase";
    public static final boolean DEBUG = false;

    private static final int CHECK_TICK_TIME = 2000; //ms

    public static String sChannel = "";

    private SActivityBase mHost = null;
    private int mAdNotifyBarResId = 0;
    private SHandler mHandler;
    private boolean mPaused = false;
    private boolean mAdShownAlready = false;

    private static void log(String msg) {
        if (DEBUG) Log.i(TAG, msg);
    }

    public void release() {}

    public void setup(SActivityBase host, int barResId) {
        mHost = host;
        mAdNotifyBarResId = barResId;
        mPaused = false;
        mAdShownAlready = false;
    }

    public void finish() { stopCheckRunnable(); }

    public abstract void init(SActivityBase host);

    public abstract boolean isAdAvailable();

    public abstract void loadAd(SActivityBase host);

    public abstract void showAd(SActivityBase host);

    private final Runnable mCheckReadyRunnable = this::checkReady;

    /**
     * Callback from the notify bar: accepting goes to showAdDlg, declining shows the ad directly.
     */
    void onAdDialogChoice(boolean ok) {
        if (ok) showAdDlg();
        else toShowAd();
    }

    /**
     * While paused or with no ad available it reschedules itself; with no host or no bar id it
     * returns without rescheduling, which ends polling, and the same happens when the bar is not
     * found.
     */
    void checkReady() {
        if (mAdShownAlready) {
            stopCheckRunnable();
            return;
        }

        if (!mPaused && isAdAvailable()) {
            if ((mHost == null) || (mAdNotifyBarResId == 0)) return;

            String specialSign = SAppInfo.getSpecialReq(mHost);
            log("Special_Req is " + specialSign);
            if (specialSign.equals("CHNGVN"))
                toShowAd();
            else {
                SAdNotifyBar bar = mHost.findViewById(mAdNotifyBarResId);
                if (bar != null) {
                    // When adDlgDoNotAsk is true the bar asks through onAdDialogChoice; otherwise
                    // showAdDlg is called.
                    if (SConfigsBase.adDlgDoNotAsk())
                        bar.show(this::onAdDialogChoice);
                    else
                        showAdDlg();
                }
            }
        } else {
            log("check no");
            mHandler.postDelayed(mCheckReadyRunnable, CHECK_TICK_TIME);
        }
    }

    /**
     * Drops any pending check and starts over with a fresh handler, so repeated calls never stack
     * checks.
     */
    public void readyToShow() {
        log("readyToShow");
        stopCheckRunnable();
        mHandler = new SHandler();
        mHandler.post(mCheckReadyRunnable);
    }

    private void showAdDlg() {
    }

    /**
     * Also resets mAdShownAlready, which is why toShowAd sets that flag only after calling this.
     */
    private void stopCheckRunnable() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mCheckReadyRunnable);
            mHandler = null;
            mAdShownAlready = false;
        }
    }

    private void toShowAd() {
        if (mHost != null) {
            // Tags the host intent so its next onResume counts as an inside start and skips the
            // splash and password checks after the ad closes.
            mHost.getIntent().putExtra(SActivityBase.EXTRA_START_ACTIVITY_FROM,
                    mHost.getApplicationInfo().packageName);
            showAd(mHost);
            stopCheckRunnable();
            mAdShownAlready = true;
        }
    }

    /**
     * Returns true when a showing notify bar was dismissed, so the caller can treat Back as
     * consumed.
     */
    public boolean onBackPressed() {
        if ((mHost != null) && (mAdNotifyBarResId != 0)) {
            SAdNotifyBar bar = mHost.findViewById(mAdNotifyBarResId);
            if (bar != null && bar.isShowing()) {
                bar.dismiss();
                return true;
            }
        }
        return false;
    }

    public void onPause() {
        // Polling keeps rescheduling while paused, since checkReady does not act until onResume
        // clears this flag.
        mPaused = true;
        if ((mHost != null) && (mAdNotifyBarResId != 0)) {
            SAdNotifyBar bar = mHost.findViewById(mAdNotifyBarResId);
            if (bar != null) bar.release();
        }
    }

    public void onResume() {
        mPaused = false;
        if (mHost != null) loadAd(mHost);
    }
}
