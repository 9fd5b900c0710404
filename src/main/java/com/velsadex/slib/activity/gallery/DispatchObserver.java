/*
 * Forwards each LiveData change, cast to SMediaInfo, to the activity, the clip fragment or the
 * review fragment according to kind. The target must have the type that kind expects, or the cast
 * fails when a value arrives.
 */
package com.velsadex.slib.activity.gallery;

import androidx.lifecycle.Observer;

import com.velsadex.slib.info.SMediaInfo;

public final class DispatchObserver implements Observer<Object> {
    public final int kind;
    public final Object target;

    public DispatchObserver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onChanged(Object value) {
        if (this.kind == 0) {
            ((SGalleryActivity) this.target).updateMediaInfo((SMediaInfo) value);
        } else if (this.kind != 1) {
            SGalleryReviewFragment.onMediaInfoChanged((SGalleryReviewFragment) this.target, (SMediaInfo) value);
        } else {
            ((SGalleryClipFragment) this.target).setMediaInfo((SMediaInfo) value);
        }
    }
}
