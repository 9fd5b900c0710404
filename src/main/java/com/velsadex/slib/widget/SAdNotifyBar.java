/*
 * Shows a notification bar that slides in horizontally on show() and slides out on dismiss(), then
 * tells an EventHandler whether the user pressed OK. Small static dispatcher classes route clicks,
 * layout changes and runnables by integer id to the bar's own methods. Finding the views and
 * wiring clicks wait until the view has a width. Until then show() only records that the bar is
 * showing. mAnimatorSet holds the one running slide, and show, dismiss and release each cancel it
 * before changing state. OK reports true at once, and the end of the slide-out reports false only
 * when OK was not the cause.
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
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.velsadex.slib.R;
import com.velsadex.slib.utils.SScreen;

import java.util.ArrayList;

public class SAdNotifyBar extends LinearLayout {
    private static final String TAG = "SAdNotifyBar";
    private static final boolean DEBUG = false;

    private static void log(String msg) {
        if (DEBUG)
            Log.d(TAG, msg);
    }

    /**
     * Receives the outcome of a dismissal: true only when it came from the OK button, false when
     * the bar closed any other way.
     */
    public interface EventHandler {
        void onDismiss(boolean ok);
    }

    /**
     * Routes clicks by id to static handlers; id 0 goes to onBackgroundClick and any other id does
     * nothing.
     */
    private static class StaticClickDispatcher implements OnClickListener {
        private final int mId;

        StaticClickDispatcher(int id) {
            mId = id;
        }

        @Override
        public void onClick(View v) {
            switch (mId) {
            case 0:
                SAdNotifyBar.onBackgroundClick(v);
                break;
            }
        }
    }

    /**
     * Forwards layout changes to the owning bar when built with id 0, so setupViews can run once a
     * real width exists.
     */
    private static class LayoutChangeDispatcher implements OnLayoutChangeListener {
        private final int mId;
        private final SAdNotifyBar mBar;

        LayoutChangeDispatcher(int id, SAdNotifyBar bar) {
            mId = id;
            mBar = bar;
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            switch (mId) {
            case 0:
                mBar.onLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                break;
            }
        }
    }

    /**
     * Maps its id to a bar action: 0 is close, 1 is explain and 2 is OK; other ids are ignored.
     */
    private static class AdNotifyClickListener implements OnClickListener {
        private final int mId;
        private final SAdNotifyBar mBar;

        public AdNotifyClickListener(SAdNotifyBar bar, int id) {
            mId = id;
            mBar = bar;
        }

        @Override
        public void onClick(View v) {
            switch (mId) {
            case 0:
                mBar.onCloseClick(v);
                break;
            case 1:
                mBar.onExplainClick(v);
                break;
            case 2:
                mBar.onOkClick(v);
                break;
            }
        }
    }

    /**
     * The id picks the work: 0 runs the animated dismiss, and 1 skips the animation and only
     * reports a non-OK dismissal to the handler.
     */
    private static class AdNotifyDismisser implements Runnable {
        private final int mID;
        private final SAdNotifyBar mBar;

        AdNotifyDismisser(SAdNotifyBar bar, int id) {
            mID = id;
            mBar = bar;
        }

        @Override
        public void run() {
            switch (mID) {
            case 0:
                mBar.dismiss();
                break;
            case 1:
                // mClicked is cleared first, so the handler gets false here.
                mBar.mClicked = false;
                if (mBar.mEventHandler != null)
                    mBar.mEventHandler.onDismiss(mBar.mClicked);
                break;
            }
        }
    }

    /**
     * True while the view has no width yet and setupViews still has to run.
     */
    private boolean mLayoutPending;
    private EventHandler mEventHandler;
    private boolean mIsRtl;
    /**
     * The sliding bar view, null until setupViews runs; show, dismiss and both slide methods skip
     * sliding while it is null.
     */
    private View mBar;
    private final Runnable mCountdownRunnable;

    private boolean mIsShowing = false;
    /**
     * Set only by the OK button; the slide-out end listener reads it so that no second, false
     * outcome follows the true one OK already reported.
     */
    private boolean mClicked = false;

    public SAdNotifyBar(Context context) {
        this(context, null);
    }

    public SAdNotifyBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SAdNotifyBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mCountdownRunnable = new AdNotifyDismisser(this, 1);
        init();
    }

    public SAdNotifyBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mCountdownRunnable = new AdNotifyDismisser(this, 0);
        init();
    }

    private void init() {
        // Read once at construction; it picks the edge the bar slides from and back to.
        mIsRtl = SScreen.isRTL();
        inflate(getContext(), R.layout.slib_lay_ad_notify_bar, this);
        // A freshly inflated view has not been laid out and usually has width 0 here, so setup
        // normally waits for the first layout callback.
        if (getWidth() > 0) {
            mLayoutPending = false;
            setupViews();
        } else {
            mLayoutPending = true;
        }
        addOnLayoutChangeListener(new LayoutChangeDispatcher(0, this));
    }

    void onLayoutChanged(View v, int l, int t, int r, int b, int oldL, int oldT, int oldR, int oldB) {
        // Runs setup at most once: mLayoutPending is cleared before setupViews, so later layout
        // passes do nothing.
        if (mLayoutPending && getWidth() > 0) {
            mLayoutPending = false;
            setupViews();
        }
    }

    void onCloseClick(View v) {
        mClicked = false;
        dismiss();
    }

    /**
     * Same path as close: the handler later gets false from the end of the slide-out.
     */
    void onExplainClick(View v) {
        mClicked = false;
        dismiss();
    }

    void onOkClick(View v) {
        // The handler hears true before the slide starts, and the slide-out end then skips its
        // report because mClicked is true.
        mClicked = true;
        if (mEventHandler != null)
            mEventHandler.onDismiss(mClicked);
        dismiss();
    }

    /**
     * The body is empty, but attaching it as a listener makes the body view clickable, so taps on
     * the body stop there.
     */
    static void onBackgroundClick(View v) {
    }

    private void setupViews() {
        // The widget starts hidden unless show() was already called, and show() makes it visible.
        if (!mIsShowing)
            setVisibility(INVISIBLE);

        updateBg();

        // Assigns mBar; until this runs, show and dismiss cannot animate.
        updateBar();
    }

    /**
     * The single running slide, or null; its end listener nulls it, and show, dismiss and release
     * cancel it before changing state.
     */
    private AnimatorSet mAnimatorSet;
    private void slideIn() {
        if (mBar == null)
            return;

        mIsShowing = true;

        mAnimatorSet = new AnimatorSet();
        final ArrayList<Animator> arrAnims = new ArrayList<>();

        ObjectAnimator xAnim = new ObjectAnimator();
        xAnim.setTarget(mBar);
        xAnim.setPropertyName("translationX");
        // Starts one bar-width off screen and slides to 0 over 500 ms: a 300px bar starts at +300
        // in left-to-right layouts and at -300 in right-to-left ones.
        xAnim.setFloatValues(mIsRtl ? - mBar.getWidth() : mBar.getWidth(), 0);
        arrAnims.add(xAnim);

        mAnimatorSet.setInterpolator(new AccelerateInterpolator(1.5f));
        mAnimatorSet.setDuration(500);
        mAnimatorSet.removeAllListeners();
        // Pins the offset to exactly 0 and clears mAnimatorSet, so later calls see no running
        // slide; this also runs when the slide is cancelled.
        mAnimatorSet.addListener(new AnimatorListenerAdapter(){
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mBar.setTranslationX(0);
                mAnimatorSet = null;
            }
        });
        mAnimatorSet.playTogether(arrAnims);
        mAnimatorSet.start();
    }

    private void slideOut() {
        if (mBar == null)
            return;

        mAnimatorSet = new AnimatorSet();
        final ArrayList<Animator> arrAnims = new ArrayList<>();

        ObjectAnimator xAnim = new ObjectAnimator();
        xAnim.setTarget(mBar);
        xAnim.setPropertyName("translationX");
        // Reverses slideIn toward the same edge in 300 ms, ending one bar-width off screen.
        xAnim.setFloatValues(0, mIsRtl ? - mBar.getWidth() : mBar.getWidth());
        arrAnims.add(xAnim);

        mAnimatorSet.setInterpolator(new AccelerateInterpolator(1.5f));
        mAnimatorSet.setDuration(300);
        mAnimatorSet.removeAllListeners();
        mAnimatorSet.addListener(new AnimatorListenerAdapter(){
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Hiding and clearing mIsShowing happen only when the slide ends, so isShowing
                // stays true during the slide-out.
                setVisibility(INVISIBLE);
                mIsShowing = false;
                if (!mClicked && mEventHandler != null)
                    mEventHandler.onDismiss(mClicked);
                mAnimatorSet = null;
            }
        });
        mAnimatorSet.playTogether(arrAnims);
        mAnimatorSet.start();
    }

    private void updateBar() {
        mBar = findViewById(R.id.slib_anb_lay_bar);
        mBar.setOnClickListener(new AdNotifyClickListener(this, 0));

        View btnExplain = findViewById(R.id.slib_anb_stb_explain);
        btnExplain.setOnClickListener(new AdNotifyClickListener(this, 1));

        View btnOk = findViewById(R.id.slib_anb_stb_ok);
        btnOk.setOnClickListener(new AdNotifyClickListener(this, 2));
    }

    private void updateBg() {
        View layoutBody = findViewById(R.id.slib_anb_lay_body);
        layoutBody.setOnClickListener(new StaticClickDispatcher(0));
    }

    /**
     * Listeners are removed before an interrupted animation is cancelled, so only the new
     * slide-out hides the bar and reports.
     */
    public void dismiss() {
        if (mAnimatorSet != null) {
            mAnimatorSet.removeAllListeners();
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
        // Without a bar nothing slides, so no report is sent and mIsShowing keeps its value.
        if (mBar == null)
            return;

        slideOut();
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    public void release() {
        // Unlike dismiss, this hides at once without sliding and leaves mEventHandler in place.
        mIsShowing = false;

        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }

        setVisibility(INVISIBLE);
    }

    public void setEventHandler(EventHandler handler) {
        mEventHandler = handler;
    }

    /**
     * Replaces any handler given earlier, including one set through setEventHandler.
     */
    public void show(EventHandler handler) {
        mEventHandler = handler;

        if (mAnimatorSet != null) {
            // cancel() still fires the end listener of a running slide, which can hide the bar, so
            // VISIBLE is set only after it.
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }

        // A new showing starts with no OK recorded.
        mClicked = false;
        setVisibility(VISIBLE);

        // Before setup only the showing flag is kept; setupViews then leaves the widget visible,
        // but no slide-in is started for this call.
        if (mBar == null) {
            mIsShowing = true;
            return;
        }

        slideIn();
    }
}
