package com.velsadex.slib.widget;

/**
 * The kind value selects only which window-closed result handler runs. sideChanged ignores kind
 * and always forwards to the same handler.
 */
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
			SCopyPicsSwitcher.dispatchEnableCopyResult(switcher, result);
			break;
		case 1:
			SCopyPicsSwitcher.dispatchStartCopyResult(switcher, result);
			break;
		default:
			SCopyPicsSwitcher.dispatchDisableCopyResult(switcher, result);
		}
	}

	@Override
	public final void sideChanged(boolean enabled) {
		SCopyPicsSwitcher.dispatchSideChanged(switcher, enabled);
	}
}
