package app.album;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.velsadex.slib.utils.SScreen;

/**
 * Both modes finish identically: the album panel at offsetY and the list 94 dp below it.
 */
public final class PanelAnimEndListener extends AnimatorListenerAdapter {
	public final int mode;
	public final TimePageFragment host;

	@Override
	public void onAnimationEnd(Animator animator) {
		switch (this.mode) {
		case 0:
			super.onAnimationEnd(animator);
			TimePageFragment frag = this.host;
			frag.albumView.setTranslationY(frag.offsetY);
			TimePageFragment frag2 = this.host;
			View list2 = frag2.listView;
			list2.setTranslationY(SScreen.dpToPx(94.0F) + frag2.offsetY);
			break;
		default:
			super.onAnimationEnd(animator);
			TimePageFragment frag3 = this.host;
			frag3.albumView.setTranslationY(frag3.offsetY);
			TimePageFragment frag4 = this.host;
			View list4 = frag4.listView;
			list4.setTranslationY(SScreen.dpToPx(94.0F) + frag4.offsetY);
			break;
		}
	}

	public PanelAnimEndListener(TimePageFragment host, int mode) {
		this.mode = mode;
		this.host = host;
	}
}
