/*
 * Draws a horizontal row of numbers from a minimum to a maximum value, a fixed number of cells
 * wide, that the user drags sideways and taps to choose one. The view has no size when it is
 * built, so setupViews runs on the first layout with a size and again on setValue, setting the
 * cell width and the scroll range mMaxSpan. onTouchEvent moves mOffset while dragging, turns a tap
 * into a selection reported through EventHandler, and on release hands mOffset to a ValueAnimator
 * that either springs it back into [-mMaxSpan, 0] or carries on a fling. onDraw shifts the canvas
 * by mOffset and draws each number centred in its cell, the current one with the selected paint.
 */
package com.velsadex.slib.widget;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.velsadex.slib.utils.SScreen;

public class SNumSlider extends View {
    private static final String TAG = "SNumSlider";
    private static final boolean DEBUG = false;

    /**
     * Callbacks for the owner: onItemDisplay gives the label drawn for each value (decimal by
     * default), and onSelected receives the value chosen by a tap.
     */
    public static abstract class EventHandler {
        public String onItemDisplay(int n) {
            return "" + n;
        }
        public abstract void onSelected(int n);
    }

    private static final int CELL_NUM_MAX = 9;
    private static final int CELL_NUM_DEFAULT = 5;
    /**
     * A drag of more than 4 dp either way from the touch-down point marks the gesture as moved, so
     * its release is not treated as a tap.
     */
    private static final float CLICK_MOV_TOLERANCE = SScreen.dpToPx(4.0f);

    private int mCurValue = CELL_NUM_DEFAULT;
    private int mMinValue = 1;
    private int mMaxValue = 9;

    private boolean mRoundTop, mRoundBottom;
    private int mRoundRadiusDp = 0;
    private int mCellNum = CELL_NUM_DEFAULT;
    private boolean mShadowTop, mShadowBottom;
    private int mBgColor = 0xff222222;

    private boolean mAnimating;
    private EventHandler mEventHandler;

    private int mFontColor = Integer.MAX_VALUE;
    private int mFontSizeDp = 16;
    private int mFontColorSel = 0xffffffff;
    private int mFontSizeDpSel = 24;

    private boolean mLayoutPending;
    /**
     * mOffset is the row's horizontal scroll in pixels: 0 puts the first cell at the left edge and
     * -mMaxSpan puts the last cell at the right edge. mOffset0 keeps its value at touch-down.
     */
    private float mCellWidth, mCellHeight, mMaxSpan, mOffset, mOffset0;
    private VelocityTracker mVt;
    private final RectF mRectF = new RectF();

    private boolean mMoved = false;
    private float mX0;

    private Paint mPaintBg, mPaintShadow, mPaintFont, mPaintFontSel;
    private ValueAnimator mValueAnimator;

    @Override
    public void onDraw(Canvas canvas) {
        final int width = getWidth();
        final int height = getHeight();
        int radius = 0;

        // Rounded corners come from filling a rounded rectangle. An edge that should stay square
        // then gets a plain strip of height radius painted over its two corners.
        if (mRoundRadiusDp > 0 && (mRoundTop || mRoundBottom)) {
            radius = SScreen.dp2Px(mRoundRadiusDp);

            mRectF.left = 0;
            mRectF.top = 0;
            mRectF.right = width;
            mRectF.bottom = height;

            canvas.drawRoundRect(mRectF, radius, radius, mPaintBg);
            if (!mRoundTop)
                canvas.drawRect(0, 0, width, radius, mPaintBg);
            if (!mRoundBottom)
                canvas.drawRect(0, height - radius, width, height, mPaintBg);

        } else {
            canvas.drawPaint(mPaintBg);
        }

        // The shadow lines are one pixel tall and inset by the corner radius, so they stay clear
        // of rounded corners. The shadow layer on mPaintShadow casts the visible shade.
        if (mShadowTop) {
            canvas.drawRect(radius, 0, width - radius, 1, mPaintShadow);
        }
        if (mShadowBottom) {
            canvas.drawRect(radius, height - 1, width - radius, height, mPaintShadow);
        }

        if (mCellWidth > 0 && mCellHeight > 0) {
            canvas.translate(mOffset, 0);

            // The baseline sits half a normal font size below the cell's vertical centre, so the
            // text looks roughly centred. The selected value uses this same baseline.
            float textY = mCellHeight * 0.5f + SScreen.dpToPx(mFontSizeDp) * 0.5f;
            for (int n = mMinValue; n <= mMaxValue; n ++) {
                float x = (n - mMinValue + 0.5f) * mCellWidth;

                canvas.drawText(mEventHandler != null ? mEventHandler.onItemDisplay(n) : "" + n, x, textY, n == mCurValue ? mPaintFontSel : mPaintFont);
            }
        }
    }

    public SNumSlider(Context context) {
        this(context, null);
    }

    public SNumSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SNumSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SNumSlider(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // At construction the view usually has no size yet, so the cell metrics wait for
        // onLayoutChanged.
        if (getWidth() <= 0 || getHeight() <= 0) {
            mLayoutPending = true;
        } else {
            mLayoutPending = false;
            setupViews();
        }

        mVt = VelocityTracker.obtain();
        mAnimating = false;
        mOffset = 0;
        initPaints();

        // Software rendering lets the shadow layer on mPaintShadow appear under the drawn
        // rectangles.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        addOnLayoutChangeListener(this::onLayoutChanged);
    }

    /**
     * Rebuilds all four paints from the current colour and font fields, then redraws. setBg and
     * setFont call it after changing those fields.
     */
    private void initPaints() {
        mPaintBg = new Paint();
        mPaintBg.setAntiAlias(true);
        mPaintBg.setStyle(Paint.Style.FILL);
        mPaintBg.setStrokeJoin(Paint.Join.ROUND);
        mPaintBg.setStrokeCap(Paint.Cap.ROUND);
        mPaintBg.setColor(mBgColor);
        mPaintShadow = new Paint();
        mPaintShadow.setAntiAlias(true);
        mPaintShadow.setStyle(Paint.Style.FILL);
        mPaintShadow.setStrokeJoin(Paint.Join.ROUND);
        mPaintShadow.setStrokeCap(Paint.Cap.ROUND);
        mPaintShadow.setShadowLayer(SScreen.dpToPx(7.0f),
                0, SScreen.dpToPx(5.0f), 0x26000000);
        mPaintShadow.setColor(mBgColor);

        mPaintFont = new Paint();
        mPaintFont.setAntiAlias(true);
        mPaintFont.setStyle(Paint.Style.FILL);
        mPaintFont.setTextAlign(Paint.Align.CENTER);
        mPaintFont.setTextSize(SScreen.dpToPx(mFontSizeDp));
        mPaintFont.setColor(mFontColor);
        mPaintFont.setTypeface(Typeface.SANS_SERIF);

        mPaintFontSel = new Paint();
        mPaintFontSel.setAntiAlias(true);
        mPaintFontSel.setStyle(Paint.Style.FILL);
        mPaintFontSel.setTextAlign(Paint.Align.CENTER);
        mPaintFontSel.setTextSize(SScreen.dpToPx(mFontSizeDpSel));
        mPaintFontSel.setColor(mFontColorSel);
        mPaintFontSel.setTypeface(Typeface.SANS_SERIF);

        invalidate();
    }

    private static void log(String msg) {
    }

    void onLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Runs setupViews only once, on the first layout that has a size. Later size changes leave
        // the cells as they are until setValue is called.
        if (mLayoutPending && getWidth() > 0 && getHeight() > 0) {
            mLayoutPending = false;
            setupViews();
            invalidate();
        }
    }

    private void setupViews() {
        mCellWidth = (float)getWidth() / mCellNum;
        mCellHeight = getHeight();
        // This is how far the row can scroll left. With values 1 to 9 in a 500 px view of 5 cells
        // (100 px each), it is 900 - 500 = 400, so mOffset runs from -400 to 0. If there are fewer
        // values than cells, it is 0 and the row does not scroll.
        mMaxSpan = (mMaxValue - mMinValue + 1) * mCellWidth - getWidth();
        if (mMaxSpan < 0)
            mMaxSpan = 0;
    }
    /**
     * mAnimating is true from the animation's start until it ends or is cancelled. ACTION_DOWN
     * reads it to end an animation that is still running.
     */
    private void startOffsetAnimator(float dest, TimeInterpolator interpolator, int duration) {
        mValueAnimator = new ValueAnimator();
        mValueAnimator.setFloatValues(mOffset, dest);
        mValueAnimator.setInterpolator(interpolator);
        mValueAnimator.setDuration(duration);
        mValueAnimator.addUpdateListener(this::updateOffset);
        mValueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
                mAnimating = false;
                invalidate();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimating = false;
                invalidate();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
                mAnimating = true;
            }
        });
        mValueAnimator.start();
    }

    void updateOffset(ValueAnimator animation) {
        mOffset = (float)animation.getAnimatedValue();
        invalidate();
    }

    public int getValue() {
        return mCurValue;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float x = e.getX();

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mMoved = false;
                // Ending the animation jumps mOffset to its destination, and the new drag starts
                // from there.
                if (mAnimating)
                    mValueAnimator.end();
                mX0 = x;
                mOffset0 = mOffset;
                mVt.clear();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - mX0;
                if (dx > CLICK_MOV_TOLERANCE || dx < -CLICK_MOV_TOLERANCE)
                    mMoved = true;
                // Beyond either end, the drag only moves at half speed
                mOffset = mOffset0 + dx;
                // With mMaxSpan 400, a raw offset of 60 becomes 30, and -440 becomes (-440 - 400)
                // / 2 = -420. So 40 px past the end shows as 20.
                if (mOffset > 0)
                    mOffset = mOffset / 2;
                else if (mOffset < -mMaxSpan)
                    mOffset = (mOffset - mMaxSpan) / 2;
                invalidate();

                mVt.addMovement(e);
                break;
            case MotionEvent.ACTION_UP:
                // A tap picks the cell under the finger: min + floor((x - mOffset) / cellWidth),
                // clamped to max. With a cell width of 100 and an offset of -150, a tap at x 120
                // gives 270 / 100, which is min + 2.
                if (isEnabled() && !mMoved) {
                    int n = mMinValue;
                    float fv = x - mOffset;
                    if (fv < 0)
                        fv = 0;
                    if (mCellWidth > 0)
                        n += (int)(fv / mCellWidth);
                    if (n > mMaxValue)
                        n = mMaxValue;
                    mCurValue = n;
                    invalidate();
                    if (mEventHandler != null)
                        mEventHandler.onSelected(mCurValue);
                }

                float dest = 0;
                if (mOffset > 0) {
                    startOffsetAnimator(dest, new DecelerateInterpolator(1.0f), 300);
                } else if (mOffset < -mMaxSpan) {
                    dest = -mMaxSpan;
                    startOffsetAnimator(dest, new DecelerateInterpolator(1.0f), 300);
                } else {
                    // Fling: travel distance and duration follow the release velocity
                    mVt.computeCurrentVelocity(100);
                    float vx = mVt.getXVelocity();
                    int duration = (int)(Math.abs(vx) / 100) * 100;
                    dest = mOffset + duration * vx / 500;
                    if (dest > 0) {
                        dest = 0;
                        duration = (int) (-mOffset * 500 / vx);
                    } else if (dest < -mMaxSpan) {
                        dest = -mMaxSpan;
                        duration = (int) ((-mOffset - mMaxSpan) * 500 / vx);
                    }
                    if (duration > 0)
                        startOffsetAnimator(dest, new DecelerateInterpolator(1.0f), duration);
                }

                mMoved = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture selects nothing and starts no fling; it only springs back if
                // the offset is past an end.
                if (mOffset > 0)
                    startOffsetAnimator(0, new DecelerateInterpolator(1.0f), 300);
                else if (mOffset < -mMaxSpan)
                    startOffsetAnimator(-mMaxSpan, new DecelerateInterpolator(1.0f), 300);
                mMoved = false;
                break;
            default:
                break;
        }
        return true;
    }

    public void release() {
        if (mValueAnimator != null) {
            mValueAnimator.cancel();
            mValueAnimator = null;
        }
        if (mVt != null)
            mVt.recycle();
    }

    /**
     * A cellNum outside 1 to CELL_NUM_MAX becomes CELL_NUM_DEFAULT. The new count changes the cell
     * width only the next time setupViews runs.
     */
    public void setBg(int color, int cellNum, int roundRadiusDp, boolean roundTop, boolean roundBottom) {
        if (cellNum <= 0 || cellNum > CELL_NUM_MAX)
            cellNum = CELL_NUM_DEFAULT;

        mBgColor = color;
        mCellNum = cellNum;
        mRoundRadiusDp = roundRadiusDp;
        mRoundTop = roundTop;
        mRoundBottom = roundBottom;
        initPaints();
    }

    public void setEventHandler(EventHandler handler) {
        mEventHandler = handler;
    }

    public void setFont(int sizeDp, int sizeDpSel, int color, int colorSel) {
        mFontSizeDp = sizeDp;
        mFontColor = color;
        mFontSizeDpSel = sizeDpSel;
        mFontColorSel = colorSel;
        initPaints();
    }

    public void setShadow(boolean top, boolean bottom) {
        mShadowTop = top;
        mShadowBottom = bottom;
        invalidate();
    }

    /**
     * Swaps a reversed range, clamps the current value into it and recomputes the cells.
     * setValue(12, 10, 3) stores min 3, max 10 and current 10. It never calls onSelected.
     */
    public void setValue(int curValue, int min, int max) {
        if (min > max) {
            int t = min;
            //noinspection SuspiciousNameCombination
            min = max;
            max = t;
        }
        if (curValue < min)
            curValue = min;
        else if (curValue > max)
            curValue = max;
        mCurValue = curValue;
        mMinValue = min;
        mMaxValue = max;
        setupViews();
        invalidate();
    }
}
