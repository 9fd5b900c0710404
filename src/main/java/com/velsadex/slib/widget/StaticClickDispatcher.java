package com.velsadex.slib.widget;

import android.view.View;

/**
 * Holds no target; each static handler receives only the clicked view. Kind 8 and above reach
 * SWindowView, whose handler does nothing.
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
		case 1:
			SBubbleBase.onShowClick(v);
			break;
		case 2:
			SClipFrame.forwardClick(v);
			break;
		case 3:
			SCountdownView.onViewClicked(v);
			break;
		case 4:
			SImageButton.onButtonClick(v);
			break;
		case 5:
			SPhotoView.handleViewClick(v);
			break;
		case 6:
			STextButton.dispatchClick(v);
			break;
		case 7:
			SWaitingWindow.onWaitingClick(v);
			break;
		default:
			SWindowView.dispatchClick(v);
		}
	}
}
