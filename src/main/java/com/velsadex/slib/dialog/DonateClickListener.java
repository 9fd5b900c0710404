/*
 * Dispatches clicks from the donate dialog. Kinds 0 and 1 each select a card option and any other
 * kind attempts payment, all through static methods of SDonateDlg that receive the owner, dialog
 * and view.
 */
package com.velsadex.slib.dialog;

import android.app.Dialog;
import android.view.View;

public final class DonateClickListener implements View.OnClickListener {
    public final SDonateDlg owner;
    public final Dialog dialog;
    public final int kind;

    public DonateClickListener(SDonateDlg owner, Dialog dialog, int kind) {
        this.owner = owner;
        this.dialog = dialog;
        this.kind = kind;
    }

    public final void onClick(View view) {
        // The dialog is passed along unchanged, so each handler acts on the same window the
        // listener was built for.
        switch (this.kind) {
            case 0:
                SDonateDlg.invokeSelectCardA(this.owner, this.dialog, view);
                break;
            case 1:
                SDonateDlg.invokeSelectCardB(this.owner, this.dialog, view);
                break;
            default:
                SDonateDlg.invokeTryPayNow(this.owner, this.dialog, view);
        }

    }
}
