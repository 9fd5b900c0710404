/*
 * Sends a click on an SMsgDlg button to its left or right handler: kind 0 means left and every
 * other value means right.
 */
package com.velsadex.slib.dialog;

import android.view.View;

public final class MsgDlgClickListener implements View.OnClickListener {
    public final SMsgDlg owner;
    public final int kind;

    public MsgDlgClickListener(SMsgDlg owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.owner.handleLeftClick(view);
                break;
            default:
                this.owner.handleRightClick(view);
        }

    }
}
