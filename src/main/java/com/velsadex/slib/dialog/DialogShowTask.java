/*
 * Runnable that performs deferred work for one of three dialog types, picking the owner's method
 * by kind. The owner must be the subclass the kind expects, or the cast throws.
 */
package com.velsadex.slib.dialog;

public final class DialogShowTask implements Runnable {
    public final SDialogBase owner;
    public final int kind;

    public DialogShowTask(SDialogBase owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    public final void run() {
        // Kind 0 runs the buy-member posted task and 1 resets the donate payment; any other value
        // clears payment on a join-member dialog.
        switch (this.kind) {
            case 0:
                SBuyMemberDlg.runPostedTask((SBuyMemberDlg)this.owner);
                break;
            case 1:
                SDonateDlg.invokeResetPayment((SDonateDlg)this.owner);
                break;
            default:
                ((SJoinMemberDlg)this.owner).paymentCleared();
        }

    }
}
