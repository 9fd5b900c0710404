package com.velsadex.slib.widget;

import android.content.Intent;

import com.velsadex.slib.activity.SResultCallback;

/**
 * One object implements three callbacks for the same switcher. Each interface method forwards to
 * its own handler, so no kind value is needed.
 */
public final class PwdProtSwitcherCallback implements SOnWindowClosed, SImageSwitcher.OnSideChangedListener, SResultCallback {
	public final SPwdProtSwitcher switcher;

	public PwdProtSwitcherCallback(SPwdProtSwitcher switcher) {
		this.switcher = switcher;
	}

	@Override
	public final void onActivityResult(int resultCode, Intent data) {
		switcher.handlePasswordActivityResult(resultCode, data);
	}

	@Override
	public final void onClosed(int result) {
		switcher.handleSetPasswordResult(result);
	}

	@Override
	public final void sideChanged(boolean enabled) {
		switcher.handleSideToggled(enabled);
	}
}
