/*
 * Routes clicks to SFindLocalPwdActivity. Index 0 runs onBackClick, and every other index runs
 * onActionClick.
 */
package com.velsadex.slib.login;

import android.view.View;

public final class FindLocalPwdClickListener implements View.OnClickListener {
    public final int index;
    public final SFindLocalPwdActivity activity;

    public FindLocalPwdClickListener(SFindLocalPwdActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // With only two outcomes, every click reaches one of the two handlers.
        switch (this.index) {
            case 0:
                SFindLocalPwdActivity.onBackClick(this.activity, view);
                break;
            default:
                SFindLocalPwdActivity.onActionClick(this.activity, view);
                break;
        }
    }
}
