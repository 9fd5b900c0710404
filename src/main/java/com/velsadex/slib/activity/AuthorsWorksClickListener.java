/*
 * Forwards a view click on an authors-works activity to one of two handlers, chosen by the kind
 * fixed when the listener is constructed.
 */
package com.velsadex.slib.activity;

import android.view.View;

public final class AuthorsWorksClickListener implements View.OnClickListener {

    public final int kind;

    public final SAuthorsWorksActivity activity;

    public AuthorsWorksClickListener(SAuthorsWorksActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        // Only kind 0 means back; any other value, not just 1, falls through to the retry handler.
        switch (this.kind) {
            case 0:
                this.activity.onBackClicked(v);
                return;
            default:
                this.activity.onRetryClicked(v);
                return;
        }
    }
}
