/*
 * Routes clicks to SModifyPhoneActivity. Index 0 runs onBackClick, and every other index runs
 * onModifyClick.
 */
package com.velsadex.slib.login;

import android.view.View;

public final class ModifyPhoneClickListener implements View.OnClickListener {
    public final int index;
    public final SModifyPhoneActivity activity;

    public ModifyPhoneClickListener(SModifyPhoneActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // With only two outcomes, every click reaches one of the two handlers.
        switch (this.index) {
            case 0:
                SModifyPhoneActivity.onBackClick(this.activity, view);
                break;
            default:
                SModifyPhoneActivity.onModifyClick(this.activity, view);
                break;
        }
    }
}
