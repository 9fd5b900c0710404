/*
 * Routes a click to the review fragment's preview toggle when kind is nonzero, or to a gallery
 * folder item's own click handler for kind 0; target must be the matching type.
 */
package com.velsadex.slib.activity.gallery;

import android.view.View;

public final class SwitchClickListener implements View.OnClickListener {
    public final int kind; public final Object target;
    public SwitchClickListener(int kind, Object target) { this.kind = kind; this.target = target; }

    @Override public final void onClick(View view) {
        if (kind != 0) SGalleryReviewFragment.onPreviewClick((SGalleryReviewFragment) target, view);
        else ((SGalleryFolderItem) target).handleClick(view);
    }
}
