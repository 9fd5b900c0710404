package com.velsadex.slib.widget;

import android.view.View;

/**
 * Kind 0 goes to close, kind 1 to ok, and any other value to the explain handler.
 */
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
			SAdNotifyBar.onCloseClick(bar, v);
			break;
		case 1:
			SAdNotifyBar.onOkClick(bar, v);
			break;
		default:
			SAdNotifyBar.onExplainClick(bar, v);
		}
	}
}
