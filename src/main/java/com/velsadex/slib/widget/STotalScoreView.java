/*
 * Pulses the text each time a String is set. The text switches to the hint color, grows to double
 * size over 300 ms, then shrinks back over 150 ms and returns to its normal color. The two stages
 * chain through mAnimatorSet: the end callback of the grow stage starts the shrink stage.
 */
package com.velsadex.slib.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;

public class STotalScoreView extends AppCompatTextView {
    private static final String TAG = "STotalScoreView";
    private static final boolean DEBUG = false;

    /**
     * Both colors are captured once in the constructor, after the superclass has applied the
     * layout attributes; a text color set later is overwritten by mTextColor when a pulse ends.
     */
    private int mHintColor;
    private int mTextColor;
    private AnimatorSet mAnimatorSet;

    private static void log(String msg) {
    }

    public STotalScoreView(Context context) {
        this(context, null);
    }

    public STotalScoreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public STotalScoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        mTextColor = getCurrentTextColor();
        mHintColor = getCurrentHintTextColor();
    }

    private void effect() {
        setTextColor(mHintColor);
        // Listeners are removed before the cancel because cancelling fires onAnimationEnd, which
        // would otherwise start a shrink stage or restore the normal color in the middle of the
        // new pulse.
        if (mAnimatorSet != null) {
            mAnimatorSet.removeAllListeners();
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
        turnBigger();
    }

    /**
     * Scales from 1 to 2 on both axes, so text set rapidly restarts from normal size even if the
     * previous pulse was halfway through its grow.
     */
    private void turnBigger() {
        mAnimatorSet = new AnimatorSet();

        ArrayList<Animator> a = new ArrayList();

        ObjectAnimator o0 = new ObjectAnimator();
        o0.setTarget(this);
        o0.setPropertyName("scaleX");
        o0.setFloatValues(1.0f, 2.0f);
        a.add(o0);

        ObjectAnimator o1 = new ObjectAnimator();
        o1.setTarget(this);
        o1.setPropertyName("scaleY");
        o1.setFloatValues(1.0f, 2.0f);
        a.add(o1);

        mAnimatorSet.setInterpolator(new AccelerateInterpolator(1.5f));
        mAnimatorSet.setDuration(300);
        mAnimatorSet.removeAllListeners();
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Chains the shrink stage; it runs only when the grow finishes, since effect()
                // strips this listener before any cancel.
                turnNormal();
            }
        });
        mAnimatorSet.playTogether(a);
        mAnimatorSet.start();
    }

    private void turnNormal() {
        mAnimatorSet = new AnimatorSet();

        ArrayList<Animator> a = new ArrayList();

        ObjectAnimator o0 = new ObjectAnimator();
        o0.setTarget(this);
        o0.setPropertyName("scaleX");
        o0.setFloatValues(2.0f, 1.0f);
        a.add(o0);

        ObjectAnimator o1 = new ObjectAnimator();
        o1.setTarget(this);
        o1.setPropertyName("scaleY");
        o1.setFloatValues(2.0f, 1.0f);
        a.add(o1);

        mAnimatorSet.setInterpolator(new AccelerateInterpolator(1.5f));
        mAnimatorSet.setDuration(150);
        mAnimatorSet.removeAllListeners();
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setTextColor(mTextColor);
                // Cleared so the next effect() has nothing to cancel.
                mAnimatorSet = null;
            }
        });
        mAnimatorSet.playTogether(a);
        mAnimatorSet.start();
    }

    /**
     * This overloads rather than overrides TextView's setText(CharSequence): only calls with a
     * String-typed argument animate, and other calls set the text without a pulse.
     */
    public void setText(String text) {
        super.setText(text);
        effect();
    }
}
