/*
 * Dispatches a click to one of three static handlers on SShareActivityBase: action 0 is back, 1 is
 * share, and every other value, negatives included, reaches the permission handler.
 */
package com.velsadex.slib.activity;

import android.view.View;

public final class ShareClickListener implements View.OnClickListener {

    public final int action;
    public final SShareActivityBase base;

    public ShareClickListener(SShareActivityBase base, int action) {
        this.action = action;
        this.base = base;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                SShareActivityBase.onBackClicked(this.base, view);
                return;
            case 1:
                SShareActivityBase.onShareClicked(this.base, view);
                return;
            default:
                SShareActivityBase.onPermissionClicked(this.base, view);
        }
    }
}
