/*
 * Routes a view click to one of three static handlers of SAskScoringDlg, chosen by the kind fixed
 * at construction, and passes the owning dialog and the clicked view along.
 */
package com.velsadex.slib.dialog;

import android.view.View;

public final class AskScoringClickListener implements View.OnClickListener {
    public final SAskScoringDlg owner;
    public final int kind;

    public AskScoringClickListener(SAskScoringDlg owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    public final void onClick(View view) {
        // Kind 0 goes to the score handler and 1 to cancel. Every other value, such as 2 or -1,
        // falls through to ask-later.
        switch (this.kind) {
            case 0:
                SAskScoringDlg.onGoScoreClick(this.owner, view);
                break;
            case 1:
                SAskScoringDlg.onCancelClick(this.owner, view);
                break;
            default:
                SAskScoringDlg.onAskLaterClick(this.owner, view);
        }

    }
}
