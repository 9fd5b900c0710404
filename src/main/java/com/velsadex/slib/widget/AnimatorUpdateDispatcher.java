/*
 * Forwards animator ticks to a handler chosen by kind: 0 goes to the SClipFrame rotate listener, 1
 * to its scale listener, and any other value to SNumSlider.updateOffset, so the view must be of
 * the type that kind casts to.
 */
package com.velsadex.slib.widget;

import android.animation.ValueAnimator;
import android.view.View;

public final class AnimatorUpdateDispatcher implements ValueAnimator.AnimatorUpdateListener {
	public final View view;
	public final int kind;

	public AnimatorUpdateDispatcher(int kind, View view) {
		this.kind = kind;
		this.view = view;
	}

	@Override
	public final void onAnimationUpdate(ValueAnimator animation) {
		switch (kind) {
		case 0:
			((SClipFrame) view).mRotateUpdateListener.onAnimationUpdate(animation);
			break;
		case 1:
			((SClipFrame) view).mScaleUpdateListener.onAnimationUpdate(animation);
			break;
		default:
			((SNumSlider) view).updateOffset(animation);
		}
	}
}
