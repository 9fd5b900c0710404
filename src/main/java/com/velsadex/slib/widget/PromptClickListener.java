/*
 * Routes a click to one of three static SPromptWindow handlers chosen by kind: 0 calls
 * onOpenClickedNoButtons, 1 calls onAnswerOneClicked, and any other value calls
 * onAnswerTwoClicked.
 */
package com.velsadex.slib.widget;

import android.view.View;

public final class PromptClickListener implements View.OnClickListener {
	public final SPromptWindow window;
	public final int kind;

	public PromptClickListener(SPromptWindow window, int kind) {
		this.kind = kind;
		this.window = window;
	}

	@Override
	public final void onClick(View v) {
		switch (kind) {
		case 0:
			SPromptWindow.onOpenClickedNoButtons(window, v);
			break;
		case 1:
			SPromptWindow.onAnswerOneClicked(window, v);
			break;
		default:
			SPromptWindow.onAnswerTwoClicked(window, v);
		}
	}
}
