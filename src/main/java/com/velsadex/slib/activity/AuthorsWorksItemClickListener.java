/*
 * Forwards a view click to an authors-works item, picking its body or button handler from the kind
 * given at construction.
 */
package com.velsadex.slib.activity;

import android.view.View;

public final class AuthorsWorksItemClickListener implements View.OnClickListener {

    public final int kind;

    public final SAuthorsWorksItem item;

    public AuthorsWorksItemClickListener(SAuthorsWorksItem item, int kind) {
        this.kind = kind;
        this.item = item;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        // Kind 0 goes to the body handler; every other kind reaches the button handler.
        switch (this.kind) {
            case 0:
                this.item.onBodyClicked(v);
                return;
            default:
                this.item.onButtonClicked(v);
                return;
        }
    }
}
