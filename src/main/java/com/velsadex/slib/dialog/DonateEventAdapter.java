/*
 * Connects an SDonateDlg to completion and dismissal events: a completion code and message go to
 * its dismiss-result handler, and a plain dismissal goes to its paid-dismiss handler.
 */
package com.velsadex.slib.dialog;

import com.velsadex.slib.core.SCoreApi;

public final class DonateEventAdapter implements SPaymentResultDlg.EventHandler, SCoreApi.EventHandler {
    public final SDonateDlg owner;

    public DonateEventAdapter(SDonateDlg owner) {
        this.owner = owner;
    }

    public final void onComplete(int code, String msg) {
        SDonateDlg.invokeDismissResult(this.owner, code, msg);
    }

    public final void onDismiss() {
        SDonateDlg.invokePaidDismiss(this.owner);
    }
}
