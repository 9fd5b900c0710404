/*
 * Routes a View click to one of two static handlers by kind: 0 goes to the SDiscoveryItem body
 * handler, and any other value goes to the SDiscoveryActivity back handler, with target cast to
 * match.
 */
package com.velsadex.slib.content;

import android.view.View;

public final class ClickDispatcher implements android.view.View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                SDiscoveryItem.handleBodyClick((SDiscoveryItem) target, view);
                break;
            default:
                SDiscoveryActivity.onBackClick((SDiscoveryActivity) target, view);
                break;
        }
    }
}
