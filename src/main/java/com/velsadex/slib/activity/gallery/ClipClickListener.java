/*
 * Routes a click to the clip fragment: kind 0 rotates the clip, and any other kind toggles button
 * visibility.
 */
package com.velsadex.slib.activity.gallery;

import android.view.View;

public final class ClipClickListener implements View.OnClickListener {
    public final int kind;
    public final SGalleryClipFragment fragment;
    public ClipClickListener(SGalleryClipFragment fragment, int kind) { this.kind = kind; this.fragment = fragment; }

    @Override public final void onClick(View view) {
        if (kind != 0) fragment.toggleButtonVisibility(view);
        else fragment.doRotate(view);
    }
}
