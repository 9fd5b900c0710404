/*
 * Turns a stream of MotionEvents into click, double-click, hold, swipe and pinch callbacks using a
 * small state machine held in mClickEventStatus. onTouchEvent records the first two finger
 * positions and then moves the state on each action. Two runnables, posted on lazily created
 * handlers, fire timeouts: one promotes a press to hold checking or starts a hold, and the other
 * delivers a deferred single click. A VelocityTracker lives from ACTION_DOWN to ACTION_UP or
 * ACTION_CANCEL and decides the swipe direction on release. Helper plugs a detector into a View's
 * touch listener, keeps a pinch scale within bounds, and animates scale and translation back to a
 * target.
 */
package com.velsadex.slib.android;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.velsadex.slib.core.SHandler;
import com.velsadex.slib.utils.SGeometry;
import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.SOnEffectPlaying;

import java.util.ArrayList;

/**
 * Instances keep per-gesture state between calls, so each detector should receive every event of a
 * gesture in order, starting with ACTION_DOWN.
 */
@SuppressWarnings({"BooleanMethodIsAlwaysInverted", "unused"})
public class SGestureDetector {
    private static final String TAG = "SGestureDetector";
    private static final boolean DEBUG = false;
    // The body is empty, so the log(...) calls in this class and in Helper produce no output; only
    // the string building in their arguments runs.
    private static void log(String text) {
    }

    // Delays are in milliseconds and are passed to the handlers' postDelayed.
    private static final int BASIC_DOWN_DELAY = 80;
    private static final int DOUBLE_CLICK_DELAY_MAX = 400;
    private static final int CLICK_DELAY_MAX = 150;
    private static final int HOLD_DELAY_MIN = 2000;
    // 4 dp converted to pixels once, when the class is initialised.
    private static final float MOVE_DISTANCE_TOLERANCE = SScreen.dpToPx(4.f);
    // The smallest change in pinch ratio that is reported, so 0.005 means half a percent of the
    // starting finger distance.
    private static final float PINCH_SCALE_TOLERANCE = 0.005f;
    // Compared with VelocityTracker output computed per 1000 ms, so this is in pixels per second.
    private static final float SWIPE_MIN_SPEED = 21;

    // DOWN waits for the first timeout, CHECK_HOLD waits for the hold delay, CLICK_HAPPENED has a
    // single click pending, DOWN_DOUBLE is a second press while that click was pending, and
    // BIZARRE marks a press spoiled by movement or an extra finger, which then reports no click or
    // hold.
    public enum ClickEventStatus {
        IDLE, DOWN, CHECK_HOLD, HOLD_HAPPENED, CLICK_HAPPENED, DOWN_DOUBLE, BIZARRE
    }

    public enum SwipeDirection {
        NONE, UP, DOWN, LEFT, RIGHT
    }

    // In onPinched, s is the current finger distance divided by the distance when the pinch began,
    // so the first call always passes 1.
    public interface OnBasicGestureListener {
        void onSwipe(SwipeDirection xDirection, SwipeDirection yDirection);
        void onClicked(float x, float y);
        void onDoubleClicked(float x, float y);
        void onPinched(float s, float x1, float y1, float x2, float y2);
    }

    public interface OnExtGestureListener {
        void onHoldStart(float x, float y);
        /**
         * The returned value becomes the result of onTouchEvent for that ACTION_MOVE.
         */
        boolean onHoldMove(float x, float y);
        void onHoldEnd();
        void onPinchStart();
        void onPinchEnd();
    }

    // Created on first use and set back to null when released, so a non-null handler means its
    // runnable may still be pending.
    private SHandler mHandler;
    private SHandler mHandlerClick;
    private OnBasicGestureListener mOnBasicGestureListener;
    private OnExtGestureListener mOnExtGestureListener;
    private VelocityTracker mVt;

    // Index 0 holds the first pointer and index 1 the second; both are overwritten at the start of
    // every event.
    private final PointF[] mFingerAtPoints = new PointF[]{ new PointF(), new PointF() };
    // Used as the reported click position and as the origin for the move tolerance.
    private final PointF mDownAtPoint = new PointF();
    private ClickEventStatus mClickEventStatus = ClickEventStatus.IDLE;

    private boolean mPinchDetected = false;
    private double mPinchInitDistance = 0;
    private float mPinchPrevScale = 1.f;

    // Set by any event with two or more pointers and cleared only on ACTION_DOWN, ACTION_UP and
    // ACTION_CANCEL, so it stays true after extra fingers lift.
    private boolean mMultiTouched = false;

    private boolean mDoubleClickEnabled = true;
    // Used for the second timeout stage, and as a cap on the first one when double click is
    // disabled.
    private int mHoldCheckDelay = HOLD_DELAY_MIN;

    // One runnable serves two timeout stages. Example with double click on and the default hold
    // delay: a press at 0 ms posts it for 400 ms; if the finger is still down and unmoved it moves
    // to CHECK_HOLD and reposts for 2000 ms, so the hold starts at 2400 ms.
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // A press held longer than the click delay allows reaches this branch first. Example:
            // release at 300 ms queues the click runnable for 450 ms, but this one fires at 400 ms
            // and delivers the click; the later run then sees IDLE and does nothing.
            if (mClickEventStatus == ClickEventStatus.CLICK_HAPPENED) {
                if (mOnBasicGestureListener != null) {
                    mOnBasicGestureListener.onClicked(mDownAtPoint.x, mDownAtPoint.y);
                }
                mClickEventStatus = ClickEventStatus.IDLE;
            }
            else if (mClickEventStatus == ClickEventStatus.DOWN ||
                    mClickEventStatus == ClickEventStatus.DOWN_DOUBLE) {
                // DOWN_DOUBLE is reached when the second press of a double click is held, since
                // the first press's timer is still pending.
                mClickEventStatus = ClickEventStatus.CHECK_HOLD;
                startDelayProcess(mHoldCheckDelay);
            }
            else if (mClickEventStatus == ClickEventStatus.CHECK_HOLD) {
                if (mOnExtGestureListener != null) {
                    mOnExtGestureListener.onHoldStart(mFingerAtPoints[0].x, mFingerAtPoints[0].y);
                }
                mClickEventStatus = ClickEventStatus.HOLD_HAPPENED;
            }
        }
    };

    // Delivers a click left pending by ACTION_UP, then cancels the pending timeout so it cannot
    // act on the state later; in any other state it does nothing.
    private final Runnable mRunnableClick = new Runnable() {
        @Override
        public void run() {
            log("mRunnableClick " + mClickEventStatus);
            if (mClickEventStatus == ClickEventStatus.CLICK_HAPPENED) {
                if (mOnBasicGestureListener != null) {
                    mOnBasicGestureListener.onClicked(mDownAtPoint.x, mDownAtPoint.y);
                }
                releaseDelayProcess();
                mClickEventStatus = ClickEventStatus.IDLE;
            }
        }
    };

    // Removes the pending timeout and drops the handler; the next startDelayProcess builds a new
    // one.
    private void releaseDelayProcess() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
            mHandler = null;
        }
    }

    private void releaseClickDelay() {
        if (mHandlerClick != null) {
            mHandlerClick.removeCallbacks(mRunnableClick);
            mHandlerClick = null;
        }
    }

    // A delay of zero or less uses post instead of postDelayed.
    private void startDelayProcess(int delay) {
        if (mHandler == null) mHandler = new SHandler();
        if (delay <= 0) mHandler.post(mRunnable);
        else mHandler.postDelayed(mRunnable, delay);
    }

    private void startClickDelay(int delay) {
        if (mHandlerClick == null) mHandlerClick = new SHandler();
        if (delay <= 0) mHandlerClick.post(mRunnableClick);
        else mHandlerClick.postDelayed(mRunnableClick, delay);
    }

    // If recycle throws, the exception goes to log and mVt is not cleared.
    private void recycleVt() {
        try {
            if (mVt != null) {
                mVt.recycle();
                mVt = null;
            }

        } catch (Exception ex) {
            log("Exception: " + ex.getMessage());
        }
    }

    // Both finger points must already hold the current event's positions. The baseline distance is
    // taken here, and the first onPinched with scale 1 lets listeners record their starting scale.
    private void pinchInit() {
        mPinchDetected = true;
        mPinchInitDistance = SGeometry.distance(mFingerAtPoints[0], mFingerAtPoints[1]);
        mPinchPrevScale = 1.f;

        if (mOnExtGestureListener != null) mOnExtGestureListener.onPinchStart();
        if (mOnBasicGestureListener != null) mOnBasicGestureListener.onPinched(mPinchPrevScale,
                mFingerAtPoints[0].x, mFingerAtPoints[0].y, mFingerAtPoints[1].x, mFingerAtPoints[1].y);
    }

    // The flag check makes onPinchEnd fire at most once per pinch, even though several actions
    // call this.
    private void pinchEndIfNecessary() {
        if (mPinchDetected) {
            mPinchDetected = false;
            if (mOnExtGestureListener != null) mOnExtGestureListener.onPinchEnd();
        }
    }

    // Returns true for pointer down, pointer up and multi-touch moves, the listener's result for
    // hold moves, and false otherwise.
    public boolean onTouchEvent(MotionEvent event) {

        int index = event.getActionIndex();
        int cnt = event.getPointerCount();
        // Captured before the update below, so ACTION_MOVE can tell whether this is the first
        // event seen with two pointers.
        boolean multiTouchedPrev = mMultiTouched;
        // Only pointers 0 and 1 are tracked; a third finger's position is never read.
        if (cnt >= 2) {
            mFingerAtPoints[0].set(event.getX(0), event.getY(0));
            mFingerAtPoints[1].set(event.getX(1), event.getY(1));
            mMultiTouched = true;
        }
        else if (cnt == 1) {
            mFingerAtPoints[0].set(event.getX(), event.getY());
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new tracker per gesture; only ACTION_MOVE events are added to it.
                mVt = VelocityTracker.obtain();
                mVt.clear();
                mDownAtPoint.set(mFingerAtPoints[0].x, mFingerAtPoints[0].y);
                mMultiTouched = false;
                mPinchDetected = false;

                log("ACTION_DOWN " + mClickEventStatus);

                // The second press of a double click posts no new timer, because the first press's
                // timeout is still pending.
                if (mClickEventStatus == ClickEventStatus.CLICK_HAPPENED) {
                    mClickEventStatus = ClickEventStatus.DOWN_DOUBLE;
                }
                else {
                    mClickEventStatus = ClickEventStatus.DOWN;
                    // Example: with double click off and a hold delay of 50, the first stage waits
                    // min(80, 50) = 50 ms.
                    int delay;
                    if (mDoubleClickEnabled) delay = DOUBLE_CLICK_DELAY_MAX;
                    else {
                        delay = BASIC_DOWN_DELAY;
                        if (delay > mHoldCheckDelay) delay = mHoldCheckDelay;
                    }
                    startDelayProcess(delay);
                }

                // Cancels the pending single click so the first press of a double click is not
                // also reported as a click.
                releaseClickDelay();
                return false;

            case MotionEvent.ACTION_POINTER_DOWN:
                log("ACTION_POINTER_DOWN " + index);
                // A new pointer at index 1 starts a pinch, and one at a higher index ends it;
                // either way the press can no longer become a click or hold.
                if (index == 1) {
                    pinchInit();
                }
                else if (index > 1) {
                    pinchEndIfNecessary();
                }
                releaseDelayProcess();
                mClickEventStatus = ClickEventStatus.BIZARRE;
                mMultiTouched = true;
                return true;

            case MotionEvent.ACTION_POINTER_UP:
                log("ACTION_POINTER_UP " + index);
                // Lifting either of the first two fingers ends the pinch, but mMultiTouched stays
                // true, so later single-finger moves return true without pinch updates until
                // ACTION_UP.
                if (index == 0 || index == 1) pinchEndIfNecessary();
                return true;

            case MotionEvent.ACTION_UP:
                log("ACTION_UP " + index);
                // Example: xV = 30 and yV = -5 give RIGHT and NONE, so onSwipe(RIGHT, NONE) fires;
                // a swipe is reported apart from any click or hold result below.
                if (mVt != null) {
                    mVt.computeCurrentVelocity(1000);
                    float xV = mVt.getXVelocity();
                    float yV = mVt.getYVelocity();
                    SwipeDirection xD = SwipeDirection.NONE;
                    SwipeDirection yD = SwipeDirection.NONE;
                    if (xV >= SWIPE_MIN_SPEED) xD = SwipeDirection.RIGHT;
                    else if (xV <= -SWIPE_MIN_SPEED) xD = SwipeDirection.LEFT;
                    if (yV >= SWIPE_MIN_SPEED) yD = SwipeDirection.DOWN;
                    else if (yV <= -SWIPE_MIN_SPEED) yD = SwipeDirection.UP;

                    log("xv " + xV + ", yv" + yV + ", dirx " + xD + ", diry " + yD);
                    if (xD != SwipeDirection.NONE || yD != SwipeDirection.NONE) {
                        if (mOnBasicGestureListener != null) mOnBasicGestureListener.onSwipe(xD, yD);
                    }
                }

                // A gesture that ever had two pointers never yields a click, double click or hold
                // end.
                if (mMultiTouched) {
                    log("ACTION_UP mMultiTouched");
                    pinchEndIfNecessary();
                    mClickEventStatus = ClickEventStatus.IDLE;
                }
                else {
                    log("ACTION_UP mClickEventStatus " + mClickEventStatus);
                    log("ACTION_UP mDoubleClickEnabled " + mDoubleClickEnabled);
                    // Released before the first timeout. With double click on, the click waits 150
                    // ms so a second press can turn it into a double click; otherwise it is posted
                    // with no delay.
                    if (mClickEventStatus == ClickEventStatus.DOWN) {
                        mClickEventStatus = ClickEventStatus.CLICK_HAPPENED;
                        if (mDoubleClickEnabled) startClickDelay(CLICK_DELAY_MAX);
                        else startClickDelay(0);
                    }
                    else {
                        // CHECK_HOLD means the press outlasted the first timeout but not the hold
                        // delay, so the click is reported at once. A BIZARRE press reports
                        // nothing.
                        if (mClickEventStatus == ClickEventStatus.DOWN_DOUBLE) {
                            if (mOnBasicGestureListener != null) mOnBasicGestureListener.onDoubleClicked(
                                    mDownAtPoint.x, mDownAtPoint.y);
                        }
                        else if (mClickEventStatus == ClickEventStatus.CHECK_HOLD) {
                            if (mOnBasicGestureListener != null) mOnBasicGestureListener.onClicked(
                                    mDownAtPoint.x, mDownAtPoint.y);
                        }
                        else if (mClickEventStatus == ClickEventStatus.HOLD_HAPPENED) {
                            if (mOnExtGestureListener != null) mOnExtGestureListener.onHoldEnd();
                        }

                        // Both timers are cleared so a pending runnable cannot act on the next
                        // gesture.
                        releaseClickDelay();
                        releaseDelayProcess();
                        mClickEventStatus = ClickEventStatus.IDLE;
                    }
                    log("ACTION_UP mClickEventStatus after: " + mClickEventStatus);
                }
                mMultiTouched = false;
                mPinchDetected = false;

                recycleVt();
                return false;

            // The tracker and posted timers are released, and any running hold or pinch is ended.
            case MotionEvent.ACTION_CANCEL:
                // Unlike ACTION_UP, no swipe, click or double click is reported here.
                releaseClickDelay();
                releaseDelayProcess();
                if (mClickEventStatus == ClickEventStatus.HOLD_HAPPENED && mOnExtGestureListener != null) {
                    mOnExtGestureListener.onHoldEnd();
                }
                pinchEndIfNecessary();
                mClickEventStatus = ClickEventStatus.IDLE;
                mMultiTouched = false;
                recycleVt();
                return false;

            case MotionEvent.ACTION_MOVE:
                // Feeds the tracker whose velocity ACTION_UP reads.
                if (mVt != null) mVt.addMovement(event);

                if (mMultiTouched) {
                    // Covers a move that is the first event seen with two pointers when
                    // ACTION_POINTER_DOWN did not start the pinch.
                    if (!multiTouchedPrev) pinchInit();

                    if (mPinchDetected) {
                        // Example: a 200 px baseline and a 300 px current distance give 1.5; it is
                        // reported only if it differs from the last reported ratio by more than
                        // 0.005, so 1.003 after 1.0 is skipped.
                        float scale = (float)(SGeometry.distance(mFingerAtPoints[0], mFingerAtPoints[1]) /
                                mPinchInitDistance);
                        if (Math.abs(scale - mPinchPrevScale) > PINCH_SCALE_TOLERANCE) {
                            if (mOnBasicGestureListener != null) mOnBasicGestureListener.onPinched(scale,
                                    mFingerAtPoints[0].x, mFingerAtPoints[0].y, mFingerAtPoints[1].x, mFingerAtPoints[1].y);
                            mPinchPrevScale = scale;
                        }
                    }
                    return true;
                }

                // Moving more than the tolerance from the down point before a hold begins cancels
                // the timeout and spoils the press; a pending CLICK_HAPPENED is not affected.
                if (mClickEventStatus == ClickEventStatus.DOWN ||
                        mClickEventStatus == ClickEventStatus.DOWN_DOUBLE ||
                        mClickEventStatus == ClickEventStatus.CHECK_HOLD) {
                    if (SGeometry.distance(mDownAtPoint, mFingerAtPoints[0]) > MOVE_DISTANCE_TOLERANCE) {
                        releaseDelayProcess();
                        mClickEventStatus = ClickEventStatus.BIZARRE;
                    }
                }
                else if (mClickEventStatus == ClickEventStatus.HOLD_HAPPENED) {
                    if (mOnExtGestureListener != null) return mOnExtGestureListener.onHoldMove(
                            mFingerAtPoints[0].x, mFingerAtPoints[0].y);
                }
                return false;
        }
        return false;
    }

    // True if this event has more than one pointer or any earlier event in the current gesture
    // did.
    public boolean isMultiTouched(MotionEvent ev) {
        return ev.getPointerCount() > 1 || mMultiTouched;
    }

    // Read on the next ACTION_DOWN and ACTION_UP.
    public void setDoubleClickEnabled(boolean enabled) {
        mDoubleClickEnabled = enabled;
    }

    public void setOnBasicGestureListener(OnBasicGestureListener listener) {
        mOnBasicGestureListener = listener;
    }

    public void setOnExtGestureListener(OnExtGestureListener listener) {
        mOnExtGestureListener = listener;
    }

    // Applies to timeouts posted after the call; a value of zero or less is posted without delay.
    public void setHoldCheckDelay(int delay) {
        mHoldCheckDelay = delay;
    }

    public interface OnDoubleClickListener {
        void onDoubleClick(View view);
    }

    public interface OnPinchListener {
        void onPinch(View view, float scale);
    }

    // Binds a detector to one View and turns its click, double click and pinch callbacks into
    // view-level listeners, while tracking a scale clamped between a minimum and maximum.
    public static class Helper {
        public static final float DEFAULT_SCALE_MIN = 0.5f;
        public static final float DEFAULT_SCALE_MAX = 3.0f;

        private SGestureDetector mGestureDetector;
        private AnimatorSet mAnimatorSet;
        private final View mOwner;
        private View.OnClickListener mOnClickListener;
        private OnDoubleClickListener mOnDoubleClickListener;
        private OnPinchListener mOnPinchListener;
        /**
         * Non-positive bounds passed to the constructor are replaced by the defaults; no check is
         * made that the minimum is below the maximum.
         */
        private final float mScaleMax, mScaleMin;
        /**
         * mScale is the current scale; mStartScale is the scale when the current pinch began and
         * is multiplied by each pinch ratio.
         */
        private float mScale, mStartScale;

        public Helper(View owner) {
            this(owner, 1.f, 0, 0);
        }

        /**
         * Example: Helper(v, 0, 0, 0) gives scale 1 and bounds 0.5 to 3.0.
         */
        public Helper(View owner, float initScale, float scaleMin, float scaleMax) {
            mOwner = owner;
            mScaleMin = scaleMin <= 0 ? DEFAULT_SCALE_MIN : scaleMin;
            mScaleMax = scaleMax <= 0 ? DEFAULT_SCALE_MAX : scaleMax;
            if (initScale <= 0) initScale = 1.f;
            mScale = initScale;
            mStartScale = mScale;
            init();
        }

        @SuppressLint("ClickableViewAccessibility")
        private void init() {
            mGestureDetector = new SGestureDetector();
            mGestureDetector.setOnBasicGestureListener(new OnBasicGestureListener() {
                @Override
                public void onClicked(float x, float y) {
                    log("onClicked");
                    // performClick runs the view's own click handling before the listener set on
                    // this helper.
                    mOwner.performClick();
                    if (mOnClickListener != null) mOnClickListener.onClick(mOwner);
                }

                @Override
                public void onDoubleClicked(float x, float y) {
                    log("onDoubleClicked");
                    if (mOnDoubleClickListener != null) mOnDoubleClickListener.onDoubleClick(mOwner);
                }

                @Override
                public void onPinched(float s, float x1, float y1, float x2, float y2) {
                    log("onPinched " + s + " (" + x1 + "," + y1 + "," + x2 + "," + y2 + ")");
                    // pinchInit always sends 1, which marks a pinch start here; a later move whose
                    // ratio is exactly 1 also resets the baseline.
                    if (s == 1) mStartScale = mScale;
                    float targetScale = mStartScale * s;
                    // Example: from scale 2, a ratio of 1.2 gives 2.4 and is applied; a ratio of
                    // 1.6 gives 3.2, above 3.0, and is ignored. With no pinch listener set, mScale
                    // is never changed.
                    if (mOnPinchListener != null && targetScale >= mScaleMin && targetScale <= mScaleMax) {
                        mScale = targetScale;
                        mOnPinchListener.onPinch(mOwner, mScale);
                    }
                }

                @Override
                public void onSwipe(SwipeDirection xDirection, SwipeDirection yDirection) {
                    log("onSwipe");
                }
            });

            if (mOwner != null) {
                // Returns true for every event, so the view consumes the whole gesture whatever
                // the detector returns.
                mOwner.setOnTouchListener((v, event) -> {
                    if (!mGestureDetector.onTouchEvent(event)) {
                        log("==> Not handled.");
                    }
                    return true;
                });
            }
        }

        /**
         * For callers that feed events themselves instead of relying on the owner's touch
         * listener.
         */
        public boolean onTouchEvent(MotionEvent event) {
            return mGestureDetector.onTouchEvent(event);
        }

        public boolean isMultiTouched(MotionEvent ev) {
            return mGestureDetector.isMultiTouched(ev);
        }

        public void setOnClickListener(View.OnClickListener listener) {
            mOnClickListener = listener;
        }

        public void setOnDoubleClickListener(OnDoubleClickListener listener) {
            mOnDoubleClickListener = listener;
        }

        public void setOnPinchListener(OnPinchListener listener) {
            mOnPinchListener = listener;
        }

        /**
         * Cancelling the previous set makes Android call its end listener, which snaps that view
         * to its target and reports finished before the new animation begins. Only properties that
         * differ from the target are animated, over 500 ms with deceleration.
         */
        private void startScaleEffect(final View v, final float scale, SOnEffectPlaying callback) {
            if (mAnimatorSet != null) {
                mAnimatorSet.cancel();
                mAnimatorSet = null;
            }
            mAnimatorSet = new AnimatorSet();
            ArrayList<Animator> sets = new ArrayList<>();
            if (v.getScaleX() != scale) {
                ObjectAnimator scaleAnimator = new ObjectAnimator();
                scaleAnimator.setTarget(v);
                scaleAnimator.setPropertyName("scaleX");
                scaleAnimator.setFloatValues(v.getScaleX(), scale);
                sets.add(scaleAnimator);
            }
            if (v.getScaleY() != scale) {
                ObjectAnimator scaleAnimator = new ObjectAnimator();
                scaleAnimator.setTarget(v);
                scaleAnimator.setPropertyName("scaleY");
                scaleAnimator.setFloatValues(v.getScaleY(), scale);
                sets.add(scaleAnimator);
            }
            if (v.getTranslationX() != 0) {
                ObjectAnimator tAnimator = new ObjectAnimator();
                tAnimator.setTarget(v);
                tAnimator.setPropertyName("translationX");
                tAnimator.setFloatValues(v.getTranslationX(), 0);
                sets.add(tAnimator);
            }
            if (v.getTranslationY() != 0) {
                ObjectAnimator tAnimator = new ObjectAnimator();
                tAnimator.setTarget(v);
                tAnimator.setPropertyName("translationY");
                tAnimator.setFloatValues(v.getTranslationY(), 0);
                sets.add(tAnimator);
            }
            mAnimatorSet.setInterpolator(new DecelerateInterpolator(1.5f));
            mAnimatorSet.setDuration(500);
            mAnimatorSet.removeAllListeners();
            mAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Sets the final values exactly, including when the animation was cancelled
                    // partway.
                    v.setScaleX(scale);
                    v.setScaleY(scale);
                    v.setTranslationX(0);
                    v.setTranslationY(0);
                    if (callback != null) callback.finished();
                }
            });
            mAnimatorSet.playTogether(sets);
            mAnimatorSet.start();
            if (callback != null) callback.started();
        }

        /**
         * Toggles between two scales. If the view is already at scale with no translation, it
         * targets otherScale instead. Returns the target used. Only scaleX is compared.
         */
        public float scaleOnDoubleClick(View v, float scale, float otherScale, SOnEffectPlaying callback) {
            // Example: scale 1, otherScale 2.5. At scale 1 with no translation the target becomes
            // 2.5. At 2.5 the target stays 1. At 1 but shifted, the target stays 1, so only the
            // translation is animated back.
            if (v.getScaleX() == scale && v.getTranslationX() == 0 && v.getTranslationY() == 0) {
                scale = otherScale;
            }

            // True only when the view already sits at otherScale unshifted, in which case finished
            // is reported without animating.
            if (v.getScaleX() == scale && v.getTranslationX() == 0 && v.getTranslationY() == 0) {
                if (callback != null) callback.finished();
            }
            else {
                startScaleEffect(v, scale, callback);
            }
            // Set to the target before any animation ends, so a pinch started during the animation
            // scales from the target.
            mScale = scale;
            return scale;
        }

        /**
         * Sets both axes directly, with no clamping and no change to mScale.
         */
        public void scaleOnPinch(View v, float scale) {
            v.setScaleX(scale);
            v.setScaleY(scale);
        }
    }
}
