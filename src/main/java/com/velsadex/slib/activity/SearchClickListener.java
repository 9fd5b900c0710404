/*
 * Forwards a click to the search activity's back handler for action 0, or to its clear handler for
 * any other code, as instance calls on the held base.
 */
package com.velsadex.slib.activity;

import android.view.View;

public final class SearchClickListener implements View.OnClickListener {

    public final int action;
    public final SSearchActivityBase base;

    public SearchClickListener(SSearchActivityBase base, int action) {
        this.action = action;
        this.base = base;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.base.onBackClick(view);
                return;
            default:
                this.base.onClearClick(view);
        }
    }
}
