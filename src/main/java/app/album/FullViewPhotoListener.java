/*
 * Receives events from the photo viewer on the full-view page. In full screen, a tap runs the
 * reverse of the fade started by FullViewClickListener: the same five controls animate from their
 * current alpha to 1 over 200 ms. FullViewAnimatorListener kind 1 then clears fading, fullScreen
 * and animator. A request for the system menu opens that menu and then finishes the page.
 */
package app.album;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.animation.DecelerateInterpolator;

import com.velsadex.slib.android.SSysMenu;
import com.velsadex.slib.widget.SPhotoViewer;

import java.util.ArrayList;

public final class FullViewPhotoListener implements SPhotoViewer.EventHandler {

    public final com.velsadex.timebook.FullViewActivity activity;

    public FullViewPhotoListener(com.velsadex.timebook.FullViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(int position, String path) {
        // in full screen a tap fades the controls back in, otherwise it closes the page
        if (activity.fullScreen) {
            // This path does not check fading first, so a tap during a fade-in restarts it from
            // the alpha values the views have reached.
            activity.fading = true;
            if (activity.animator != null) {
                // The old listeners are removed before cancel. Otherwise the cancelled set's end
                // callback would run and set fading back to false right after this line set it to
                // true.
                activity.animator.removeAllListeners();
                activity.animator.cancel();
                activity.animator = null;
            }
            activity.animator = new AnimatorSet();
            ArrayList<Animator> animators = new ArrayList<>();
            activity.targetAlpha = 1;
            ObjectAnimator alpha;
            alpha = new ObjectAnimator();
            alpha.setTarget(activity.moreButton);
            alpha.setPropertyName("alpha");
            alpha.setFloatValues(activity.moreButton.getAlpha(), activity.targetAlpha);
            animators.add(alpha);
            alpha = new ObjectAnimator();
            alpha.setTarget(activity.fullButton);
            alpha.setPropertyName("alpha");
            alpha.setFloatValues(activity.fullButton.getAlpha(), activity.targetAlpha);
            animators.add(alpha);
            alpha = new ObjectAnimator();
            alpha.setTarget(activity.titleView);
            alpha.setPropertyName("alpha");
            alpha.setFloatValues(activity.titleView.getAlpha(), activity.targetAlpha);
            animators.add(alpha);
            alpha = new ObjectAnimator();
            alpha.setTarget(activity.dateView);
            alpha.setPropertyName("alpha");
            alpha.setFloatValues(activity.dateView.getAlpha(), activity.targetAlpha);
            animators.add(alpha);
            alpha = new ObjectAnimator();
            alpha.setTarget(activity.contentView);
            alpha.setPropertyName("alpha");
            alpha.setFloatValues(activity.contentView.getAlpha(), activity.targetAlpha);
            animators.add(alpha);
            activity.animator.setInterpolator(new DecelerateInterpolator(1.5F));
            activity.animator.setDuration(200);
            activity.animator.removeAllListeners();
            // Kind 1 ends the fade-in: fading and fullScreen become false, animator is cleared and
            // updateAlpha runs.
            activity.animator.addListener(new FullViewAnimatorListener(activity, 1));
            activity.animator.playTogether(animators);
            activity.animator.start();
        } else {
            activity.finish();
        }
    }

    @Override
    public final void toGoSysMenu() {
        // The system menu is opened first, and then this page is closed.
        SSysMenu.open(activity);
        activity.finish();
    }
}
