/*
 * Routes clicks on SAccInfoActivity's views to its static handlers, one listener instance per view
 * with the view's role fixed by the index passed in. Each click passes the activity and the
 * clicked view through unchanged.
 */
package com.velsadex.slib.login;

import android.view.View;

public final class AccInfoClickListener implements View.OnClickListener {
    public final int index;
    public final SAccInfoActivity activity;

    public AccInfoClickListener(SAccInfoActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Indices 0 to 8 each map to one handler. 9 and any value outside 0 to 8, negatives
        // included, reach handleAmbButtonClick, so a wrong index runs that handler instead of
        // throwing.
        switch (this.index) {
            case 0:
                SAccInfoActivity.handleBackClick(this.activity, view);
                break;
            case 1:
                SAccInfoActivity.handleAvatarClick(this.activity, view);
                break;
            case 2:
                SAccInfoActivity.handleNicknameClick(this.activity, view);
                break;
            case 3:
                SAccInfoActivity.handleGenderClick(this.activity, view);
                break;
            case 4:
                SAccInfoActivity.handleBirthdayClick(this.activity, view);
                break;
            case 5:
                SAccInfoActivity.handleSignatureClick(this.activity, view);
                break;
            case 6:
                SAccInfoActivity.handleSecurityCenterClick(this.activity, view);
                break;
            case 7:
                SAccInfoActivity.handleLogoutClick(this.activity, view);
                break;
            case 8:
                SAccInfoActivity.handleAmbBarClick(this.activity, view);
                break;
            default:
                SAccInfoActivity.handleAmbButtonClick(this.activity, view);
                break;
        }
    }
}
