/*
 * Routes clicks to SFindPasswordActivity. Index 0 runs onBackClick, and every other index runs
 * onFindPassClick.
 */
package com.velsadex.slib.login;

import android.view.View;

public final class FindPasswordClickListener implements View.OnClickListener {
    public final int index;
    public final SFindPasswordActivity activity;

    public FindPasswordClickListener(SFindPasswordActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // With only two outcomes, every click reaches one of the two handlers.
        switch (this.index) {
            case 0:
                SFindPasswordActivity.onBackClick(this.activity, view);
                break;
            default:
                SFindPasswordActivity.onFindPassClick(this.activity, view);
                break;
        }
    }
}
