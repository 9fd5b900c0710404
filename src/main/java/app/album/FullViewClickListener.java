/*
 * A click listener for the full-view photo page whose behavior is fixed by the kind given at
 * construction. Kind 0 builds a three-item options menu and passes the chosen index to
 * FullViewMenuListener. Any other kind starts a 200 ms fade that takes five controls of the
 * activity to alpha 0. The activity's fading, fullScreen, animator and targetAlpha fields are
 * shared with FullViewPhotoListener and FullViewAnimatorListener. The fade sets fading, and
 * FullViewAnimatorListener kind 0 clears it and sets fullScreen when the set ends, so taps that
 * arrive during a fade are dropped.
 */
package app.album;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.velsadex.slib.dialog.SOptionMenu;
import com.velsadex.timebook.R;

import java.util.ArrayList;

public final class FullViewClickListener implements View.OnClickListener {

    public final int kind;
    public final com.velsadex.timebook.FullViewActivity activity;

    public FullViewClickListener(com.velsadex.timebook.FullViewActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // kind 0 opens the options menu, any other kind fades the controls out
        switch (kind) {
            case 0: {
                // The menu opens only outside full screen and while no fade is marked as running
                // through fading.
                if (!activity.fullScreen) {
                    if (activity.fading) {
                        return;
                    }

                    // The order of this list gives the indices FullViewMenuListener.onClick
                    // switches on: 0 is set as cover, 1 is share and 2 is cancel, which has no
                    // case there.
                    ArrayList<SOptionMenu.Item> l = new ArrayList<>();
                    SOptionMenu.Item item = new SOptionMenu.Item(R.string.set_as_cover);
                    item.fontSizeDp = 17;
                    item.fontColor = -13421773;
                    l.add(item);
                    item = new SOptionMenu.Item(com.velsadex.slib.R.string.slib_share_to_friends);
                    item.fontSizeDp = 17;
                    item.fontColor = -13421773;
                    l.add(item);
                    item = new SOptionMenu.Item(com.velsadex.slib.ad.R.string.slib_cancel);
                    item.fontSizeDp = 17;
                    item.fontColor = -13421773;
                    item.lineSizeDp = 0;
                    l.add(item);
                    SOptionMenu.showDialog(
                            activity,
                            "",
                            l,
                            175,
                            new FullViewMenuListener(activity));
                }
                break;
            }

            default: {
                // The fade-out starts only from the normal state. A second tap during the 200 ms
                // fade, or any tap once full screen is reached, returns here with nothing changed.
                if (activity.fullScreen) {
                    return;
                }
                if (activity.fading) {
                    return;
                }
                // Set before the set starts, so the menu path and this path both ignore taps until
                // the end listener clears it.
                activity.fading = true;
                // A leftover set is cancelled and dropped, so two sets never drive the same five
                // views at once.
                if (activity.animator != null) {
                    activity.animator.cancel();
                    activity.animator = null;
                }
                activity.animator = new AnimatorSet();
                ArrayList<Animator> animators = new ArrayList<>();
                // targetAlpha is the target alpha for all five controls, and 0 fades them fully out.
                // Each fade starts from the view's current alpha, so an interrupted fade carries
                // on without a jump.
                activity.targetAlpha = 0;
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
                // Setting the interpolator and duration on the AnimatorSet applies them to every
                // child animator. This makes all five controls fade in step with the same easing.
                activity.animator.setInterpolator(new DecelerateInterpolator(1.5F));
                activity.animator.setDuration(200);
                activity.animator.removeAllListeners();
                // When the set ends, kind 0 clears fading and animator, sets fullScreen to true
                // and calls updateAlpha.
                activity.animator.addListener(new FullViewAnimatorListener(activity, 0));
                activity.animator.playTogether(animators);
                activity.animator.start();
                break;
            }
        }
    }
}
