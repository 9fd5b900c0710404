/*
 * Draws a countdown ring: a thin background circle, a thicker arc for the current value, and a
 * short, wider "pad" stroke at the arc's end. The ring's bounds are computed only after the view
 * has a width. Until then mLayoutPending blocks drawing and defers the setup that setters would
 * do, and the layout listener finishes it once a width is known. Angles come from mapping the
 * value range [mValueMin, mValueMax] onto a full 360° starting at the top.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.velsadex.slib.utils.SScreen;

public class SCountdownView extends View {

    private final static String TAG = "SCountdownView";
    private final static boolean DEBUG = false;

    private static void log(String msg) {}

    /**
     * The pad stroke is the widest, so it stands out as a dot over the 5 dp value arc and the 3 dp
     * background circle.
     */
    private final static int PAD_STROKE_WIDTH_DP = 10;
    private final static int FG_LINE_STROKE_WIDTH_DP = 5;
    private final static int BG_LINE_STROKE_WIDTH_DP = 3;

    private final static float DEF_MIN_VALUE = 0;
    private final static float DEF_MAX_VALUE = 100;
    /**
     * -90° in Android's canvas angles points at 12 o'clock, so a value equal to the range minimum
     * starts the ring at the top.
     */
    private final static float START_ANGLE = -90;
    private final static float TOTAL_ANGLE = 360;

    private RectF mViewRect = new RectF();

    private int mBgColor = 0xFFB7A79F;
    private int mFgColor = 0xFFFF5555;
    /**
     * Values in (0, 0.5) for width, or (0, 1) for top, are fractions of the view size; any other
     * value is dp. The default 30 is therefore 30 dp.
     */
    private float mMarginW = 30;
    private float mMarginTop = 30;
    private float mValue = 30;
    private float mValueMin = DEF_MIN_VALUE;
    private float mValueMax = DEF_MAX_VALUE;

    private Paint mPaintFg, mPaintBg, mPaintPad;

    /**
     * True while the view has no width. onDraw then draws nothing, and setters only store their
     * values.
     */
    private boolean mLayoutPending;

    public SCountdownView(Context context) {
        this(context, null);
    }

    public SCountdownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SCountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    public SCountdownView(Context context, AttributeSet attrs,
                          int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    private void drawBgCircle(Canvas canvas) {
        canvas.drawOval(mViewRect, mPaintBg);
    }

    private void drawFgArc(Canvas canvas) {
        drawValueArc(canvas, mValueMin, mValue, mPaintFg);
    }

    /**
     * Uses mValue as both ends, so getArcSweep returns 0.1°, and the round cap turns that into a
     * dot at the arc's leading end.
     */
    private void drawPad(Canvas canvas) {
        drawValueArc(canvas, mValue, mValue, mPaintPad);
    }

    private void drawValueArc(Canvas canvas, float valueMin, float value, Paint paint) {
        float startAngle = getArcStart(valueMin, value);
        float sweepAngle = getArcSweep(valueMin, value);
        // The sweep is negated, so arcs run counter-clockwise from their start. Example: range
        // 0–100 and value 30 give start -90 and sweep -108, a counter-clockwise arc from the top.
        canvas.drawArc(mViewRect, startAngle, -sweepAngle, false, paint);
    }

    /**
     * Moves the start back by the offset of valueMin from the range minimum. For the pad in a
     * 0–100 range at value 30: -90 - 30 × 3.6 = -198°, which is where the value arc ends.
     */
    private float getArcStart(float valueMin, float value) {
        float range = mValueMax - mValueMin;
        float anglePerValue = range > 0 ? TOTAL_ANGLE / range : 0;
        return START_ANGLE - (valueMin - mValueMin) * anglePerValue;
    }

    /**
     * Sweep is (value - valueMin) × 360 / range. An empty or inverted range, or a value above the
     * maximum, gives a full 360°.
     */
    private float getArcSweep(float valueMin, float value) {
        float range = mValueMax - mValueMin;
        float anglePerValue = range > 0 ? TOTAL_ANGLE / range : 0;
        if (anglePerValue == 0)
            return TOTAL_ANGLE;

        // valid value range is [valueMin, valueMax]
        if (value > mValueMax)
            return TOTAL_ANGLE;

        // value <= valueMin
        if (value <= valueMin) {
            // A tiny non-zero sweep, so a stroke is still drawn, with round caps, when value does
            // not exceed valueMin.
            return 0.1f;
        }

        return (value - valueMin) * anglePerValue;
    }

    private void init() {
        mPaintBg = new Paint();
        mPaintBg.setAntiAlias(true);
        mPaintBg.setStyle(Paint.Style.STROKE);
        mPaintBg.setStrokeJoin(Paint.Join.ROUND);
        mPaintBg.setStrokeCap(Paint.Cap.ROUND);
        mPaintBg.setStrokeWidth(SScreen.dp2Px(BG_LINE_STROKE_WIDTH_DP));

        mPaintFg = new Paint();
        mPaintFg.setAntiAlias(true);
        mPaintFg.setStyle(Paint.Style.STROKE);
        mPaintFg.setStrokeJoin(Paint.Join.ROUND);
        mPaintFg.setStrokeCap(Paint.Cap.ROUND);
        mPaintFg.setStrokeWidth(SScreen.dp2Px(FG_LINE_STROKE_WIDTH_DP));

        mPaintPad = new Paint();
        mPaintPad.setAntiAlias(true);
        mPaintPad.setStyle(Paint.Style.STROKE);
        mPaintPad.setStrokeJoin(Paint.Join.ROUND);
        mPaintPad.setStrokeCap(Paint.Cap.ROUND);
        mPaintPad.setStrokeWidth(SScreen.dp2Px(PAD_STROKE_WIDTH_DP));

        // In a freshly built view getWidth() is normally 0, so this usually leaves the setup
        // pending for handleLayoutChange.
        if (getWidth() > 0) {
            mLayoutPending = false;
            setupViews();
        } else {
            mLayoutPending = true;
        }

        addOnLayoutChangeListener(this::handleLayoutChange);
    }

    private void initViewRect() {
        int viewW = getWidth();
        int viewH = getHeight();

        // Example: view width 400 px with mMarginW 0.1 gives a 40 px side margin; mMarginW 30
        // gives 30 dp converted to px.
        float margin = mMarginW > 0 && mMarginW < 0.5f ?
                viewW * mMarginW : SScreen.dpToPx(mMarginW);
        float marginTop = mMarginTop > 0 && mMarginTop < 1 ?
                viewH * mMarginTop : SScreen.dpToPx(mMarginTop);

        float w = viewW - margin * 2;
        // The rect's height is set to its width w, so the ring is a circle sized by the view's
        // width, offset down by marginTop.
        mViewRect = new RectF(margin, marginTop, margin + w, w + marginTop);
    }

    void handleLayoutChange(View v, int left, int top, int right, int bottom,
                                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Sets up once the first width arrives and again when the view's size changes; a move that
        // keeps the same size causes no work.
        if (getWidth() > 0 && (mLayoutPending || right - left != oldRight - oldLeft
                || bottom - top != oldBottom - oldTop)) {
            mLayoutPending = false;
            setupViews();
            invalidate();
        }
    }

    static void handleViewClick(View v) {
    }

    private void setupViews() {
        mPaintBg.setColor(mBgColor);

        mPaintFg.setColor(mFgColor);
        mPaintPad.setColor(mFgColor);

        initViewRect();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mLayoutPending)
            return;

        canvas.drawColor(0x00FFFFFF);

        drawBgCircle(canvas);

        // With an empty or inverted range, only the background circle is drawn.
        if (mValueMax > mValueMin) {
            drawFgArc(canvas);
            drawPad(canvas);
        }
    }

    public void setColors(int bgColor, int fgColor) {
        mBgColor = bgColor;
        mFgColor = fgColor;
        if (!mLayoutPending) {
            setupViews();
            invalidate();
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Any non-null listener is swapped for handleViewClick, which has an empty body; passing
        // null clears the listener.
        super.setOnClickListener(l == null ? null : SCountdownView::handleViewClick);
    }

    /**
     * @param marginW   a rate of view width if between 0 and 0.5; dp if more than 0.5
     * @param marginTop a rate of view height if between 0 and 1; dp if more than 1
     */
    public void setupMargins(float marginW, float marginTop) {
        mMarginW = marginW;
        mMarginTop = marginTop;
        if (!mLayoutPending) {
            setupViews();
            invalidate();
        }
    }

    /**
     * Ints are stored as floats. value may lie outside [valueMin, valueMax]; getArcSweep then
     * yields a full or near-empty arc.
     */
    public void update(int value, int valueMin, int valueMax) {
        mValue = value;
        mValueMin = valueMin;
        mValueMax = valueMax;
        if (!mLayoutPending) {
            setupViews();
            invalidate();
        }
    }
}
