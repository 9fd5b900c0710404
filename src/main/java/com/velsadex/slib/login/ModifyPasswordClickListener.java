/*
 * Routes clicks to SModifyPasswordActivity. Index 0 runs onBackClick, and every other index runs
 * onModifyClick.
 */
package com.velsadex.slib.login;

import android.view.View;

public final class ModifyPasswordClickListener implements View.OnClickListener {
    public final int index;
    public final SModifyPasswordActivity activity;

    public ModifyPasswordClickListener(SModifyPasswordActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // With only two outcomes, every click reaches one of the two handlers.
        switch (this.index) {
            case 0:
                SModifyPasswordActivity.onBackClick(this.activity, view);
                break;
            default:
                SModifyPasswordActivity.onModifyClick(this.activity, view);
                break;
        }
    }
}
