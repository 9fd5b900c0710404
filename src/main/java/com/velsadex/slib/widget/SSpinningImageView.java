/*
 * Spins the image without end. It runs a linear one-turn rotation lasting DEFAULT_ANIM_DURATION
 * ms, and at each end posts a runnable to SHandler that starts the next turn while mAnimatorSet is
 * non-null. resume makes a fresh set and posts the first turn, and pause drops the set, which ends
 * the loop. release also removes the pending runnable and the handler. setVisibility starts or
 * stops spinning to match visibility.
 */
package com.velsadex.slib.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

import com.velsadex.slib.core.SHandler;

import java.util.ArrayList;
import java.util.List;

/*
 * The custom ImageView which supports spinning animation.
 */
public class SSpinningImageView extends AppCompatImageView {
    private static final String TAG = "SSpinningImageView";
    private static final boolean DEBUG = false;
    private static void log(String s) {
    }

    private static final int DEFAULT_ANIM_DURATION = 1500;

    private AnimatorSet mAnimatorSet;
    private SHandler mHandler;

    /**
     * The null check is what stops the loop. A turn posted before pause finds no set and does
     * nothing.
     */
    private final Runnable mAnimRunnable = new Runnable() {
        @Override
        public void run() {
            if (mAnimatorSet != null) {
                spinning();
            }
        }
    };

    public SSpinningImageView(Context context) {
        this(context, null, 0);
    }

    public SSpinningImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SSpinningImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // A new view is visible by default, so spinning normally starts in the constructor.
        if (getVisibility() == View.VISIBLE) {
            resume();
        }
    }

    private void spinning() {
        List<Animator> animatorList = new ArrayList<>();
        ObjectAnimator anim = new ObjectAnimator();
        anim.setTarget(this);
        anim.setPropertyName("rotation");
        // Each turn restarts from 0, and 360 looks the same as 0, so the image does not jump
        // between turns.
        anim.setFloatValues(0, 360f);
        animatorList.add(anim);

        Interpolator interpolator = new LinearInterpolator();
        mAnimatorSet.setInterpolator(interpolator);
        mAnimatorSet.setDuration(DEFAULT_ANIM_DURATION);
        // The same set is reused for every turn. Removing the old listener keeps one end handler
        // instead of adding another each turn.
        mAnimatorSet.removeAllListeners();
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (mHandler != null) {
                    mHandler.post(mAnimRunnable);
                }
            }
        });
        mAnimatorSet.playTogether(animatorList);
        mAnimatorSet.start();
    }

    public void pause() {
        if (mAnimatorSet != null) {
            // Cancelling fires onAnimationEnd, which posts the runnable. The runnable then sees
            // the null set and stops.
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
    }

    public void resume() {
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
        mAnimatorSet = new AnimatorSet();
        if (mHandler == null) {
            mHandler = new SHandler();
        }
        // The first turn is posted rather than started directly, so spinning() always runs from
        // the handler.
        mHandler.post(mAnimRunnable);
    }

    public void release() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mAnimRunnable);
            mHandler = null;
        }
        pause();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            resume();
        } else {
            // Any value other than VISIBLE, such as INVISIBLE or GONE, drops the handler. resume
            // creates a new one later.
            release();
        }
    }
}
