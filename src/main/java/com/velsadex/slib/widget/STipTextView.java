/*
 * Shows a text tip that animates in, waits, then animates out and hides itself. show() plays a 300
 * ms fade-in, plus a grow from 30% scale in scale mode, and the end of that animation schedules
 * hide() through a fresh SHandler after the auto-hide delay. hide() plays a 500 ms fade-out that
 * makes the view invisible and calls finished() on the registered listener. Both paths share
 * mIsShowing, mIsWaitingToHide, mHandler and mAnimatorSet, and each entry point clears the pending
 * hide and cancels the running set before it starts its own. release() resets everything at once
 * without playing an exit animation.
 */
package com.velsadex.slib.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import androidx.appcompat.widget.AppCompatTextView;

import com.velsadex.slib.core.SHandler;

import java.util.ArrayList;

public class STipTextView extends AppCompatTextView {
    private static final String TAG = "STipTextView";
    public static final boolean DEBUG = false;

    public static final int ANIM_TYPE_SCALE = 0;
    public static final int ANIM_TYPE_FADE = 1;

    /**
     * Chosen by show() and read by both effects; any value other than ANIM_TYPE_SCALE animates
     * alpha alone.
     */
    private int mAnimType = ANIM_TYPE_SCALE;
    /**
     * True from show() until the exit animation ends or is cancelled, or until release(); while it
     * is true, a further show() does not replay the enter effect.
     */
    private boolean mIsShowing;
    private static final int AUTO_HIDE_TIME = 1000;
    /**
     * Delay in milliseconds before the auto-hide; zero or less is replaced by AUTO_HIDE_TIME when
     * the timer is posted.
     */
    private int mAutoHideTime = AUTO_HIDE_TIME;
    /**
     * Set only after the enter animation completes without being cancelled, so a repeat show()
     * restarts the timer only once the tip is fully shown.
     */
    private boolean mIsWaitingToHide;
    // Fires after the auto-hide delay
    private final Runnable mRunnable = () -> hide();
    /**
     * A new handler is created each time the hide timer is posted, and the field is nulled when
     * the timer is removed.
     */
    private SHandler mHandler;
    private AnimatorSet mAnimatorSet;
    private SOnEffectPlaying mOnEffectPlaying;

    private static void log(String msg) {
    }

    public STipTextView(Context context) {
        this(context, null);
    }

    public STipTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public STipTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        // Starts hidden; show() is what makes it visible.
        setVisibility(View.INVISIBLE);
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    public void setOnEffectFinished(SOnEffectPlaying l) {
        mOnEffectPlaying = l;
    }

    public void show() {
        // Passes 0 as the delay, which the enter callback turns into the 1000 ms default.
        show(ANIM_TYPE_SCALE, 0);
    }

    public void show(int animType, int autoHideTime) {
        // The enter effect is not replayed here; if the tip is waiting to hide, the timer restarts
        // with the stored mAutoHideTime and the new arguments are ignored. For example,
        // show(ANIM_TYPE_FADE, 3000) then show(ANIM_TYPE_SCALE, 200) keeps the fade and waits
        // another 3000 ms; a call made during the enter or exit animation does nothing.
        if (mIsShowing) {
            if (mIsWaitingToHide) {
                if (mHandler != null) {
                    mHandler.removeCallbacks(mRunnable);
                    mHandler = null;
                }
                mHandler = new SHandler();
                if (mAutoHideTime <= 0) mAutoHideTime = AUTO_HIDE_TIME;
                mHandler.postDelayed(mRunnable, mAutoHideTime);
            }
            return;
        }

        mIsShowing = true;
        mIsWaitingToHide = false;
        mAnimType = animType;
        mAutoHideTime = autoHideTime;
        // Clears a pending hide before the enter effect starts over.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
            mHandler = null;
        }

        setVisibility(View.VISIBLE);
        // The old set's callbacks clear mAnimatorSet, so it is cancelled and dropped before
        // enterEffect() assigns the new set.
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }

        enterEffect();
    }

    public void hide() {
        // Cleared first so that a show() during the exit animation does not restart the timer.
        mIsWaitingToHide = false;
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
            mHandler = null;
        }

        // Cancelling an enter set fires its cancel callback, which stops its end callback from
        // scheduling an auto-hide.
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }

        exitEffect();
    }

    /**
     * Unlike hide(), this sets mIsShowing false and hides the view at once; cancelling an exit set
     * still runs its cancel callback, which calls finished().
     */
    public void release() {
        mIsShowing = false;
        mIsWaitingToHide = false;
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
            mHandler = null;
        }

        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }

        setVisibility(View.INVISIBLE);
    }

    /**
     * Builds the enter set: alpha from 0 to 1 and, in scale mode, scaleX and scaleY from 0.3 to 1,
     * played together over 300 ms on an accelerating curve.
     */
    private void enterEffect() {
        mAnimatorSet = new AnimatorSet();

        ArrayList<Animator> a = new ArrayList();

        ObjectAnimator o0 = new ObjectAnimator();
        o0.setTarget(this);
        o0.setPropertyName("alpha");
        o0.setFloatValues(0.0f, 1.0f);
        a.add(o0);

        if (mAnimType == ANIM_TYPE_SCALE) {
            ObjectAnimator o1 = new ObjectAnimator();
            o1.setTarget(this);
            o1.setPropertyName("scaleX");
            o1.setFloatValues(0.3f, 1.0f);
            a.add(o1);

            ObjectAnimator o2 = new ObjectAnimator();
            o2.setTarget(this);
            o2.setPropertyName("scaleY");
            o2.setFloatValues(0.3f, 1.0f);
            a.add(o2);
        }

        mAnimatorSet.setInterpolator(new AccelerateInterpolator(1.5f));
        mAnimatorSet.setDuration(300);
        mAnimatorSet.removeAllListeners();
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            // Android calls onAnimationEnd after onAnimationCancel, so this flag tells the end
            // callback that a cancel came first.
            private boolean mCanceled;

            // A cancelled enter animation does not schedule the auto-hide; hide() or release()
            // cancels it and handles what follows.
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                mCanceled = true;
                setScaleX(1.0f);
                setScaleY(1.0f);
                mAnimatorSet = null;
                if (mHandler != null) {
                    mHandler.removeCallbacks(mRunnable);
                    mHandler = null;
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Scale is reset to 1 in both outcomes, so a later fade-only show starts at full
                // size.
                setScaleX(1.0f);
                setScaleY(1.0f);
                if (mCanceled) return;
                mIsWaitingToHide = true;
                mAnimatorSet = null;
                if (mHandler != null) {
                    mHandler.removeCallbacks(mRunnable);
                    mHandler = null;
                }
                // Example: show() stores 0, which becomes 1000 here, so hide() runs one second
                // after the tip is fully shown.
                mHandler = new SHandler();
                if (mAutoHideTime <= 0) mAutoHideTime = AUTO_HIDE_TIME;
                mHandler.postDelayed(mRunnable, mAutoHideTime);
            }
        });
        mAnimatorSet.playTogether(a);
        mAnimatorSet.start();
    }

    /**
     * Builds the exit set: alpha from 1 to 0 and, in scale mode, a shrink to 0.3, over 500 ms;
     * mAnimType is the one given to the last show() that started an enter.
     */
    private void exitEffect() {
        mAnimatorSet = new AnimatorSet();

        ArrayList<Animator> a = new ArrayList();

        ObjectAnimator o0 = new ObjectAnimator();
        o0.setTarget(this);
        o0.setPropertyName("alpha");
        o0.setFloatValues(1.0f, 0.0f);
        a.add(o0);

        if (mAnimType == ANIM_TYPE_SCALE) {
            ObjectAnimator o1 = new ObjectAnimator();
            o1.setTarget(this);
            o1.setPropertyName("scaleX");
            o1.setFloatValues(1.0f, 0.3f);
            a.add(o1);

            ObjectAnimator o2 = new ObjectAnimator();
            o2.setTarget(this);
            o2.setPropertyName("scaleY");
            o2.setFloatValues(1.0f, 0.3f);
            a.add(o2);
        }

        mAnimatorSet.setInterpolator(new AccelerateInterpolator(1.5f));
        mAnimatorSet.setDuration(500);
        mAnimatorSet.removeAllListeners();
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            private boolean mCanceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                // On cancel the tip is hidden at once and finished() is called here; the end
                // callback that follows skips the call, so the listener hears once per exit.
                super.onAnimationCancel(animation);
                mCanceled = true;
                setVisibility(View.INVISIBLE);
                setScaleX(1.0f);
                setScaleY(1.0f);
                mIsShowing = false;
                if (mOnEffectPlaying != null) mOnEffectPlaying.finished();
                mAnimatorSet = null;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // INVISIBLE rather than GONE keeps the tip's layout space.
                setVisibility(View.INVISIBLE);
                setScaleX(1.0f);
                setScaleY(1.0f);
                mIsShowing = false;
                if (!mCanceled && mOnEffectPlaying != null) mOnEffectPlaying.finished();
                mAnimatorSet = null;
            }
        });
        mAnimatorSet.playTogether(a);
        mAnimatorSet.start();
    }
}
