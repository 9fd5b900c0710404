/*
 * Routes clicks on the join-member dialog's three actions to the owner's instance methods, passing
 * the captured dialog and the clicked view.
 */
package com.velsadex.slib.dialog;

import android.app.Dialog;
import android.view.View;

public final class JoinMemberClickListener implements View.OnClickListener {
    public final SJoinMemberDlg owner;
    public final Dialog dialog;
    public final int kind;

    public JoinMemberClickListener(SJoinMemberDlg owner, Dialog dialog, int kind) {
        this.owner = owner;
        this.dialog = dialog;
        this.kind = kind;
    }

    public final void onClick(View view) {
        // 0 is watch video and 1 is weekly member; every other value, such as 2, is join now.
        switch (this.kind) {
            case 0:
                this.owner.clickWatchVideo(this.dialog, view);
                break;
            case 1:
                this.owner.clickWeekMember(this.dialog, view);
                break;
            default:
                this.owner.clickJoinNow(this.dialog, view);
        }

    }
}
