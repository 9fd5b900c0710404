/*
 * Adapts three callback interfaces onto one untyped target, casting it to whatever type the firing
 * callback needs. The caller must pass a target matching the callback that will actually be
 * invoked, or the cast throws ClassCastException.
 */
package com.velsadex.slib.activity;

import android.content.Intent;

import com.velsadex.slib.widget.SAdNotifyBar;

public final class ListenerForwarder implements SAuthorsWorksItem.EventHandler, SAdNotifyBar.EventHandler, SResultCallback {

    public final Object target;

    public ListenerForwarder(Object target) {
        this.target = target;
    }

    @Override // com.velsadex.slib.widget.SAdNotifyBar.EventHandler
    public final void onDismiss(boolean dismiss) {
        ((SAdControllerBase) this.target).onAdDialogChoice(dismiss);
    }

    @Override // com.velsadex.slib.activity.SAuthorsWorksItem.EventHandler
    public final void onClick(SAuthorsWorksItem item) {
        ((SAuthorsWorksActivity) this.target).onProductClicked(item);
    }

    @Override // com.velsadex.slib.activity.SResultCallback
    public final void onActivityResult(int resultKind, Intent data) {
        // The result kind and data are passed along, but the splash handler finishes regardless of
        // them.
        SSplashActivity.onCloseResult((SSplashActivity) this.target, resultKind, data);
    }
}
