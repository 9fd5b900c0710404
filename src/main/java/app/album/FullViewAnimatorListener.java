package app.album;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * End callback for the control fades. Kind 0 follows a fade to alpha 0; any other kind follows a
 * fade to alpha 1.
 */
public final class FullViewAnimatorListener extends AnimatorListenerAdapter {

    public final int kind;
    public final com.velsadex.timebook.FullViewActivity activity;

    public FullViewAnimatorListener(com.velsadex.timebook.FullViewActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // kind 0 ends the fade out into full screen, any other kind ends the fade in
        switch (kind) {
            case 0: {
                super.onAnimationEnd(animation);
                // Clearing fading and animator lets taps act again. fullScreen records the
                // reached state before updateAlpha runs.
                activity.fading = false;
                activity.fullScreen = true;
                activity.animator = null;
                activity.updateAlpha();
                break;
            }

            default: {
                super.onAnimationEnd(animation);
                activity.fading = false;
                activity.fullScreen = false;
                activity.animator = null;
                activity.updateAlpha();
                break;
            }
        }
    }
}
