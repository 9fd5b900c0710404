package com.velsadex.slib.widget;

import android.content.Intent;

import com.velsadex.slib.activity.SResultCallback;

/**
 * One object implements three callbacks for the same switcher. Each interface method forwards to
 * its own static handler, so no kind value is needed.
 */
public final class PwdProtSwitcherCallback implements SOnWindowClosed, SImageSwitcher.OnSideChangedListener, SResultCallback {
	public final SPwdProtSwitcher switcher;

	public PwdProtSwitcherCallback(SPwdProtSwitcher switcher) {
		this.switcher = switcher;
	}

	@Override
	public final void onActivityResult(int resultCode, Intent data) {
		SPwdProtSwitcher.onPasswordActivityResult(switcher, resultCode, data);
	}

	@Override
	public final void onClosed(int result) {
		SPwdProtSwitcher.onSetPasswordResult(switcher, result);
	}

	@Override
	public final void sideChanged(boolean enabled) {
		SPwdProtSwitcher.onSideToggled(switcher, enabled);
	}
}
