/*
 * Holds one preloaded promotional ad in a process-wide singleton and shows it in a dialog. fetch
 * asks SCoreApi for ad data unless a load is running or a fresh ad is already held, and
 * handleFetchResult stores the data with its load time. show displays the ad; handleShowResult
 * then records the show time and, unless the user canceled, asks the user to join as a member.
 * mIsShowingAd stays set until askMemberOnFinished clears it, blocking further shows.
 */
package com.velsadex.slib.ad.business;

import android.util.Log;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.business.SAdController;
import com.velsadex.slib.core.SCoreApi;
import com.velsadex.slib.dialog.SPmtDlg;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.info.SPmtInfo;
import com.velsadex.slib.utils.SDateTime;

public class SPmtAppAd {
    public static final boolean DEBUG = true;
    private static final String TAG = "SPmtAppAd";
    private static void log(String s) {
        Log.i(TAG, s);
    }


    private static SPmtAppAd sInstance;

    /**
     * A loaded ad stays usable for 8 × 60 × 60 = 28800 seconds; e.g. an ad loaded at 1000 expires
     * at 29800.
     */
    private static final int PRELOAD_AD_AVAILABLE_TIME = 8 * 60 * 60; //sec.

    private SPmtInfo mPmtInfo = null;

    private boolean mIsLoadingAd = false;

    private boolean mIsShowingAd = false;

    private int mLoadEpoch = 0;

    private EventHandler mEventHandler;

    public interface EventHandler {
        void onLoadFail();
        void onShowAdComplete();

        void onNotReadyToShow();
    }

    private SPmtAppAd() {

    }

    public static SPmtAppAd getInstance() {
        if (sInstance == null) {
            sInstance = new SPmtAppAd();
        }
        return sInstance;
    }

    /**
     * Fires onLoadFail both for a nonzero errCode and for a successful fetch whose stored info is
     * empty; mIsLoadingAd is cleared first so a later fetch can retry.
     */
    public void handleFetchResult(int errCode, String msg) {
        mIsLoadingAd = false;
        if (errCode == 0) {
            mPmtInfo = new SPmtInfo();
            mPmtInfo.load();
            if (!mPmtInfo.isEmpty()) {
                mLoadEpoch = SDateTime.getEpochTime();
                return;
            }
        }

        if (mEventHandler != null) {
            mEventHandler.onLoadFail();
        }
    }

    public void handleShowResult(SActivityBase host, boolean canceled) {
        SConfigsBase.setPopAdShowTimestamp(SDateTime.getEpochTime());

        if (mEventHandler != null) {
            mEventHandler.onShowAdComplete();
        }

        mPmtInfo = null;

        if (canceled) {
            mIsShowingAd = false;
        } else {
            SAdController.getInstance().askJoinMember(host);
        }
    }

    public void askMemberOnFinished() {
        mIsShowingAd = false;
    }

    public void fetch(SActivityBase host) {
        if (!mIsLoadingAd && !isAdAvailable()) {
            log("loading pmt ad...");
            mIsLoadingAd = true;
            SCoreApi.getInstance().fetchPmt((errCode, msg) -> handleFetchResult(errCode, msg));
        }
    }

    public boolean isAdAvailable() {
        int now = SDateTime.getEpochTime();
        return !(mPmtInfo == null || mPmtInfo.isEmpty() || now >= mLoadEpoch + PRELOAD_AD_AVAILABLE_TIME);
    }

    public void setEventHandler(EventHandler eventHandler) {
        mEventHandler = eventHandler;
    }

    public void show(SActivityBase host) {
        if (mIsShowingAd) return;

        // When no ad is available, show starts a new fetch and reports onNotReadyToShow instead of
        // showing.
        if (!isAdAvailable()) {
            log("Can not show ad.");
            mLoadEpoch = 0;
            fetch(host);
            if (mEventHandler != null) {
                mEventHandler.onNotReadyToShow();
            }
            return;
        }

        // Zeroing the load epoch makes isAdAvailable treat the held ad as expired, so the next
        // fetch loads a new one.
        mLoadEpoch = 0;
        mIsShowingAd = true;
        SPmtDlg.showDialog(host, mPmtInfo,
                canceled -> handleShowResult(host, canceled));
    }

}
