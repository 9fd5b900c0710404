/*
 * Adds one of the gallery's three fragments to the activity: kind 0 adds the list, 1 adds the
 * review, and any other kind adds the clip fragment.
 */
package com.velsadex.slib.activity.gallery;

public final class DispatchRunnable implements Runnable {
    public final SGalleryActivity activity; public final int kind;
    public DispatchRunnable(SGalleryActivity activity, int kind) { this.kind = kind; this.activity = activity; }

    @Override public final void run() {
        switch (kind) {
            case 0: activity.addListFragment(); break;
            case 1: activity.addReviewFragment(); break;
            default: activity.addClipFragment();
        }
    }
}
