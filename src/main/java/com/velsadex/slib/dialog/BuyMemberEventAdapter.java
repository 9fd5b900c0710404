/*
 * Adapts three event interfaces onto one SBuyMemberDlg. API completion codes, payment-result
 * dismissal and donate dismissal each reach a separate static method of the owner.
 */
package com.velsadex.slib.dialog;

import com.velsadex.slib.core.SCoreApi;

public final class BuyMemberEventAdapter
        implements SPaymentResultDlg.EventHandler, SCoreApi.EventHandler, SDonateDlg.EventHandler {
    public final SBuyMemberDlg owner;

    public BuyMemberEventAdapter(SBuyMemberDlg owner) {
        this.owner = owner;
    }

    public final void onComplete(int code, String msg) {
        SBuyMemberDlg.onApiComplete(this.owner, code, msg);
    }

    public final void onDismiss() {
        SBuyMemberDlg.onPaymentResultDismiss(this.owner);
    }

    /**
     * The boolean overload is kept apart from the no-argument onDismiss, so each dismissal source
     * reaches its own handler.
     */
    public final void onDismiss(boolean result) {
        SBuyMemberDlg.onDonateDismiss(this.owner, result);
    }
}
