/*
 * Collapses a set of child views onto one anchor child and expands them back, either animated
 * (foldUp, unfold) or instantly (showMin, showMax). The animated paths build an AnimatorSet that
 * moves each non-anchor child's translation, and optionally its rotation, while the instant paths
 * set the same end positions directly. Enabled flags are saved by child index and every child is
 * disabled while an animation runs, then restored when it ends. Visibility is saved by index when
 * folding and reapplied when unfolding, so both lists depend on the child order staying stable
 * between calls. The side-panel interface methods are forwarded to a Helper built with this view.
 */
package com.velsadex.slib.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class SButtonBox extends RelativeLayout implements SSidePanelInterface {
    private static final String TAG = "SButtonBox";
    private static final boolean DEBUG = false;
    private static final int DEFAULT_ANIM_DURATION = 500;

    /**
     * Child that the others collapse onto; when null, the first child is taken as anchor on the
     * first fold, unfold, showMin or showMax call.
     */
    private View mAnchorView;
    /**
     * When true, Y translation is skipped so children slide only horizontally; mVerticalOnly skips
     * X instead, and with both true no translation happens.
     */
    private boolean mHorizontalOnly;
    private boolean mVerticalOnly;
    /**
     * When true, each non-anchor child turns from 0 to 720 degrees while folding and back from 720
     * to 0 while unfolding.
     */
    private boolean mSpinning;
    private int mDuration;
    /**
     * Becomes true when a fold animation ends or showMin runs, and false when an unfold ends or
     * showMax runs; it keeps its old value while an animation is playing.
     */
    private boolean mFolded = false;
    /**
     * Animation currently playing, if any; each new fold or unfold cancels it first so two sets
     * never drive the same properties at once.
     */
    private AnimatorSet mAnimatorSet;
    /**
     * Snapshots indexed by child position: which children were VISIBLE before folding, and which
     * were enabled before an animation began.
     */
    private List<Boolean> mVisibleList, mEnabledList;

    public SButtonBox(Context context) {
        this(context, null);
    }

    public SButtonBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SButtonBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SButtonBox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        mFolded = false;
        mDuration = DEFAULT_ANIM_DURATION;
    }

    /**
     * A duration of zero or less falls back to 500 ms; the options take effect on the next fold,
     * unfold, showMin or showMax call.
     */
    public void setup(View anchorView, boolean isHorizontal, boolean isVertical, boolean isSpin, int duration) {
        mAnchorView = anchorView;
        mHorizontalOnly = isHorizontal;
        mVerticalOnly = isVertical;
        mSpinning = isSpin;
        if (duration > 0) {
            mDuration = duration;
        } else {
            mDuration = DEFAULT_ANIM_DURATION;
        }
    }

    public boolean isFolded() {
        return mFolded;
    }

    public void foldUp() {
        // With zero or one child there is nothing to slide, so the folded state is applied at once
        // and no animation or listener callback happens.
        if (getChildCount() <= 1) {
            showMin();
            return;
        }
        if (mAnchorView == null) {
            mAnchorView = getChildAt(0);
        }
        // Moves the anchor to the end of the child order so it draws above the siblings that slide
        // beneath it.
        mAnchorView.bringToFront();
        if (mAnimatorSet != null) {
            // Cancelling also runs the old set's end listener, so its bookkeeping finishes before
            // the new enabled snapshot is taken below.
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
        mAnimatorSet = new AnimatorSet();
        mEnabledList = new ArrayList<>();
        List<Animator> animators = new ArrayList<>();
        float endX = mAnchorView.getX();
        float endY = mAnchorView.getY();
        for (int i = 0; i < getChildCount(); i++) {
            View iView = getChildAt(i);
            mEnabledList.add(iView.isEnabled());
            // Each child's enabled flag is recorded before it is disabled, so taps are ignored
            // mid-animation and setEnabledByList can restore the flags by index.
            iView.setEnabled(false);
            // Offset that moves the child onto the anchor view
            float tx = endX - iView.getX() + iView.getTranslationX();
            // getX already includes the current translation, so adding it back gives anchor
            // position minus layout position; e.g. anchor at x 100 and a child laid out at 300 but
            // shifted by 50 (getX 350) gives 100 - 350 + 50 = -200, the same as from rest.
            float ty = endY - iView.getY() + iView.getTranslationY();
            // The anchor never moves; only its siblings are animated.
            if (iView != mAnchorView) {
                if (!mVerticalOnly) {
                    ObjectAnimator oa = new ObjectAnimator();
                    oa.setTarget(iView);
                    oa.setPropertyName("translationX");
                    oa.setFloatValues(iView.getTranslationX(), tx);
                    animators.add(oa);
                }
                if (!mHorizontalOnly) {
                    ObjectAnimator oa = new ObjectAnimator();
                    oa.setTarget(iView);
                    oa.setPropertyName("translationY");
                    oa.setFloatValues(iView.getTranslationY(), ty);
                    animators.add(oa);
                }
                if (mSpinning) {
                    ObjectAnimator oa = new ObjectAnimator();
                    oa.setTarget(iView);
                    oa.setPropertyName("rotation");
                    // Rotation always starts from 0 here, not from the child's current rotation.
                    oa.setFloatValues(0, 720);
                    animators.add(oa);
                }
            }
        }
        mAnimatorSet.setInterpolator(new DecelerateInterpolator(1.5f));
        mAnimatorSet.setDuration(mDuration);
        mAnimatorSet.removeAllListeners();
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                // Once settled, each child's visibility is recorded and every sibling hidden,
                // leaving only the anchor shown on the collapsed stack.
                mFolded = true;
                mVisibleList = new ArrayList<>();
                for (int i = 0; i < getChildCount(); i++) {
                    View iView = getChildAt(i);
                    mVisibleList.add(iView.getVisibility() == VISIBLE);
                    if (iView == mAnchorView) {
                        iView.setVisibility(VISIBLE);
                    } else {
                        iView.setVisibility(INVISIBLE);
                    }
                }
                // Restores the enabled flags captured when this fold started.
                setEnabledByList();
                if (mOnEffectPlaying != null) {
                    mOnEffectPlaying.finished();
                }
            }
        });
        mAnimatorSet.playTogether(animators);
        mAnimatorSet.start();
    }

    /**
     * Mirror of foldUp: children travel from wherever they are back to translation 0, their layout
     * position.
     */
    public void unfold() {
        if (getChildCount() <= 1) {
            showMax();
            return;
        }
        if (mAnchorView == null) {
            mAnchorView = getChildAt(0);
        }
        mAnchorView.bringToFront();
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
        mAnimatorSet = new AnimatorSet();
        mEnabledList = new ArrayList<>();
        List<Animator> animators = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View iView = getChildAt(i);
            mEnabledList.add(iView.isEnabled());
            iView.setEnabled(false);
            // Visibility is restored before animating, so children hidden before the fold stay
            // INVISIBLE and the rest are seen sliding out; children past the end of the saved list
            // become VISIBLE.
            if (mVisibleList != null && i < mVisibleList.size()) {
                iView.setVisibility(mVisibleList.get(i) ? VISIBLE : INVISIBLE);
            } else {
                iView.setVisibility(VISIBLE);
            }
            if (iView != mAnchorView) {
                if (!mVerticalOnly) {
                    ObjectAnimator oa = new ObjectAnimator();
                    oa.setTarget(iView);
                    oa.setPropertyName("translationX");
                    oa.setFloatValues(iView.getTranslationX(), 0);
                    animators.add(oa);
                }
                if (!mHorizontalOnly) {
                    ObjectAnimator oa = new ObjectAnimator();
                    oa.setTarget(iView);
                    oa.setPropertyName("translationY");
                    oa.setFloatValues(iView.getTranslationY(), 0);
                    animators.add(oa);
                }
                if (mSpinning) {
                    ObjectAnimator oa = new ObjectAnimator();
                    oa.setTarget(iView);
                    oa.setPropertyName("rotation");
                    oa.setFloatValues(720, 0);
                    animators.add(oa);
                }
            }
        }
        mAnimatorSet.setInterpolator(new DecelerateInterpolator(1.5f));
        mAnimatorSet.setDuration(mDuration);
        mAnimatorSet.removeAllListeners();
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                // Visibility was already restored when the unfold began, so only the state flag
                // and enabled flags are updated here.
                mFolded = false;
                setEnabledByList();
                if (mOnEffectPlaying != null) {
                    mOnEffectPlaying.finished();
                }
            }
        });
        mAnimatorSet.playTogether(animators);
        mAnimatorSet.start();
    }

    /**
     * Instant folded state; zero children is a no-op, and unlike foldUp the enabled flags and
     * rotation are left untouched.
     */
    public void showMin() {
        if (getChildCount() == 0) {
            return;
        }
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
        if (mAnchorView == null) {
            mAnchorView = getChildAt(0);
        }
        // Visibility is recorded before each sibling is hidden, as foldUp does at its end, so
        // showMax or unfold can bring it back.
        mVisibleList = new ArrayList<>();
        float endX = mAnchorView.getX();
        float endY = mAnchorView.getY();
        mFolded = true;
        for (int i = 0; i < getChildCount(); i++) {
            View iView = getChildAt(i);
            float tx = endX - iView.getX() + iView.getTranslationX();
            float ty = endY - iView.getY() + iView.getTranslationY();
            mVisibleList.add(iView.getVisibility() == VISIBLE);
            if (iView != mAnchorView) {
                if (!mVerticalOnly) {
                    iView.setTranslationX(tx);
                }
                if (!mHorizontalOnly) {
                    iView.setTranslationY(ty);
                }
                iView.setVisibility(INVISIBLE);
            } else {
                iView.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Instant counterpart of unfold: reapplies saved visibility and zeroes translation on the axes
     * not skipped, without touching enabled flags or rotation.
     */
    public void showMax() {
        if (getChildCount() == 0) {
            return;
        }
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
        if (mAnchorView == null) {
            mAnchorView = getChildAt(0);
        }
        mFolded = false;
        for (int i = 0; i < getChildCount(); i++) {
            View iView = getChildAt(i);
            if (mVisibleList != null && i < mVisibleList.size()) {
                iView.setVisibility(mVisibleList.get(i) ? VISIBLE : INVISIBLE);
            } else {
                iView.setVisibility(VISIBLE);
            }
            if (iView != mAnchorView) {
                if (!mVerticalOnly) {
                    iView.setTranslationX(0);
                }
                if (!mHorizontalOnly) {
                    iView.setTranslationY(0);
                }
            }
        }
    }

    private static void log(String msg) {
    }

    private void setEnabledByList() {
        for (int i = 0; i < getChildCount(); i++) {
            View iView = getChildAt(i);
            // A missing list or an index past its end counts as enabled; e.g. with a saved list of
            // [true, false], three children become enabled, disabled, enabled.
            iView.setEnabled(mEnabledList == null || i >= mEnabledList.size() || mEnabledList.get(i));
        }
    }

    /**
     * Changes one child's visibility while keeping the saved snapshot in step, so a later unfold
     * or showMax keeps the change; a view that is not a child is ignored, and the snapshot changes
     * only if it already has an entry at that index.
     */
    public void setVisibility(View view, int visibility) {
        for (int i = 0; i < getChildCount(); i++) {
            View iView = getChildAt(i);
            if (iView == view) {
                if (mVisibleList != null && i < mVisibleList.size()) {
                    mVisibleList.set(i, visibility == VISIBLE);
                }
                iView.setVisibility(visibility);
            }
        }
    }

    /**
     * Read on the next fold or unfold; switching it between the two leaves the newly skipped axis
     * at its folded translation.
     */
    public void setHorizontalOnly(boolean bHorizontalOnly) {
        mHorizontalOnly = bHorizontalOnly;
    }

    public void setVerticalOnly(boolean bVerticalOnly) {
        mVerticalOnly = bVerticalOnly;
    }

    /**
     * Notified when a fold or unfold animation ends; showMin and showMax never call it.
     */
    private SOnEffectPlaying mOnEffectPlaying;

    public void setOnEffectPlaying(SOnEffectPlaying onEffectPlaying) {
        mOnEffectPlaying = onEffectPlaying;
    }

    /**
     * Side-panel show, hide and effect callbacks are delegated to this helper, created with this
     * view when the instance is built.
     */
    public SSidePanelInterface.Helper helper = new SSidePanelInterface.Helper(this);

    @Override
    public void show() {
        helper.show();
    }

    @Override
    public void hide(SSidePanelInterface.HideDirection direction) {
        helper.hide(direction);
    }

    @Override
    public void setOnPanelEffectPlaying(SOnEffectPlaying effectPlaying) {
        helper.setOnPanelEffectPlaying(effectPlaying);
    }
}
