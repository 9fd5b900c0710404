/*
 * Routes clicks to SModifyEmailActivity. Index 0 runs onBackClick, and every other index runs
 * onBindClick.
 */
package com.velsadex.slib.login;

import android.view.View;

public final class ModifyEmailClickListener implements View.OnClickListener {
    public final int index;
    public final SModifyEmailActivity activity;

    public ModifyEmailClickListener(SModifyEmailActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // With only two outcomes, every click reaches one of the two handlers.
        switch (this.index) {
            case 0:
                SModifyEmailActivity.onBackClick(this.activity, view);
                break;
            default:
                SModifyEmailActivity.onBindClick(this.activity, view);
                break;
        }
    }
}
