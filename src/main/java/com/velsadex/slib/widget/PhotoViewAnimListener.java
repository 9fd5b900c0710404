/*
 * Forwards animator ticks to one of three SPhotoView update methods chosen by the fixed kind: 0
 * calls updateRebounce, 1 calls updateScale, and any other value calls updateRotate.
 */
package com.velsadex.slib.widget;

import android.animation.ValueAnimator;

public final class PhotoViewAnimListener implements ValueAnimator.AnimatorUpdateListener {
	public final SPhotoView view;
	public final int kind;

	public PhotoViewAnimListener(SPhotoView view, int kind) {
		this.kind = kind;
		this.view = view;
	}

	@Override
	public final void onAnimationUpdate(ValueAnimator animation) {
		switch (kind) {
		case 0:
			view.updateRebounce(animation);
			break;
		case 1:
			view.updateScale(animation);
			break;
		default:
			view.updateRotate(animation);
		}
	}
}
