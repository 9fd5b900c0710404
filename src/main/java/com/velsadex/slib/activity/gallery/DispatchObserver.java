package com.velsadex.slib.activity.gallery;

import androidx.lifecycle.Observer;

import com.velsadex.slib.info.SMediaInfo;

/**
 * Routes a media-info change by kind: 0 to the activity, 1 to the clip fragment, any other value
 * to the review fragment. The target must be of that type.
 */
public final class DispatchObserver implements Observer<Object> {
    public final int kind;
    public final Object target;

    public DispatchObserver(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onChanged(Object obj) {
        int i = this.kind;
        if (i == 0) {
            ((SGalleryActivity) this.target).updateMediaInfo((SMediaInfo) obj);
        } else if (i != 1) {
            SGalleryReviewFragment.onMediaInfoChanged((SGalleryReviewFragment) this.target, (SMediaInfo) obj);
        } else {
            ((SGalleryClipFragment) this.target).setMediaInfo((SMediaInfo) obj);
        }
    }
}
