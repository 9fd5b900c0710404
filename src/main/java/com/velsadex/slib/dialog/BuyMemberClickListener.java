/*
 * Forwards a click on one of four options to the matching static handler of SBuyMemberDlg,
 * together with the captured dialog and the clicked view. The kind chosen when the listener is
 * built decides which handler runs.
 */
package com.velsadex.slib.dialog;

import android.app.Dialog;
import android.view.View;

public final class BuyMemberClickListener implements View.OnClickListener {
    public final SBuyMemberDlg owner;
    public final Dialog dialog;
    public final int kind;

    public BuyMemberClickListener(SBuyMemberDlg owner, Dialog dialog, int kind) {
        this.owner = owner;
        this.dialog = dialog;
        this.kind = kind;
    }

    public final void onClick(View view) {
        // Kinds 0 to 2 select the first to third option handlers; any other value, such as 3 or 7,
        // selects the fourth.
        switch (this.kind) {
            case 0:
                SBuyMemberDlg.onFirstOptionClick(this.owner, this.dialog, view);
                break;
            case 1:
                SBuyMemberDlg.onSecondOptionClick(this.owner, this.dialog, view);
                break;
            case 2:
                SBuyMemberDlg.onThirdOptionClick(this.owner, this.dialog, view);
                break;
            default:
                SBuyMemberDlg.onFourthOptionClick(this.owner, this.dialog, view);
        }

    }
}
