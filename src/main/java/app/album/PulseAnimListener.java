/*
 * Drives the two halves of the reminder icon pulse started by RemindClickListener. Mode 0 runs
 * when the shrink ends: it snaps the icon to targetScale, advances the remind to its next icon and
 * starts a 150 ms zoom back to scale 1 with a mode 1 listener. Mode 1 runs when that zoom ends: it
 * snaps the scale and clears pulsing. Both halves share the activity's animator, targetScale and
 * pulsing fields.
 */
package app.album;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import com.velsadex.timebook.EditRemindActivity;

import java.util.ArrayList;

public final class PulseAnimListener extends AnimatorListenerAdapter {
    public final int mode;
    public final EditRemindActivity activity;

    public PulseAnimListener(EditRemindActivity activity, int mode) {
        super();
        this.mode = mode;
        this.activity = activity;
    }

    public void onAnimationEnd(Animator animation) {
        switch (mode) {
            case 0:
                super.onAnimationEnd(animation);
                // The finished animator is dropped first so the new zoom can take its place.
                activity.animator = null;
                activity.iconView.setScaleX(activity.targetScale);
                activity.iconView.setScaleY(activity.targetScale);

                final Remind remind = activity.remind;
                if (remind != null) {
                    // Icons cycle through REMIND_COUNT entries, e.g. icon 2 becomes 3, which wraps
                    // to REMIND_DEFAULT 0.
                    remind.icon++;
                    if (remind.icon >= Remind.REMIND_COUNT) {
                        remind.icon = Remind.REMIND_DEFAULT;
                    }

                    final ImageView ivIcon = activity.iconView;
                    if (ivIcon != null) {
                        // The clamps keep the index inside remindIcons even if icon was negative
                        // before the increment, e.g. -5 becomes -4 and then 0.
                        if (remind.icon < 0) {
                            remind.icon = 0;
                        }
                        if (remind.icon >= Remind.REMIND_COUNT) {
                            remind.icon = Remind.REMIND_COUNT - 1;
                        }
                        ivIcon.setImageResource(Remind.remindIcons[remind.icon]);
                    }
                }

                if (activity.animator != null) {
                    activity.animator.cancel();
                    activity.animator = null;
                }

                if (activity.iconView != null) {
                    activity.animator = new AnimatorSet();

                    final ArrayList<Animator> list = new ArrayList<>();

                    // The zoom returns the icon from its current scale to full size 1.
                    activity.targetScale = 1;

                    ObjectAnimator objectAnimator = new ObjectAnimator();       //zoom
                    objectAnimator.setTarget(activity.iconView);
                    objectAnimator.setPropertyName("scaleX");
                    objectAnimator.setFloatValues(activity.iconView.getScaleX(), activity.targetScale);
                    list.add(objectAnimator);
                    objectAnimator = new ObjectAnimator();
                    objectAnimator.setTarget(activity.iconView);
                    objectAnimator.setPropertyName("scaleY");
                    objectAnimator.setFloatValues(activity.iconView.getScaleY(), activity.targetScale);
                    list.add(objectAnimator);
                    activity.animator.setInterpolator(new AccelerateInterpolator(1.5f));
                    activity.animator.setDuration(150);
                    activity.animator.removeAllListeners();
                    // Mode 1 marks the second half, so its end takes the default branch instead of
                    // pulsing again.
                    activity.animator.addListener(new PulseAnimListener(activity, 1));
                    activity.animator.playTogether(list);
                    activity.animator.start();
                }
                break;
            // Any mode other than 0 ends the pulse. Pulsing stays true until here, so taps during
            // either half are ignored.
            default:
                super.onAnimationEnd(animation);
                activity.animator = null;
                activity.iconView.setScaleX(activity.targetScale);
                activity.iconView.setScaleY(activity.targetScale);
                // Clearing `pulsing` lets the next tap start a new pulse.
                activity.pulsing = false;
                break;
        }
    }
}
