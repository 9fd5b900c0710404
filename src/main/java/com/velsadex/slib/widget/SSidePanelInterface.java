/*
 * Declares show and hide with eight edge and corner directions. Helper animates a view's
 * translation off screen toward the chosen direction, and back to zero on show. hide computes the
 * offsets from the view's position and the SScreen size. If the view is unsized or already hidden,
 * hide stores the direction instead, and the layout callback replays it once the view has a size.
 * Each call cancels any running AnimatorSet before starting a new one, and the end listener pins
 * the final translation and notifies the SOnEffectPlaying callback.
 */
package com.velsadex.slib.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.Interpolator;

import com.velsadex.slib.utils.SScreen;

import java.util.ArrayList;
import java.util.List;

/*
 * The common interface defined for the SLib widgets that can be hidden.
 */
public interface SSidePanelInterface {
    /*
     * The hide direction
     */
    enum HideDirection {
        TOP,
        BOTTOM,
        START,
        END,
        TOPSTART,
        BOTTOMSTART,
        TOPEND,
        BOTTOMEND
    }

    void show();
    void hide(HideDirection direction);
    void setOnPanelEffectPlaying(SOnEffectPlaying op);

    public static class Helper {
        private static final String TAG = "SSidePanelInterface";
        private static final boolean DEBUG = false;
        private static void log(String s) {
        }

        private SOnEffectPlaying mOnEffectPlaying;

        private final View mView;

        /**
         * Set when a hide animation starts and cleared by show. It blocks repeated hides and makes
         * show a no-op when the panel is not hidden.
         */
        private boolean mHidAlready;
        /**
         * Direction of a hide request that could not run yet. onNewLayout replays it, and show
         * clears it.
         */
        private HideDirection mToHideDir;

        private AnimatorSet mAnimatorSet;
        /**
         * Final translation targets, read by the end listener so that the view lands exactly on
         * them even if the interpolator overshoots.
         */
        private float mTargetY;
        private float mTargetX;

        public Helper(View view) {
            mView = view;
            mHidAlready = false;
            mToHideDir = null;

            if (mView != null) {
                // The listener lets a hide that was requested before layout run once the view has
                // a size.
                mView.addOnLayoutChangeListener(new LayoutChangeDispatcher(15, this));
            }
        }

        public void show() {
            // Cleared before the early return, so a show always cancels a deferred hide, even when
            // nothing was hidden yet.
            mToHideDir = null;
            if (mView == null || !mHidAlready) {
                return;
            }
            mHidAlready = false;

            if (mAnimatorSet != null) {
                // Cancelling runs the old set's end listener. That snaps the view to the previous
                // targets and calls finished() before the new targets are assigned.
                mAnimatorSet.cancel();
                mAnimatorSet = null;
            }

            mAnimatorSet = new AnimatorSet();
            List<Animator> animatorList = new ArrayList<>();

            ObjectAnimator animSlideA = new ObjectAnimator();
            animSlideA.setTarget(mView);
            animSlideA.setPropertyName("translationX");
            mTargetX = 0;
            animSlideA.setFloatValues(
                    mView.getTranslationX(), mTargetX);
            animatorList.add(animSlideA);
            ObjectAnimator animSlideB = new ObjectAnimator();
            animSlideB.setTarget(mView);
            animSlideB.setPropertyName("translationY");
            mTargetY = 0;
            animSlideB.setFloatValues(
                    mView.getTranslationY(), mTargetY);
            animatorList.add(animSlideB);

            // An AnticipateInterpolator with tension 1.5 first pulls slightly the opposite way,
            // then moves to the target.
            Interpolator interpolator = new AnticipateInterpolator(1.5f);
            mAnimatorSet.setInterpolator(interpolator);
            mAnimatorSet.setDuration(500);
            mAnimatorSet.removeAllListeners();
            mAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mView.setTranslationX(mTargetX);
                    mView.setTranslationY(mTargetY);
                    if (mOnEffectPlaying != null) {
                        mOnEffectPlaying.finished();
                    }
                }
            });
            mAnimatorSet.playTogether(animatorList);
            mAnimatorSet.start();
        }

        public void hide(HideDirection direction) {
            // An unsized view cannot yield offsets, so the direction is kept for onNewLayout.
            if (mView == null || mHidAlready || mView.getWidth() <= 0 || mView.getHeight() <= 0) {
                mToHideDir = direction;
                return;
            }
            mHidAlready = true;
            mToHideDir = null;

            float targetY = 0;
            if (direction == HideDirection.TOP || direction == HideDirection.TOPSTART || direction == HideDirection.TOPEND) {
                // For example, top 100 and height 50 give -150, which moves the bottom edge up to
                // the parent's top. For BOTTOM, screenHeight 1920 gives 1820, which puts the top
                // edge at the screen height.
                targetY = -mView.getTop() - mView.getHeight();
            }
            if (direction == HideDirection.BOTTOM || direction == HideDirection.BOTTOMSTART || direction == HideDirection.BOTTOMEND) {
                targetY = SScreen.screenHeight - mView.getTop();
            }

            float targetX = 0;
            // START and END use the left coordinate, so START always moves left and END always
            // moves right, whatever the layout direction.
            if (direction == HideDirection.START || direction == HideDirection.TOPSTART || direction == HideDirection.BOTTOMSTART) {
                targetX = -mView.getLeft() - mView.getWidth();
            }
            if (direction == HideDirection.END || direction == HideDirection.TOPEND || direction == HideDirection.BOTTOMEND) {
                targetX = SScreen.screenWidth - mView.getLeft();
            }

            if (mAnimatorSet != null) {
                mAnimatorSet.cancel();
                mAnimatorSet = null;
            }

            mAnimatorSet = new AnimatorSet();
            List<Animator> animatorList = new ArrayList<>();

            ObjectAnimator animSlideA = new ObjectAnimator();
            animSlideA.setTarget(mView);
            animSlideA.setPropertyName("translationX");
            mTargetX = targetX;
            animSlideA.setFloatValues(
                    mView.getTranslationX(), mTargetX);
            animatorList.add(animSlideA);
            ObjectAnimator animSlideB = new ObjectAnimator();
            animSlideB.setTarget(mView);
            animSlideB.setPropertyName("translationY");
            mTargetY = targetY;
            animSlideB.setFloatValues(
                    mView.getTranslationY(), mTargetY);
            animatorList.add(animSlideB);

            Interpolator interpolator = new AnticipateInterpolator(1.5f);
            mAnimatorSet.setInterpolator(interpolator);
            mAnimatorSet.setDuration(500);
            mAnimatorSet.removeAllListeners();
            mAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mView.setTranslationX(mTargetX);
                    mView.setTranslationY(mTargetY);
                    if (mOnEffectPlaying != null) {
                        mOnEffectPlaying.finished();
                    }
                }
            });
            mAnimatorSet.playTogether(animatorList);
            mAnimatorSet.start();
        }

        private void onNewLayout(View v,
                                 int left, int top, int right, int bottom,
                                 int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // hide clears mToHideDir itself when it starts. It re-stores the direction if it
            // defers again.
            if (mToHideDir != null && mView.getWidth() > 0 && mView.getHeight() > 0) {
                hide(mToHideDir);
                mToHideDir = null;
            }
        }

        public static void dispatchNewLayout(Helper helper, View v,  int left, int top, int right, int bottom,
                                             int oldLeft, int oldTop, int oldRight, int oldBottom) {
            helper.onNewLayout(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
        }

        public void setOnPanelEffectPlaying(SOnEffectPlaying op) {
            mOnEffectPlaying = op;
        }
    }
}
