/*
 * Shows a short text burst: each setText(String) call makes the view visible and runs two
 * animation stages, a rise by the pitch while fading in, then a grow-and-fade-out that ends
 * invisible and notifies the SOnEffectPlaying listener. effect() cancels any running stage before
 * floatUp() starts, and floatUp's end listener starts fadeOut(). Both stages share mAnimatorSet,
 * which the end of fadeOut() sets back to null.
 */
package com.velsadex.slib.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.AccelerateInterpolator;

import androidx.appcompat.widget.AppCompatTextView;

import com.velsadex.slib.utils.SScreen;

import java.util.ArrayList;

public class SBonusView extends AppCompatTextView {
    private static final String TAG = "SBonusView";
    public static final boolean DEBUG = false;

    public static final float DEFAULT_PITCH = 30f;
    /**
     * Rise distance in pixels used by floatUp(). The constructor stores DEFAULT_PITCH as is, and
     * only a value of zero or less makes floatUp() replace it with DEFAULT_PITCH converted from
     * dp.
     */
    private float mPitch;

    private SOnEffectPlaying mOnEffectPlaying;

    private void floatUp() {
        mAnimatorSet = new AnimatorSet();
        ArrayList<Animator> animators = new ArrayList<>();

        ObjectAnimator aniTransYToUp = new ObjectAnimator();
        aniTransYToUp.setTarget(this);
        aniTransYToUp.setPropertyName("translationY");
        // A zero or negative pitch, for example from setPitch(0), is replaced here and the
        // converted value is kept for later runs.
        if (mPitch <= 0) mPitch = SScreen.dpToPx(DEFAULT_PITCH);
        // translationY is relative to the laid-out position. The target is clamped so the view
        // never rises above y 0. Example: getTop() 20, pitch 30 gives toY 0 and a translation of 0
        // to -20.
        float toY = getTop() - mPitch;
        if (toY < 0f) toY = 0f;
        aniTransYToUp.setFloatValues(0f, toY - getTop());
        animators.add(aniTransYToUp);

        ObjectAnimator aniFade = new ObjectAnimator();
        aniFade.setTarget(this);
        aniFade.setPropertyName("alpha");
        aniFade.setFloatValues(0.2f, 1f);
        animators.add(aniFade);

        mAnimatorSet.setInterpolator(new AccelerateInterpolator(1.5f));
        mAnimatorSet.setDuration(600);

        mAnimatorSet.removeAllListeners();
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Chains the second stage. This runs only when the rise ends on its own, because
                // effect() removes the listeners before cancelling.
                fadeOut();
            }
        });

        mAnimatorSet.playTogether(animators);
        mAnimatorSet.start();
    }

    public SBonusView(Context context) {
        this(context, null, 0);
    }

    public SBonusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SBonusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mPitch = DEFAULT_PITCH;

        init();
    }

    private AnimatorSet mAnimatorSet;
    private void effect() {
        if (mAnimatorSet != null) {
            // Listeners are removed before cancel() because cancelling an AnimatorSet still
            // delivers onAnimationEnd. That callback would otherwise start fadeOut() or report
            // finished() for the interrupted run.
            mAnimatorSet.removeAllListeners();
            mAnimatorSet.cancel();
            mAnimatorSet = null;
            // A run cut short during fadeOut() can be left partly scaled, so scale is reset before
            // the new rise.
            setScaleX(1f);
            setScaleY(1f);
        }

        floatUp();
    }

    private void fadeOut() {
        mAnimatorSet = new AnimatorSet();
        ArrayList<Animator> animators = new ArrayList<>();

        ObjectAnimator aniFade = new ObjectAnimator();
        aniFade.setTarget(this);
        aniFade.setPropertyName("alpha");
        aniFade.setFloatValues(1f, 0f);
        animators.add(aniFade);

        ObjectAnimator aniScaleX = new ObjectAnimator();
        aniScaleX.setTarget(this);
        aniScaleX.setPropertyName("scaleX");
        aniScaleX.setFloatValues(1f, 1.5f);
        animators.add(aniScaleX);

        ObjectAnimator aniScaleY = new ObjectAnimator();
        aniScaleY.setTarget(this);
        aniScaleY.setPropertyName("scaleY");
        aniScaleY.setFloatValues(1f, 1.5f);
        animators.add(aniScaleY);

        mAnimatorSet.setInterpolator(new AccelerateInterpolator(1.5f));
        mAnimatorSet.setDuration(800);

        mAnimatorSet.removeAllListeners();
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Scale is restored so the next rise starts at normal size. Alpha stays at 0 until
                // floatUp() sets it again from 0.2.
                setVisibility(INVISIBLE);
                setScaleX(1f);
                setScaleY(1f);
                if (mOnEffectPlaying != null) mOnEffectPlaying.finished();
                mAnimatorSet = null;
            }
        });

        mAnimatorSet.playTogether(animators);
        mAnimatorSet.start();
    }

    private void init() {
        setVisibility(INVISIBLE);
        SScreen.load(getContext());
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }

    public void setOnFinished(SOnEffectPlaying effectPlaying) {
        mOnEffectPlaying = effectPlaying;
    }

    public void setPitch(float pitch) {
        mPitch = pitch;
    }

    /**
     * This overloads TextView's setText(CharSequence) rather than replacing it. Only calls whose
     * argument is typed as String restart the effect, and each such call replays it from the
     * start, even with the same text.
     */
    public void setText(String text) {
        super.setText(text);
        this.setVisibility(VISIBLE);
        effect();
    }
}
