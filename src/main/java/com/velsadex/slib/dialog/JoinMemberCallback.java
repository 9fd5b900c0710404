/*
 * Receives rewarded-ad and login-verification callbacks for an SJoinMemberDlg and forwards them,
 * with the captured dialog, to the owner. Ad completion ignores the kind; verification results are
 * routed by it.
 */
package com.velsadex.slib.dialog;

import android.app.Dialog;

import com.velsadex.slib.business.SAdSdkBase;
import com.velsadex.slib.login.SLogin;

public final class JoinMemberCallback
        implements SAdSdkBase.RewardedAdEventHandler, SLogin.VerifyCallback {
    public final SJoinMemberDlg owner;
    public final Dialog dialog;
    public final int kind;

    public JoinMemberCallback(SJoinMemberDlg owner, Dialog dialog, int kind) {
        this.owner = owner;
        this.dialog = dialog;
        this.kind = kind;
    }

    public final void onDone(boolean rewarded) {
        // Whatever the kind, a finished rewarded ad always lands in watchVideoResult.
        this.owner.watchVideoResult(this.dialog, rewarded);
    }

    public final void verified(boolean ok, boolean member) {
        // Kind 1 follows watching a video and 2 follows join-now; 0, or any other value, follows
        // the weekly-member purchase.
        switch (this.kind) {
            case 1:
                this.owner.watchVideoVerified(this.dialog, ok, member);
                break;
            case 2:
                this.owner.joinNowVerified(this.dialog, ok, member);
                break;
            default:
                this.owner.buyWeekMemberVerified(this.dialog, ok, member);
        }

    }
}
