package com.velsadex.slib.widget;

import android.view.View;

/**
 * Holds no target; each static handler receives only the clicked view. Kind 8 and above reach
 * SWindowView, whose handler does nothing; so do kinds 1, 2, 4 and 7, whose owners (SBubbleBase,
 * SClipFrame, SImageButton, SWaitingWindow) now swallow clicks with a no-op lambda of their own.
 */
public final class StaticClickDispatcher implements View.OnClickListener {
	public final int kind;

	public StaticClickDispatcher(int kind) {
		this.kind = kind;
	}

	@Override
	public final void onClick(View v) {
		switch (kind) {
		case 0:
			SAdNotifyBar.onBackgroundClick(v);
			break;
		case 3:
			SCountdownView.handleViewClick(v);
			break;
		case 5:
			SPhotoView.onViewClick(v);
			break;
		case 6:
			STextButton.dispatchClick(v);
			break;
		default:
			SWindowView.dispatchClick(v);
		}
	}
}
