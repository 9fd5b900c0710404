/*
 * Once a panel animation ends, moves the host's album view to offsetY and its list to 94 dp below
 * that. Both mode branches apply the same translations, so mode does not change the result.
 */
package app.album;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.velsadex.slib.utils.SScreen;

public final class PanelAnimEndListener extends AnimatorListenerAdapter {
	public final int mode;
	public final TimePageFragment host;

	@Override
	public void onAnimationEnd(Animator animator) {
		switch (this.mode) {
		case 0:
			super.onAnimationEnd(animator);
			host.albumView.setTranslationY(host.offsetY);
			host.listView.setTranslationY(SScreen.dpToPx(94.0F) + host.offsetY);
			break;
		default:
			super.onAnimationEnd(animator);
			host.albumView.setTranslationY(host.offsetY);
			host.listView.setTranslationY(SScreen.dpToPx(94.0F) + host.offsetY);
			break;
		}
	}

	public PanelAnimEndListener(TimePageFragment host, int mode) {
		this.mode = mode;
		this.host = host;
	}
}
