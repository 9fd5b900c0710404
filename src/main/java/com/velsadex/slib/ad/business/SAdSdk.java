/*
 * Connects the app's pop-up ad slot to the SPmtAppAd promotional ad singleton and limits how often
 * that ad appears. On app creation it registers a handler that records the show time whenever an
 * ad completes. On app start it preloads an ad for SActivityBase hosts, and show proceeds only
 * when ready allows it.
 */
package com.velsadex.slib.ad.business;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.business.SAdSdkBase;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.utils.SDateTime;

public class SAdSdk extends SAdSdkBase {
    public static final boolean DEBUG = true;
    private static final String TAG = "SAdSdk";
    private static void log(String s) {
        Log.i(TAG, s);
    }

    /**
     * Minimum number of seconds between pop ads, checked in ready against the stored show
     * timestamp.
     */
    private static final int POP_AD_INTERVAL = 60; //sec.

    @Override
    public void onAppCreate(Application app) {
        super.onAppCreate(app);

        SPmtAppAd.getInstance().setEventHandler(new SPmtAppAd.EventHandler() {
            @Override
            public void onLoadFail() {
            }

            @Override
            public void onShowAdComplete() {
                SConfigsBase.setPopAdShowTimestamp(SDateTime.getEpochTime());
            }

            @Override
            public void onNotReadyToShow() {

            }
        });
    }

    @Override
    public void onAppStart(Activity activity) {
        if (activity instanceof SActivityBase) {
            // Only SActivityBase hosts get a preload; other activities are ignored.
            SPmtAppAd.getInstance().fetch((SActivityBase) activity);
        }
    }

    @Override
    public boolean ready(SActivityBase host) {
        if (!super.ready(host)) return false;

        // not ready while still within the interval since the last pop ad
        int now = SDateTime.getEpochTime();
        // Example: with the last show at ts 1000, ready returns false at now 1050 and true at
        // 1061; a timestamp later than now skips the interval check.
        int ts = SConfigsBase.getPopAdShowTimestamp();
        if (ts <= now) {
            if (ts + POP_AD_INTERVAL >= now) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void fetch(SActivityBase host) {
        SPmtAppAd.getInstance().fetch(host);
    }

    @Override
    public void show(SActivityBase host) {
        if (!ready(host)) return;

        SPmtAppAd.getInstance().show(host);
    }

    @Override
    public boolean askMemberOrWatchVideo() {
        return false;
    }

    @Override
    public void playRewardedAd(SActivityBase host, RewardedAdEventHandler eventHandler) {
    }

    @Override
    public void askMemberOnFinished() {
        SPmtAppAd.getInstance().askMemberOnFinished();
    }

    @Override
    public boolean popAdsEnabled() {
        return true;
    }

}
