/*
 * Process-wide singleton that sits between activities and a pluggable ad SDK supplied through
 * setSdk. Calls that use the SDK mostly check for it first and then do nothing or return a
 * default, so nothing is shown until setSdk runs. onResume decides, in a fixed order, whether to
 * fetch ads, show a deferred or pop-up ad, or ask the user to join as a member after an ad.
 * Rewarded-ad playback and reporting are routed through dispatcher and listener objects back to a
 * RewardedAdEventHandler.
 */
package com.velsadex.slib.business;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.gallery.CallbackDispatcher;
import com.velsadex.slib.activity.tab.MultiCallbackForwarder;
import com.velsadex.slib.core.SCoreApi;
import com.velsadex.slib.dialog.SJoinMemberDlg;

public class SAdController {
    public static final boolean DEBUG = false;
    private static final String TAG = "SAdController";

    /**
     * Indices into the dialog bitmask kept by SAdSdkBase; DIALOG_ID_MAX bounds the valid range to
     * 0 through 3.
     */
    public static final int DIALOG_JOIN_MEMBER = 0;
    public static final int DIALOG_BUY_MEMBER = 1;
    public static final int DIALOG_DONATE = 2;
    public static final int DIALOG_PAY_RESULT = 3;
    public static final int DIALOG_ID_MAX = 4;

    private static SAdController sInstance;

    private boolean mToShow = false;
    private SAdSdkBase mAdSdk;
    private boolean mAdJustShown = false;
    private boolean mStartFromInsider = false;

    private static void log(final String msg) {}

    public static SAdController getInstance() {
        if (sInstance == null)
            sInstance = new SAdController();
        return sInstance;
    }

    private SAdController() {
    }

    /**
     * Reads a string from the app's manifest meta-data. It returns an empty string if there is no
     * meta-data, the key is absent, the value is one character or shorter, or the package lookup
     * fails.
     */
    public static String getUnitId(final Context context, final String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            String unitId = info.metaData == null ? null : info.metaData.getString(key);
            if (unitId != null && unitId.length() > 1) {
                log("unitId: " + "***");
                return unitId;
            }
        } catch (PackageManager.NameNotFoundException e) {
            log(e.getMessage());
        }
        return "";
    }

    private void onAskJoinMember() {
        // Has no null check, so runAskJoinMember is only usable after setSdk has supplied an SDK.
        mAdSdk.askMemberOnFinished();
    }

    public boolean adCtrlForbidden() {
        // With no SDK installed, ad control counts as forbidden.
        if (mAdSdk == null) {
            return true;
        } else
            return mAdSdk.adCtrlForbidden();
    }

    public void setDialogOpened(final int index, final boolean opened) {
        if (mAdSdk == null)
            return;

        mAdSdk.setDialogOpened(index, opened);
    }

    public boolean ready(final SActivityBase src) {
        if (mAdSdk == null)
            return false;

        return mAdSdk.ready(src);
    }

    public void askJoinMember(final SActivityBase activity) {
        if (mAdSdk == null)
            return;

        // The dialog offers a rewarded video when the SDK prefers it, and a week membership
        // otherwise.
        SJoinMemberDlg.showDialog(activity,
                mAdSdk.askMemberOrWatchVideo() ? SJoinMemberDlg.ActType.WATCH_VIDEO : SJoinMemberDlg.ActType.WEEK_MEMBER,
                new MultiCallbackForwarder(3, this)
        );
    }

    public void setAdJustShown() {
        mAdJustShown = true;
    }

    public void setSdk(final SAdSdkBase adSdk) {
        this.mAdSdk = adSdk;
    }

    public SAdSdkBase getSdk() {
        return mAdSdk;
    }

    /**
     * Order matters here. Fetching happens before the resumeFinished check, so ads load even on a
     * resume that ends early. After that, a deferred toShow request wins, then pop-up ads unless
     * setStartFromInsider(true) was called, and only then the membership prompt after an ad.
     */
    public void onResume(final SActivityBase src) {
        if (mAdSdk == null)
            return;

        if (src.needLoadAds())
            mAdSdk.fetch(src);

        // When pop-up ads are enabled, fetch can run a second time in the same resume.
        if (mAdSdk.popAdsEnabled())
            mAdSdk.fetch(src);

        if (src.resumeFinished())
            return;

        // mToShow is a one-shot flag: toShow sets it, and it is cleared before showing.
        if (mToShow) {
            mToShow = false;
            show(src);
            return;
        }

        if (mAdSdk.popAdsEnabled() && !mStartFromInsider) {
            show(src);
            return;
        }

        // Also one-shot: setAdJustShown arms it, and the next resume that gets this far asks once
        // and clears it.
        if (mAdJustShown) {
            mAdJustShown = false;
            askJoinMember(src);
        }
    }

    public void setStartFromInsider(final boolean fromInsider) {
        mStartFromInsider = fromInsider;
    }

    public void show(final SActivityBase src) {
        if (mAdSdk == null)
            return;

        // forbidden covers VIP users as well as server flags, so show can refuse even when ready
        // returns true.
        if (mAdSdk.forbidden())
            return;

        mAdSdk.show(src);
    }

    public void toShow() {
        mToShow = true;
    }

    public static void runAskJoinMember(final SAdController caller) {
        caller.onAskJoinMember();
    }

    /*--- Watch Rewarded ad ----------------------------------------------------------------------*/
    public static void reportRewardedAd(final SActivityBase activity, final SAdSdkBase.RewardedAdEventHandler handler, final boolean success) {
        SCoreApi.getInstance().reportWatchedRewardedAd(activity, new DispatchListener(handler, success));
    }

    /**
     * Only success reaches the handler; code and remark are not used.
     */
    public static void dispatchRewardDone(final SAdSdkBase.RewardedAdEventHandler handler,
                                          final boolean success, final int code, final String remark) {
        if (handler != null)
            handler.onDone(success);
    }

    public void playRewardedAd(final SActivityBase activity, final SAdSdkBase.RewardedAdEventHandler handler) {
        if (mAdSdk == null)
            return;
        // The SDK receives a dispatcher that wraps the activity and the handler, rather than the
        // handler itself.
        mAdSdk.playRewardedAd(activity, new CallbackDispatcher(2, activity, handler));
    }
}
