/*
 * Maps one click to a gallery-activity action chosen by a kind fixed at construction, so a single
 * class serves several different buttons.
 */
package com.velsadex.slib.activity.gallery;

import android.view.View;

public final class DispatchClickListener implements View.OnClickListener {
    public final SGalleryActivity activity; public final int kind;
    public DispatchClickListener(SGalleryActivity activity, int kind) { this.kind = kind; this.activity = activity; }

    @Override public final void onClick(View view) {
        switch (kind) {
            case 0: activity.finishActivity(view); break;
            case 1: activity.openSystemMenu(view); break;
            case 2: activity.startFragment(SGalleryReviewFragment.class); break;
            case 3: activity.finish(); break;
            case 4: activity.confirm(); break;
            // Any kind above 4 lands here; the review fragment's confirm button is built with kind
            // 5.
            default: SGalleryReviewFragment.onConfirmClick(activity, view);
        }
    }
}
