/*
 * Relays payment-state updates from SPayController to the purchase dialog that built this handler,
 * along with the dialog, activity and payment captured at construction. Only the new state comes
 * from the caller.
 */
package com.velsadex.slib.dialog;

import android.app.Dialog;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.business.SPayController;
import com.velsadex.slib.business.SPayment;

public final class PaymentStateHandler implements SPayController.EventHandler {
    public final SDialogBase owner;
    public final Dialog dialog;
    public final SActivityBase activity;
    public final SPayment payment;
    public final int kind;

    public PaymentStateHandler(SDialogBase owner, Dialog dialog, SActivityBase activity, SPayment payment, int kind) {
        this.owner = owner;
        this.dialog = dialog;
        this.activity = activity;
        this.payment = payment;
        this.kind = kind;
    }

    public final void onStateUpdated(int state) {
        // Kind 0 serves SBuyMemberDlg and 1 serves SDonateDlg through static methods; any other
        // kind calls the instance method on SJoinMemberDlg. The owner must match the kind or the
        // cast throws.
        switch (this.kind) {
            case 0:
                SBuyMemberDlg.onPayStateUpdated((SBuyMemberDlg)this.owner, this.dialog, this.activity, this.payment, state);
                break;
            case 1:
                SDonateDlg.invokePayResult((SDonateDlg)this.owner, this.dialog, this.activity, this.payment, state);
                break;
            default:
                ((SJoinMemberDlg)this.owner).buyWeekMemberResult(this.dialog, this.activity, this.payment, state);
        }

    }
}
