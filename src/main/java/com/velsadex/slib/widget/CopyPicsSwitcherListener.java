/*
 * Serves as both the window-closed callback and the side-change listener for one
 * SCopyPicsSwitcher. Kind only affects onClosed, where it picks the enable (0), start (1) or
 * disable (any other value) result handler; side changes always go to handleSideChanged.
 */
package com.velsadex.slib.widget;

public final class CopyPicsSwitcherListener implements SOnWindowClosed, SImageSwitcher.OnSideChangedListener {
	public final SCopyPicsSwitcher switcher;
	public final int kind;

	public CopyPicsSwitcherListener(SCopyPicsSwitcher switcher, int kind) {
		this.kind = kind;
		this.switcher = switcher;
	}

	@Override
	public final void onClosed(int result) {
		switch (kind) {
		case 0:
			switcher.handleEnableCopyResult(result);
			break;
		case 1:
			switcher.handleStartCopyResult(result);
			break;
		default:
			switcher.handleDisableCopyResult(result);
		}
	}

	@Override
	public final void sideChanged(boolean enabled) {
		switcher.handleSideChanged(enabled);
	}
}
