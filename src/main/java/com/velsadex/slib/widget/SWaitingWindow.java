/*
 * Shows a blocking waiting overlay inside a host ViewGroup and can spin an indicator image while
 * the overlay is open. open() builds the overlay once, sets its message and brings it to the
 * front. It then posts mAnimRunnable through an SHandler to start a 1500 ms full turn, and the end
 * callback of that turn reposts the runnable, giving a continuous spin. close() stops the loop,
 * removes the overlay from the host and reports onClosed(0).
 */
package com.velsadex.slib.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.core.SHandler;
import com.velsadex.slib.utils.SScreen;

import java.util.ArrayList;

public class SWaitingWindow {
    private static final String TAG = "SWaitingWindow";
    private static final boolean DEBUG = false;

    private static final int DEFAULT_ANIM_DURATION = 1500;

    public static final int ANIM_TYPE_NONE = 0;
    public static final int ANIM_TYPE_SPINNING = 1;
    public static final int ANIM_TYPE_MAX = 2;

    /**
     * Host that receives the overlay; when it is null, open() only closes the keyboard and close()
     * does nothing.
     */
    private final ViewGroup mOwner;
    private final int mAnimType;
    private RelativeLayout mLayWindow;
    private AnimatorSet mAnimatorSet;
    private SHandler mHandler;
    private SOnWindowClosed mOnWindowClosed;

    private static void log(String msg) {
    }

    /**
     * Out-of-range types fall back to ANIM_TYPE_NONE: for example, 2 (ANIM_TYPE_MAX) or -1 becomes
     * 0, so only 1 spins.
     */
    public SWaitingWindow(ViewGroup vg, int animType) {
        mOwner = vg;
        if (animType < ANIM_TYPE_NONE || animType >= ANIM_TYPE_MAX) animType = ANIM_TYPE_NONE;
        mAnimType = animType;
    }

    public void setOnWindowClosed(SOnWindowClosed l) {
        mOnWindowClosed = l;
    }

    public void open(Activity act, String text) {
        // The keyboard is closed before the owner check, so this happens even without a host.
        SScreen.closeSoftKeyboard(act);
        if (mOwner == null) return;

        // The overlay is built once per open/close cycle; close() nulls it, so the next open()
        // inflates a fresh one.
        if (mLayWindow == null) {
            mLayWindow = new RelativeLayout(mOwner.getContext());
            mOwner.addView(mLayWindow);

            View.inflate(mOwner.getContext(), R.layout.slib_lay_waiting_window, mLayWindow);

            View iv = mLayWindow.findViewById(R.id.sib_ww_lay_waiting_window);
            // Swallow clicks so they don't reach the views underneath
            iv.setOnClickListener(v -> {
            });
        }
        // The text is updated on every call, so open() on a window that is already open just
        // changes the message.
        TextView tv = mLayWindow.findViewById(R.id.slib_ww_tv_info);
        tv.setText(text);

        mLayWindow.setVisibility(View.VISIBLE);
        mLayWindow.bringToFront();

        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
        // A fresh set is created here and then filled by spinning() when the posted runnable runs.
        if (mAnimType != ANIM_TYPE_NONE) {
            mAnimatorSet = new AnimatorSet();
            if (mHandler == null) mHandler = new SHandler();
            mHandler.post(mAnimRunnable);
        }
    }

    public void close() {
        if (mOwner == null) return;

        // The handler is nulled before the set is cancelled: cancelling fires onAnimationEnd,
        // which reposts only while mHandler is non-null, so this order ends the loop.
        if (mHandler != null) {
            mHandler.removeCallbacks(mAnimRunnable);
            mHandler = null;
        }
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
        if (mLayWindow != null) {
            mLayWindow.setVisibility(View.GONE);
            mOwner.removeView(mLayWindow);
            mLayWindow = null;
        }

        // Called on every close() that has a host, even if the window was not open.
        if (mOnWindowClosed != null) mOnWindowClosed.onClosed(0);
    }

    private final Runnable mAnimRunnable = new Runnable() {
        @Override
        public void run() {
            if (mAnimType == ANIM_TYPE_SPINNING) {
                spinning();
            }
        }
    };

    private void spinning() {
        ArrayList<Animator> a = new ArrayList();

        ObjectAnimator o0 = new ObjectAnimator();
        // mLayWindow is non-null while the loop runs, because close() removes pending runs and
        // stops reposting before it clears the field.
        View v = mLayWindow.findViewById(R.id.slib_ww_iv_waiting);
        o0.setTarget(v);
        o0.setPropertyName("rotation");
        o0.setFloatValues(0.0f, 360.0f);
        a.add(o0);

        mAnimatorSet.setInterpolator(new LinearInterpolator());
        mAnimatorSet.setDuration(DEFAULT_ANIM_DURATION);
        mAnimatorSet.removeAllListeners();
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Each pass plays one turn from 0 to 360 degrees over 1500 ms and then posts the
                // next pass; the loop ends once close() nulls mHandler.
                if (mHandler != null) mHandler.post(mAnimRunnable);
            }
        });
        mAnimatorSet.playTogether(a);
        mAnimatorSet.start();
    }
}
