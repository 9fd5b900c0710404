/*
 * Draws an overlay in mBgColor with a transparent window cut out of it, shaped as a rectangle,
 * rounded rectangle or circle, and reports only clicks that land inside that window. The geometry
 * needs the view's size, so the view usually starts out pending. The layout listener added in init
 * builds the window rect once the width is nonzero; until then drawing and touch handling are
 * skipped.
 */
package com.velsadex.slib.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorInt;

import com.velsadex.slib.android.SGestureDetector;
import com.velsadex.slib.graphics.SCanvas;
import com.velsadex.slib.utils.SScreen;

public class SWindowView extends View {
    public static final boolean DEBUG = false;
    private static final String TAG = "SWindowView";

    /**
     * The values setup accepts for its shape argument; any other value is drawn as SHAPE_RECT and
     * hit-tested as a rectangle.
     */
    public static final int SHAPE_RECT = 0;
    public static final int SHAPE_ROUND_RECT = 1;
    public static final int SHAPE_CIRCLE = 2;

    private RectF mWindowRect = new RectF();
    private int mBgColor = Color.WHITE;
    private int mShape = SHAPE_CIRCLE;
    /**
     * A width margin in (0, 0.5) or a top margin in (0, 1) is read as a fraction of the view size;
     * any other value is read as dp, so the default 30 means 30 dp.
     */
    private float mMarginW = 30;
    private float mMarginTop = 30;
    private float mRadius;

    private Paint mMaskPaint;

    /**
     * Stays true until the view has a nonzero width and the rect is built; while it is true,
     * onDraw draws nothing and onTouchEvent declines events.
     */
    private boolean mLayoutPending;
    private SGestureDetector mGestureDetector;
    private View.OnClickListener mOnClickListener;

    public SWindowView(Context context) {
        this(context, null, 0);
    }

    public SWindowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SWindowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SWindowView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public static void dispatchClick(View view) {
        ignoreClick(view);
    }

    public static void dispatchLayoutChange(SWindowView view, View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        view.onLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!mLayoutPending) {
            canvas.drawColor(Color.WHITE & 0x00FFFFFF);
            drawWindow(canvas);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while pending lets the touch fall through to views beneath; a disabled
        // view consumes the touch and ignores it.
        if (mLayoutPending) return false;
        if (!isEnabled()) return true;
        log("onTouchEvent " + event.getX() + ", " + event.getY());
        // The detector is fed inside the log argument, so this line must stay even though log
        // discards its message; removing it would stop all click detection.
        log("mGestureDetector " + mGestureDetector.onTouchEvent(event));
        return true;
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        mOnClickListener = l;
        // Kind 8 routes to SWindowView.dispatchClick; a null listener also clears the superclass
        // listener.
        super.setOnClickListener(l == null ? null : new StaticClickDispatcher(8));
    }

    public void setup(@ColorInt int bgColor, int shape, float marginWidth, float marginTopBottom) {
        mBgColor = bgColor;
        mShape = shape;
        mMarginW = marginWidth;
        mMarginTop = marginTopBottom;
        // While the view is pending, the values are only stored and then applied on the first
        // layout. After that the rect is rebuilt at once, but nothing here calls invalidate.
        if (!mLayoutPending) setupViews();
    }

    private static void log(String msg) {
    }

    private void drawWindow(Canvas canvas) {
        // The offscreen layer confines DST_OUT to the background fill, so the shape erases only
        // that fill; restoreToCount then draws the cut-out layer onto the canvas. Without the
        // layer, the shape would also erase what is beneath the view.
        int saveId = SCanvas.saveLayer(canvas, 0, 0, getWidth(), getHeight(), null);
        canvas.drawColor(mBgColor);
        switch (mShape) {
            case SHAPE_RECT:
            default:
                canvas.drawRect(mWindowRect, mMaskPaint);
                break;
            case SHAPE_ROUND_RECT:
                canvas.drawRoundRect(mWindowRect, mRadius, mRadius, mMaskPaint);
                break;
            case SHAPE_CIRCLE:
                canvas.drawOval(mWindowRect, mMaskPaint);
        }
        canvas.restoreToCount(saveId);
    }

    private void init() {
        mMaskPaint = new Paint(Paint.DITHER_FLAG);
        mMaskPaint.setColor(Color.WHITE);
        mMaskPaint.setStyle(Paint.Style.FILL);
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        if (getWidth() > 0) {
            mLayoutPending = false;
            setupViews();
        } else {
            mLayoutPending = true;
        }

        mGestureDetector = new SGestureDetector();
        mGestureDetector.setOnBasicGestureListener(new SGestureDetector.OnBasicGestureListener() {
            @Override
            public void onClicked(float x, float y) {
                log("onClicked " + x + ", " + y);
                // performClick runs the superclass placeholder listener, then the stored listener
                // is called directly; clicks outside the window are dropped.
                if (insideWindow(x, y)) {
                    performClick();
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(SWindowView.this);
                    }
                }
            }

            @Override
            public void onDoubleClicked(float x, float y) {
                log("onDoubleClicked " + x + ", " + y);
            }

            @Override
            public void onPinched(float factor, float x1, float y1, float x2, float y2) {
                log("onPinched " + factor);
            }

            @Override
            public void onSwipe(SGestureDetector.SwipeDirection xDirection, SGestureDetector.SwipeDirection yDirection) {
                log("onSwipe");
            }
        });

        addOnLayoutChangeListener(new LayoutChangeDispatcher(17, this));
    }

    private void onLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (mLayoutPending) {
            // Only the first layout with a nonzero width builds the rect; later size changes keep
            // the old rect unless setup is called again.
            if (getWidth() > 0) {
                mLayoutPending = false;
                setupViews();
                invalidate();
            }
        }
    }

    // Clicks are delivered through the gesture detector; the listener set on the
    // super class only keeps the view clickable.
    private static void ignoreClick(View view) {
    }

    private void setupViews() {
        initViewRect();
    }

    private void initViewRect() {
        int w = getWidth();
        int h =getHeight();
        float marginX;
        float marginY;
        // Example: w = 1000 and mMarginW = 0.1 give marginX = 100, a window width of 800, a radius
        // of 400, and a rect from x 100 to 900.
        if (mMarginW > 0 && mMarginW < 0.5f) {
            marginX = w * mMarginW;
        } else {
            marginX = SScreen.dpToPx(mMarginW);
        }
        // The top margin only positions the window; its height equals its width, so h never
        // changes its size.
        if (mMarginTop > 0 && mMarginTop < 1f) {
            marginY = h * mMarginTop;
        } else {
            marginY = SScreen.dpToPx(mMarginTop);
        }
        float windowWidth = w - marginX * 2f;
        mRadius = windowWidth / 2f;
        mWindowRect = new RectF(marginX, marginY, marginX + windowWidth, marginY + windowWidth);
    }

    private boolean insideWindow(float x, float y) {
        // The distance from the center (left + r, top + r) must be strictly below r. With r = 400
        // and left = top = 100, a tap at (500, 899) is inside but one at (500, 900) is not.
        if (mShape == SHAPE_CIRCLE) {
            float dx = x - (mWindowRect.left + mRadius);
            float dy = y - (mWindowRect.top + mRadius);
            double dist = Math.hypot(dx, dy);
            return dist < mRadius;
        } else {
            return mWindowRect.contains(x, y);
        }
    }
}
