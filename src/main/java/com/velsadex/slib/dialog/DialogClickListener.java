/*
 * Single click listener shared by several dialogs. The kind chooses the target's type and its
 * handler, and target holds the object the click acts on; for kind 5 that is a text editor rather
 * than a dialog.
 */
package com.velsadex.slib.dialog;

import android.view.View;

import com.velsadex.slib.widget.STextEditor;

public final class DialogClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public DialogClickListener(int kind, Object target) {
        // Target is stored untyped, so the pairing of kind and target type is checked only by the
        // casts in onClick.
        this.target = target;
        this.kind = kind;
    }

    // The kind selects which dialog's click handler the target is passed to.
    public final void onClick(View view) {
        // A mismatched target, for example kind 2 with an SDonateDlg, fails with
        // ClassCastException. Every kind from 9 upward, and any negative kind, goes to the time
        // picker's confirm handler. Kind 7 dismisses without using the view.
        switch (this.kind) {
            case 0:
                ((SOptionItem) this.target).handleClick(view);
                break;
            case 1:
                SBrowserDlg.onCloseClick((SBrowserDlg) this.target, view);
                break;
            case 2:
                SBuyMemberDlg.onCloseClick((SBuyMemberDlg) this.target, view);
                break;
            case 3:
                SDonateDlg.invokeDismiss((SDonateDlg) this.target, view);
                break;
            case 4:
                ((SInputCodeDlg) this.target).cancel(view);
                break;
            case 5:
                SInputCodeDlg.clearText((STextEditor) this.target, view);
                break;
            case 6:
                ((SJoinMemberDlg) this.target).clickSkip(view);
                break;
            case 7:
                ((SPaymentResultDlg) this.target).dismiss();
                break;
            case 8:
                SPmtDlg.onCloseClick((SPmtDlg) this.target, view);
                break;
            default:
                STimePickerDlg.onConfirmClick((STimePickerDlg) this.target, view);
        }

    }
}
