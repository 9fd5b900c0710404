package com.velsadex.slib.activity.gallery;

import android.view.View;

/**
 * One listener type serves several gallery buttons, with kind picking the handler. Any kind above
 * 4 (the review fragment passes 5) goes to onConfirmClick.
 */
public final class DispatchClickListener implements View.OnClickListener {
    public final SGalleryActivity activity; public final int kind;
    public DispatchClickListener(SGalleryActivity activity, int i) { this.kind = i; this.activity = activity; }

    @Override public final void onClick(View view) {
        switch (kind) {
            case 0: SGalleryActivity.closeActivity(activity, view); break;
            case 1: SGalleryActivity.openSysMenu(activity, view); break;
            case 2: SGalleryClipFragment.openReview(activity, view); break;
            case 3: SGalleryListFragment.finishActivity(activity, view); break;
            case 4: SGalleryListFragment.confirmSelection(activity, view); break;
            default: SGalleryReviewFragment.onConfirmClick(activity, view);
        }
    }
}
