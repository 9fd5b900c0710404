/*
 * Forwards an SJoinMemberDlg's completion code and message to dismissPaid, and a bare dismissal to
 * paidDismiss, so the dialog can be used as both event handler types.
 */
package com.velsadex.slib.dialog;

import com.velsadex.slib.core.SCoreApi;

public final class JoinMemberEventAdapter implements SPaymentResultDlg.EventHandler, SCoreApi.EventHandler {
    public final SJoinMemberDlg owner;

    public JoinMemberEventAdapter(SJoinMemberDlg owner) {
        this.owner = owner;
    }

    public final void onComplete(int code, String msg) {
        this.owner.dismissPaid(code, msg);
    }

    public final void onDismiss() {
        this.owner.paidDismiss();
    }
}
