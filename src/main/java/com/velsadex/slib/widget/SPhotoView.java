/*
 * A custom Android view that shows one bitmap fitted to its bounds and lets the user pinch-zoom,
 * double-tap zoom, drag and rotate it. What is shown depends on two rectangles: mImageRect is the
 * source region in bitmap pixels and mViewRect is where that region lands on screen, and onDraw
 * maps one onto the other with drawBitmap. Setup runs initScale, initImageRect and initViewRect in
 * that order, and only once a layout has given the view a non-zero width; until then touches are
 * refused and only black is drawn. Gesture callbacks and ValueAnimator frames change mScale,
 * mImageRect or the rotation angle, recompute the rectangles and invalidate. The rebounce, scale
 * and rotate animations share the one mValueAnimator field, so starting any of them cancels
 * whichever one is running.
 */
package com.velsadex.slib.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.velsadex.slib.android.SGestureDetector;

import java.io.InputStream;

public class SPhotoView extends View {
    private static final String TAG = "SPhotoView";
    /**
     * Gates every log call; while false, log does nothing.
     */
    public static final boolean DEBUG = false;

    /**
     * Multipliers of the fit scale mInitScale that bound pinch zoom; SCALE_MAX is also the
     * double-tap zoom-in target.
     */
    private static final float SCALE_MIN = 0.5f;
    private static final float SCALE_MAX = 3f;

    private final RectF mViewRect = new RectF();
    /**
     * May be dragged partly outside the bitmap while panning, until rebounce pulls it back inside.
     */
    private final Rect mImageRect = new Rect();
    private final Paint mPaint = new Paint();

    private View.OnClickListener mOnClickListener;
    private Bitmap mBmpImage;
    private boolean mLayoutPending;
    /**
     * Screen pixels per bitmap pixel.
     */
    private float mScale = 1f;
    private float mInitScale = 1f;
    private float mTargetScale = 1f;
    /**
     * True when the visible region is smaller than the bitmap on either axis, so drags pan the
     * source rectangle instead of moving the drawn one.
     */
    private boolean mImageOutBounds = false;
    /**
     * Touch position of the previous down or move event, used for move deltas.
     */
    private float mMoveX, mMoveY;
    private SGestureDetector mGestureDetector;
    /**
     * Scale at the start of the current pinch; pinch factors multiply this.
     */
    private float mStartScale = 1f;
    private boolean mAnimPlaying = false;

    private boolean mRotating = false;
    private float mDegree;
    private float mTargetDegree;
    /**
     * Snapshot of the bitmap taken when a rotation starts; the rotated result is built from it.
     */
    private Bitmap mRotateInitBitmap;

    private static void log(String message) {
        if (DEBUG) {
            Log.d(TAG, message);
        }
    }

    /**
     * No-op target handed to View.setOnClickListener; the stored listener is called from onClicked
     * instead.
     */
    static void onViewClick(View view) {
    }

    //check whether scale value is valid
    private boolean isValidScale(float scale) {
        // Example: fit scale 0.5 gives bounds 0.25 to 1.5; fit scale 4 gives a lower bound of 2
        // capped to 1, and an upper bound of 12.
        float minScale = mInitScale * SCALE_MIN;
        if (minScale > 1) {
            minScale = 1f;
        }
        float maxScale = mInitScale * SCALE_MAX;
        return scale >= minScale && scale <= maxScale;
    }

    //get the initial scale value to fit the bitmap's size to the view
    private void initScale() {
        float w = getWidth();
        float h = getHeight();

        if (mBmpImage == null || w <= 0 || h <= 0) {
            mInitScale = 1.0f;
        } else {
            // Fits the whole bitmap inside the view. Example: a 1080x1920 view and a 2160x2880
            // bitmap give min(0.5, 0.667) = 0.5.
            mInitScale = Math.min(w / mBmpImage.getWidth(), h / mBmpImage.getHeight());
        }
        // Any zoom is dropped; setup always restarts at the fit scale.
        mScale = mInitScale;
    }

    //get the visible rectangle of the image for the current scale
    private void initImageRect() {
        if (mBmpImage != null) {
            int l = 0, t = 0;
            int b;
            mImageOutBounds = false;

            // View size in bitmap pixels at the current scale, rounded to the nearest pixel.
            int w = (int) (getWidth() / mScale + 0.5f);
            int h = (int) (getHeight() / mScale + 0.5f);
            int iw = mBmpImage.getWidth();
            int ih = mBmpImage.getHeight();

            // ratio is the view's height-to-width ratio, and the visible source region keeps that
            // ratio unless the bitmap is narrower or shorter than it. Example: a 1080x1920 view at
            // scale 1 over a 2160x2880 bitmap gives w=1080, h=1920 and a centred rect of (540,
            // 480, 1620, 2400).
            float ratio = h / (float) w;
            if (iw > w) {
                b = (int) (ratio * w + 0.5f);
                if (b > ih) {
                    b = ih;
                }
            } else {
                w = iw;
                b = ih;
            }
            // If the candidate height exceeds the view height in bitmap pixels, the width is
            // recomputed from h to keep the ratio, provided it still fits in the bitmap; otherwise
            // the height shrinks to b.
            if (b > h) {
                int wn = (int) (h / ratio + 0.5f);
                if (wn <= iw) {
                    w = wn;
                }
            } else {
                h = b;
            }
            // Centres the region on any axis where the bitmap is larger. Example: the 2160x2880
            // bitmap at scale 0.5 gives w=2160, h=3840, then b=2880 and h=2880, so there are no
            // offsets, the rect is (0, 0, 2160, 2880) and mImageOutBounds stays false.
            if (iw > w) {
                mImageOutBounds = true;
                l = (iw - w) / 2;
            }
            if (ih > h) {
                mImageOutBounds = true;
                t = (ih - h) / 2;
            }
            mImageRect.set(l, t, l + w, t + h);
        }
    }

    //initiate scaled view rectangle
    private void initViewRect() {
        float w = getWidth();
        float h = getHeight();

        // Scales the source region back to screen size, caps it at the view size and centres it.
        // Continuing the example: 1080x1440 inside 1080x1920 gives (0, 240, 1080, 1680).
        float iw = mImageRect.width() * mScale;
        float ih = mImageRect.height() * mScale;
        if (iw > w) {
            iw = w;
        }
        if (ih > h) {
            ih = h;
        }
        float dw = (w - iw) / 2;
        float dh = (h - ih) / 2;
        mViewRect.set(dw, dh, dw + iw, dh + ih);
    }

    //handle OnLayoutChangeListener event
    void onLayoutChanged(View v,
                                 int left, int top, int right, int bottom,
                                 int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Runs setup once, on the first layout pass with a non-zero width, and clears the pending
        // flag so later layouts do not reset the zoom.
        if (mLayoutPending && getWidth() > 0) {
            mLayoutPending = false;
            setupViews();
            invalidate();
        }
    }

    //animation when cancelling out bound
    private ValueAnimator mValueAnimator;
    /**
     * Distance in bitmap pixels that the rebounce moves mImageRect on each axis.
     */
    private float mDeltaX;
    private float mDeltaY;
    private final Rect mStartImageRect = new Rect();
    /**
     * True while a rebounce runs, so a new touch-down can stop it.
     */
    private boolean mAutoMoving = false;

    void updateRebounce(ValueAnimator animation) {
        float v = (float) animation.getAnimatedValue();
        // Each frame restarts from the snapshot so the offsets do not add up across frames; at v=1
        // the full delta is applied.
        mImageRect.set(mStartImageRect);
        mImageRect.offset((int) (mDeltaX * v + 0.5f), (int) (mDeltaY * v + 0.5f));
        initViewRect();
        invalidate();
    }

    private void rebounce() {
        if (mImageOutBounds) {
            if (mValueAnimator != null) {
                mValueAnimator.cancel();
                mValueAnimator = null;
            }
            mValueAnimator = new ValueAnimator();
            // For each axis, an overhang on the left or top edge is checked before the right or
            // bottom edge. Example: with a 2000-pixel-wide bitmap and a rect left of -150, mDeltaX
            // is 150.
            int w = mBmpImage.getWidth();
            int h = mBmpImage.getHeight();
            mDeltaX = 0;
            mDeltaY = 0;
            mStartImageRect.set(mImageRect);
            if (mImageRect.left < 0) {
                mDeltaX = -mImageRect.left;
            } else if (mImageRect.right > w) {
                mDeltaX = w - mImageRect.right;
            }
            if (mImageRect.top < 0) {
                mDeltaY = -mImageRect.top;
            } else if (mImageRect.bottom > h) {
                mDeltaY = h - mImageRect.bottom;
            }
            mValueAnimator.setFloatValues(0, 1);
            mValueAnimator.setInterpolator(new DecelerateInterpolator(1.5f));
            mValueAnimator.setDuration(500);
            mValueAnimator.addUpdateListener(this::updateRebounce);
            mValueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mAutoMoving = true;
                }
                @Override
                public void onAnimationEnd(Animator animation) {
                    mAutoMoving = false;
                    int dx = 0, dy = 0;
                    if (mImageRect.left < 0) {
                        dx = -mImageRect.left;
                    } else if (mImageRect.right > w) {
                        dx = w - mImageRect.right;
                    }
                    if (mImageRect.top < 0) {
                        dy = -mImageRect.top;
                    } else if (mImageRect.bottom > h) {
                        dy = h - mImageRect.bottom;
                    }
                    mImageRect.offset(dx, dy);
                    initViewRect();
                    invalidate();
                }
                @Override
                public void onAnimationCancel(Animator animation) {
                    // A cancelled rebounce leaves the rect wherever the last frame put it.
                    mAutoMoving = false;
                }
                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            mValueAnimator.start();
        }
    }

    //animation when scaling
    void updateScale(ValueAnimator animation) {
        // Both rectangles are recomputed from the animated scale on every frame, so the region
        // stays centred while zooming.
        mScale = (float) animation.getAnimatedValue();
        initImageRect();
        initViewRect();
        invalidate();
    }

    private void scaleEffect(float scale) {
        if (mValueAnimator != null) {
            mValueAnimator.cancel();
            mValueAnimator = null;
        }
        // Stored so that both end and cancel finish exactly on this scale.
        mTargetScale = scale;
        mValueAnimator = new ValueAnimator();
        mValueAnimator.setFloatValues(mScale, mTargetScale);
        mValueAnimator.setInterpolator(new DecelerateInterpolator(1.5f));
        mValueAnimator.setDuration(500);
        mValueAnimator.addUpdateListener(this::updateScale);
        mValueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mAnimPlaying = true;
                // Disabling makes onTouchEvent consume and ignore touches for the length of the
                // animation.
                setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimPlaying = false;
                setEnabled(true);
                mScale = mTargetScale;
                initImageRect();
                initViewRect();
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mAnimPlaying = false;
                setEnabled(true);
                // scaleEffect cancels the old animator before storing the new target, so a
                // cancelled zoom jumps to its own target and the next animation starts from there.
                mScale = mTargetScale;
                initImageRect();
                initViewRect();
                invalidate();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        mValueAnimator.start();
    }

    //animation when rotating
    void updateRotate(ValueAnimator animation) {
        // Only the angle changes per frame; onDraw rotates the canvas about the view centre while
        // mRotating is set.
        mDegree = (float) animation.getAnimatedValue();
        invalidate();
    }

    private void rotateDegree(float degree) {
        // Builds the new bitmap from the snapshot, not from mBmpImage, so the rotation is applied
        // once. A 90-degree turn swaps the bitmap's width and height.
        Matrix matrix = new Matrix();
        matrix.setRotate(degree);
        mBmpImage = Bitmap.createBitmap(mRotateInitBitmap, 0, 0,
                mRotateInitBitmap.getWidth(), mRotateInitBitmap.getHeight(), matrix, false);
    }

    private void rotateEffect(float degree) {
        if (mValueAnimator != null) {
            mValueAnimator.cancel();
            mValueAnimator = null;
        }
        // A mutable copy taken before the animation becomes the source for the final rotated
        // bitmap.
        mRotateInitBitmap = mBmpImage.copy(Bitmap.Config.ARGB_8888, true);
        mTargetDegree = degree;
        mValueAnimator = new ValueAnimator();
        // The angle is relative to the current bitmap, animating from 0 to the requested degrees.
        mValueAnimator.setFloatValues(0, mTargetDegree);
        mValueAnimator.setInterpolator(new DecelerateInterpolator(1.5f));
        mValueAnimator.setDuration(500);
        mValueAnimator.addUpdateListener(this::updateRotate);
        mValueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mRotating = true;
                setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setEnabled(true);
                mRotating = false;
                // Swaps in the rotated bitmap, then recomputes the source region for its new
                // dimensions at the unchanged current scale.
                rotateDegree(mTargetDegree);
                initImageRect();
                initViewRect();
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                setEnabled(true);
                mRotating = false;
                rotateDegree(mTargetDegree);
                initImageRect();
                initViewRect();
                invalidate();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        mValueAnimator.start();
    }

    //start calculating the image fit rectangle to the view
    private void setupViews() {
        // Order matters: initImageRect needs the new mScale, and initViewRect needs the new
        // mImageRect. Setup also leaves reviewing mode.
        initScale();
        initImageRect();
        initViewRect();
        mReviewing = false;
    }

    private void drawBackgroundBitmap(Canvas canvas) {
        if (mBmpImage != null && !mImageRect.isEmpty()) {
            Rect src = new Rect(mImageRect);
            try {
                canvas.drawBitmap(mBmpImage, src, mViewRect, mPaint);
            } catch (Exception e) {
                log("Exception: " + e.getMessage());
            }
        }
    }

    private void moveImage(float x, float y) {
        // While panning the source, the finger delta is converted to bitmap pixels and negated so
        // the image follows the finger. Example: at scale 2, a 40-pixel drag to the right moves
        // the source left by 20.
        if (mImageOutBounds && mScale > 0) {
            x = -Math.round(x / mScale);
            y = -Math.round(y / mScale);
            mImageRect.offset((int) x, (int) y);
            initViewRect();
        } else {
            // Otherwise the drawn rectangle itself moves by the screen delta.
            mViewRect.offset(x, y);
        }
    }

    public SPhotoView(Context context) {
        this(context, null, 0);
    }

    public SPhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SPhotoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        /**
         * OnLayoutChangeListener is called when layout function of ViewGroup
         * or View is called. And SPhotoView doesn't draw contents till it
         * receives onLayoutChanged() callback.
         */
        if (getWidth() > 0) {
            // In a constructor the view has not been laid out yet, so the width is zero and the
            // pending branch is the usual one.
            mLayoutPending = false;
            setupViews();
        } else {
            mLayoutPending = true;
        }

        mGestureDetector = new SGestureDetector();
        mGestureDetector.setDoubleClickEnabled(true);
        mGestureDetector.setOnBasicGestureListener(new SGestureDetector.OnBasicGestureListener() {
            @Override
            public void onSwipe(SGestureDetector.SwipeDirection xDirection, SGestureDetector.SwipeDirection yDirection) {
                log("onSwipe");
            }

            @Override
            public void onClicked(float x, float y) {
                log("onClicked " + x + ", " + y);
                performClick();
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(SPhotoView.this);
                }
            }

            @Override
            public void onDoubleClicked(float x, float y) {
                log("onDoubleClicked " + x + ", " + y);
                // Zooms in only when exactly at the fit scale; at any other scale a double tap
                // returns to the fit.
                zoom(mScale == mInitScale);
            }

            @Override
            public void onPinched(float factor, float x1, float y1, float x2, float y2) {
                log("onPinched " + factor);
                // A factor of exactly 1 is taken as the start of a pinch, and later scales
                // are relative to the scale at that moment. Scales outside isValidScale are
                // dropped, not clamped.
                if (factor == 1) {
                    mStartScale = mScale;
                }
                float scale = mStartScale * factor;
                if (isValidScale(scale)) {
                    // A successful pinch enters reviewing mode, which enables drag panning and
                    // makes dispatchTouchEvent claim events.
                    mReviewing = true;

                    mScale = scale;
                    initImageRect();
                    initViewRect();
                    invalidate();
                }
            }
        });

        // Drives the deferred setup through onLayoutChanged.
        addOnLayoutChangeListener(this::onLayoutChanged);
    }

    /**
     * True while the user is zoomed or panning; cleared by setupViews and by zoom(false).
     */
    private boolean mReviewing = false;

    public boolean isReviewing() {
        return mReviewing;
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        // Before the first usable layout the rectangles are not set up, so only the black
        // background is drawn.
        if (mLayoutPending) {
            return;
        }

        if (mRotating) {
            canvas.rotate(mDegree, getWidth()/2f, getHeight()/2f);
        }
        drawBackgroundBitmap(canvas);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // A non-null listener is stored here and called from onClicked; super gets the no-op,
        // which still marks the view clickable.
        mOnClickListener = l;
        View.OnClickListener listener = null;
        if (l != null) {
            listener = SPhotoView::onViewClick;
        }
        super.setOnClickListener(listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        log("dispatchTouchEvent " + mReviewing);
        // While reviewing, the event counts as consumed even if onTouchEvent did not handle it.
        return onTouchEvent(ev) || mReviewing;
    }

    @SuppressLint({"ClickableViewAccessibility"})
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false before layout leaves the touch unconsumed.
        if (mLayoutPending) {
            return false;
        }
        // Covers the disabled state set during scale and rotate animations: touches are consumed
        // and ignored.
        if (!isEnabled()) {
            return true;
        }
        if (mAnimPlaying) {
            return true;
        }
        if (mRotating) {
            return true;
        }

        int action = ev.getAction();
        float x = ev.getX();
        float y = ev.getY();
        log("onTouchEvent " + x + ", " + y);

        // The detector sees every event first; drag handling runs only when it did not handle the
        // event and the view is in reviewing mode.
        boolean ret = mGestureDetector.onTouchEvent(ev);
        log("mGestureDetector " + ret);
        if (!mReviewing) {
            return ret;
        }
        if (!ret) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Touching during a rebounce stops it where it is.
                    if (mAutoMoving) {
                        if (mValueAnimator != null) {
                            mValueAnimator.cancel();
                            mValueAnimator = null;
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Delta since the previous down or move event.
                    moveImage(x - mMoveX, y - mMoveY);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    // Releasing pulls the region back inside the bitmap if it was dragged past an
                    // edge.
                    rebounce();
                    return true;
                default:
                    return true;
            }
            // Reached only for down and move events, which set the reference point for the next
            // move.
            mMoveX = x;
            mMoveY = y;
        }
        return true;
    }

    public void setImage(String uri) {
        if (uri == null) {
            return;
        }

        // A string starting with '/' is decoded as a file path. Anything else is parsed as a URI
        // and read through the content resolver, with the stream closed by try-with-resources.
        // Exceptions are only logged, which leaves the previous bitmap in place.
        if (uri.indexOf("/") == 0) {
            mBmpImage = BitmapFactory.decodeFile(uri);
            reset();
        } else {
            Uri u = Uri.parse(uri);
            if (u != null) {
                try (InputStream in = getContext().getContentResolver().openInputStream(u)) {
                    mBmpImage = BitmapFactory.decodeStream(in);
                    reset();
                } catch (Exception e) {
                    log("Exception: " + e.getMessage());
                }
            }
        }
    }

    public void reset() {
        // Before layout this does nothing, and the deferred setup picks up the new bitmap.
        if (!mLayoutPending) {
            setupViews();
            invalidate();
        }
    }

    public void zoom(boolean zoomIn) {
        if (zoomIn) {
            // Zooming in animates to SCALE_MAX times the fit scale. Reviewing mode changes at
            // once, before the animation ends.
            scaleEffect(mInitScale * SCALE_MAX);
        } else {
            scaleEffect(mInitScale);
        }
        mReviewing = zoomIn;
    }

    public void rotate(float degree) {
        if (mBmpImage == null) {
            return;
        }
        // A null bitmap is ignored; otherwise both rectangles are refreshed before the rotation
        // animation starts.
        initViewRect();
        initImageRect();
        rotateEffect(degree);
    }
}
