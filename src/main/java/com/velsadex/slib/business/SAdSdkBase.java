/*
 * Base for ad SDK adapters. Subclasses supply fetching, showing and rewarded playback. This class
 * decides from server flags, the release channel and VIP status whether ads are forbidden. It also
 * tracks open dialogs in a bitmask, so ready is false while any is open. onAppCreate must run
 * before adCtrlForbidden sees non-empty flags, because it sets the channel the switch reads.
 */
package com.velsadex.slib.business;

import android.app.Activity;
import android.app.Application;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.info.SUserAcc;

public abstract class SAdSdkBase {
    public static final boolean DEBUG = false;
    private static final String TAG = "SAdSdkBase";

    /**
     * Static, so one channel value is shared by every SDK instance.
     */
    private static String sChannel;

    private int mDialogMask = 0;

    public interface RewardedAdEventHandler {
        void onDone(final boolean success);
    }

    public void onAppStart(final Activity src) {
        mDialogMask = 0;
    }

    public void onAppMoveToForeground() {
    }

    public void onAppCreate(final Application applicationCtx) {
        sChannel = SAppInfo.getChannel(applicationCtx);
    }

    private static void log(final String msg) {}

    public abstract void fetch(final SActivityBase src);
    public abstract boolean askMemberOrWatchVideo();
    public abstract void show(final SActivityBase src);
    public abstract void askMemberOnFinished();
    public abstract void playRewardedAd(final SActivityBase activity, final RewardedAdEventHandler handler);

    public boolean popAdsEnabled() {
        return false;
    }

    /**
     * Empty flags or a "T" allow ads; otherwise the channel's own letter must be present. Example:
     * flags "YH" on channel "Global" lack "G", so ok stays false and this returns true. Unknown
     * channels test "Y", as "Play" does.
     */
    public boolean adCtrlForbidden() {
        String flags = SConfigsBase.getServerFlags();
        if (flags == null || flags.isEmpty())
            return false;
        log("flags: " + flags);

        if (flags.contains("T"))
            return false;

        boolean ok = false;

        switch (sChannel) {
            case "Play":
                if (flags.contains("Y"))
                    ok = true;
                break;
            case "Huawei":
                if (flags.contains("H"))
                    ok = true;
                break;
            case "Global":
                if (flags.contains("G"))
                    ok = true;
                break;
            default:
                if (flags.contains("Y"))
                    ok = true;
                break;
        }
        return !ok;
    }

    public boolean forbidden() {
        SUserAcc userAcc = new SUserAcc();
        userAcc.load();
        if (userAcc.isVip()) {
            log("Skip ads for VIP -------------");
            return true;
        }
        return adCtrlForbidden();
    }

    public boolean ready(final SActivityBase src) {
        // Drops bits above the four dialog indices before testing, so only dialogs 0 through 3 can
        // block.
        mDialogMask &= 0x0f;
        return mDialogMask == 0;
    }

    public final void setDialogOpened(final int index, final boolean opened) {
        log("misqinqin setDialogOpened " + index + " -> " + opened);
        if (index >= 0 && index < SAdController.DIALOG_ID_MAX) {
            // Example: opening DIALOG_DONATE (2) sets bit value 4, so the mask becomes 4 and ready
            // is false until that dialog is closed. Out-of-range indices are ignored.
            int bit = 1 << index;
            if (opened) {
                mDialogMask |= bit;
            } else {
                mDialogMask &= ~bit;
            }
        }
        log("misqinqin mask " + mDialogMask);
    }
}
