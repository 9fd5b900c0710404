/*
 * Routes a click to one SAdNotifyBar handler chosen by the fixed kind: 0 calls onCloseClick, 1
 * calls onOkClick, and any other value calls onExplainClick.
 */
package com.velsadex.slib.widget;

import android.view.View;

public final class AdNotifyClickListener implements View.OnClickListener {
	public final SAdNotifyBar bar;
	public final int kind;

	public AdNotifyClickListener(SAdNotifyBar bar, int kind) {
		this.kind = kind;
		this.bar = bar;
	}

	@Override
	public final void onClick(View v) {
		switch (kind) {
		case 0:
			bar.onCloseClick(v);
			break;
		case 1:
			bar.onOkClick(v);
			break;
		default:
			bar.onExplainClick(v);
		}
	}
}
