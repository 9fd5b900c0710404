/*
 * Shows a 36dp info bar that slides down from above the view's top edge while pushing a companion
 * body view down by the same height, and slides both back when hidden. setup(host, viewBody)
 * should run first: it records the body view and puts both views in the hidden position, and
 * without a body view only the bar moves. show() and hide() share mIsShowing, mAnimatorSet and
 * mTargetY, so a new call cancels the running animation before starting its own. Work that needs a
 * real height is put off until the first layout that gives the view a positive height.
 */
package com.velsadex.slib.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.login.MultiViewClickListener;
import com.velsadex.slib.utils.SScreen;

import java.util.ArrayList;
import java.util.List;

public class SSyncInfoBar extends LinearLayout {
    /**
     * Bar height in dp. The hidden bar sits at minus this translation, and the body view is always
     * placed this far below the bar's translation.
     */
    private static final int HEIGHT_IN_DP = 36;

    private static final String TAG = "SSyncInfoBar";
    private static final boolean DEBUG = false;

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }

    /**
     * Callbacks for the host: onClick when the bar is tapped, and onHide once an animated hide has
     * finished without show() being called in the meantime.
     */
    public interface EventHandler {
        void onClick();
        void onHide();
    }

    private SActivityBase mHost;
    private EventHandler mEventHandler;
    private View mViewBody;

    /**
     * The show or hide animation that is running now. Each new animation cancels it first so that
     * two sets never drive the same views at once.
     */
    private AnimatorSet mAnimatorSet;
    /**
     * Final bar translation of the current animation. The end listener reads it to settle both
     * views exactly on target, because the overshoot interpolator carries them past it.
     */
    private float mTargetY;
    private String mContent;
    private boolean mIsShowing;
    /**
     * True while setupViews() still has to run because the view had no height when it was built.
     */
    private boolean mLayoutPending;

    public SSyncInfoBar(Context context) {
        this(context, null);
    }

    public SSyncInfoBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SSyncInfoBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SSyncInfoBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        mContent = null;

        inflate(getContext(), R.layout.slib_lay_sync_info, this);
        findViewById(R.id.slib_scb_stb_info).setOnClickListener(new MultiViewClickListener(5, this));

        // A freshly built view has usually not been laid out yet and reports height 0, so setup
        // waits for checkLayout.
        if (getHeight() > 0) {
            mLayoutPending = false;
            setupViews();
        } else {
            mLayoutPending = true;
        }

        addOnLayoutChangeListener(new LayoutChangeDispatcher(16, this));
    }

    public static void handleClick(SSyncInfoBar who, View view) {
        who.notifyClick(view);
    }

    public static void layoutChanged(SSyncInfoBar who, View sender, int left, int top, int right, int bottom, int lastLeft, int lastTop, int lastRight, int lastBottom) {
        who.checkLayout(sender, left, top, right, bottom, lastLeft, lastTop, lastRight, lastBottom);
    }

    private void notifyClick(View view) {
        if (mEventHandler != null)
            mEventHandler.onClick();
    }

    private void checkLayout(View sender, int left, int top, int right, int bottom, int lastLeft, int lastTop, int lastRight, int lastBottom) {
        // Clearing the flag before setupViews() makes this run only once, even though every later
        // layout pass still calls in here.
        if (mLayoutPending && getHeight() > 0) {
            mLayoutPending = false;
            setupViews();
        }
    }

    /**
     * Moves the bar to base and the body to base plus the bar height. For example, at density 2
     * with base -36dp, the bar goes to -72px and the body to 0. With base 0 the bar goes to 0 and
     * the body to 72px.
     */
    private void resetTranslation(float base) {
        setTranslationY(base);
        if (mViewBody != null)
            mViewBody.setTranslationY(base + SScreen.dpToPx(HEIGHT_IN_DP));
    }

    private void setupViews() {
        update();
    }

    public void hide() {
        if (!mIsShowing)
            return;

        // The flag flips before the animation starts, so repeated hide() calls return early. A
        // show() during the slide sets it back, and the end listener then skips onHide.
        mIsShowing = false;
        // Cancelling a started AnimatorSet also fires its onAnimationEnd. A running show therefore
        // first snaps to its own target (mTargetY is still 0 here), and the hide then animates
        // from there.
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }

        mAnimatorSet = new AnimatorSet();
        List<Animator> animatorList = new ArrayList<>();

        ObjectAnimator animator = new ObjectAnimator();
        animator.setTarget(this);
        animator.setPropertyName("translationY");
        // Hidden target: the bar at -36dp, and the body at -36dp + 36dp = 0, which is its
        // untranslated place.
        mTargetY = -SScreen.dpToPx(HEIGHT_IN_DP);
        animator.setFloatValues(getTranslationY(), mTargetY);
        animatorList.add(animator);

        if (mViewBody != null) {
            animator = new ObjectAnimator();
            animator.setTarget(mViewBody);
            animator.setPropertyName("translationY");
            animator.setFloatValues(mViewBody.getTranslationY(), mTargetY + SScreen.dpToPx(HEIGHT_IN_DP));
            animatorList.add(animator);
        }

        // A tension of 1.5 makes both views swing slightly past the target before settling;
        // resetTranslation in the end listener removes any leftover offset.
        mAnimatorSet.setInterpolator(new OvershootInterpolator(1.5f));
        mAnimatorSet.setDuration(350);
        mAnimatorSet.removeAllListeners();
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // INVISIBLE keeps the bar's layout space, so hiding it does not trigger a new
                // layout of its parent.
                setVisibility(INVISIBLE);
                resetTranslation(mTargetY);
                if (!mIsShowing && mEventHandler != null)
                    mEventHandler.onHide();
            }
        });

        mAnimatorSet.playTogether(animatorList);
        mAnimatorSet.start();
    }

    /**
     * With animating false, both views jump straight to the hidden position and onHide is not
     * called.
     */
    public void hide(boolean animating) {
        if (!animating) {
            mIsShowing = false;
            setVisibility(INVISIBLE);
            resetTranslation(-SScreen.dpToPx(HEIGHT_IN_DP));
            return;
        }

        hide();
    }

    /**
     * Moves only the bar off-screen. The body view keeps whatever translation it has.
     */
    public void hideBarOnly() {
        mIsShowing = false;
        setTranslationY(-SScreen.dpToPx(HEIGHT_IN_DP));
        setVisibility(INVISIBLE);
    }

    public boolean isEmpty() {
        return mContent == null || mContent.isEmpty();
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    /**
     * Listeners are removed before cancel(). Otherwise the cancel would fire the end listener,
     * which changes visibility and may call onHide.
     */
    public void release() {
        if (mAnimatorSet != null) {
            resetTranslation(-SScreen.dpToPx(HEIGHT_IN_DP));
            mAnimatorSet.removeAllListeners();
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
    }

    public void setEventHandler(EventHandler eventHandler) {
        mEventHandler = eventHandler;
    }

    public void setText(String content) {
        mContent = content;
        update();
    }

    /**
     * After this call the bar sits at -36dp and the body at 0, matching the state when mIsShowing
     * is false.
     */
    public void setup(SActivityBase host, View viewBody) {
        mHost = host;
        mViewBody = viewBody;

        resetTranslation(-SScreen.dpToPx(HEIGHT_IN_DP));
    }

    public void show() {
        if (mIsShowing)
            return;

        // If a hide is running, cancelling it runs its end listener. That listener snaps the views
        // to the hidden position but skips onHide, because mIsShowing is already true.
        mIsShowing = true;
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }

        // The bar is made visible before the slide starts, so the motion can be seen.
        setVisibility(VISIBLE);
        mAnimatorSet = new AnimatorSet();
        List<Animator> animatorList = new ArrayList<>();

        ObjectAnimator animator = new ObjectAnimator();
        animator.setTarget(this);
        animator.setPropertyName("translationY");
        // Shown target: the bar at 0 and the body at 36dp, directly below the bar. Showing takes
        // 500ms and hiding takes 350ms.
        mTargetY = 0.0f;
        animator.setFloatValues(getTranslationY(), mTargetY);
        animatorList.add(animator);

        if (mViewBody != null) {
            animator = new ObjectAnimator();
            animator.setTarget(mViewBody);
            animator.setPropertyName("translationY");
            animator.setFloatValues(mViewBody.getTranslationY(), mTargetY + SScreen.dpToPx(HEIGHT_IN_DP));
            animatorList.add(animator);
        }

        mAnimatorSet.setInterpolator(new OvershootInterpolator(1.5f));
        mAnimatorSet.setDuration(500);
        mAnimatorSet.removeAllListeners();
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setVisibility(VISIBLE);
                resetTranslation(mTargetY);
            }
        });

        mAnimatorSet.playTogether(animatorList);
        mAnimatorSet.start();
    }

    public void update() {
        TextView text = findViewById(R.id.slib_scb_stb_info);
    }
}
