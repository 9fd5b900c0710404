/*
 * A Runnable that calls dismiss on its SAdNotifyBar when run; the switch has only a default
 * branch, so every kind value does the same.
 */
package com.velsadex.slib.widget;

public final class AdNotifyDismisser implements Runnable {
	public final SAdNotifyBar bar;
	public final int kind;

	public AdNotifyDismisser(SAdNotifyBar bar, int kind) {
		this.kind = kind;
		this.bar = bar;
	}

	@Override
	public final void run() {
		switch (kind) {
		default:
			bar.dismiss();
		}
	}
}
