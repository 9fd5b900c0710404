/*
 * Forwards a view click on a browser activity to its back or share handler, selected by the kind
 * stored at construction.
 */
package com.velsadex.slib.activity;

import android.view.View;

public final class BrowserClickListener implements View.OnClickListener {

    public final int kind;

    public final SBrowserActivity activity;

    public BrowserClickListener(SBrowserActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        // Only kind 0 triggers back; any other kind value shares.
        switch (this.kind) {
            case 0:
                this.activity.onBackClicked(v);
                return;
            default:
                this.activity.onShareClicked(v);
                return;
        }
    }
}
