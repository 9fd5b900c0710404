/*
 * Binds an SNumberPickerDlg button either to dismissing the dialog, for kind 0, or to confirm, for
 * any other kind, passing the clicked view.
 */
package com.velsadex.slib.dialog;

import android.view.View;

public final class NumberPickerClickListener implements View.OnClickListener {
    public final SNumberPickerDlg owner;
    public final int kind;

    public NumberPickerClickListener(SNumberPickerDlg owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.owner.dismissDialog(view);
                break;
            default:
                this.owner.confirm(view);
        }

    }
}
