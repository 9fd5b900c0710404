/*
 * Draws a single-series bar chart: a horizontal base line near the bottom and one vertical bar per
 * value, each over a background track, with optional labels under the bars. update stores up to 60
 * values and setup stores up to 60 labels in fixed arrays. setupViews turns the value count and
 * the view size into a bar width, a track height and the largest value, which onDraw then reads.
 * The first geometry is computed once the view has a width; before that, setup and update only
 * store their data.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.velsadex.slib.R;
import com.velsadex.slib.utils.SScreen;

public class SBarChart extends View {
    private static final String TAG = "SBarChart";
    private static final boolean DEBUG = false;

    private static void log(String msg) {
        if (DEBUG)
            Log.d(TAG, msg);
    }

    /**
     * Values and labels beyond this count are dropped.
     */
    public static final int ITEM_MAX = 60;

    private static final int W_MARGIN_DP = 3;
    private static final int TEXT_AREA_DP = 14;
    private static final int TEXT_SIZE_DP = 10;
    private static final int TEXT_MARGIN_DP = 5;
    private static final int INNER_MARGIN_DP = 4;

    private static final int DECIMAL_NUMBER_MAX = 4;

    private boolean mLayoutPending;
    private Paint mPaint;
    private Paint mPaintBase;
    private Paint mPaintLine;
    private Paint mPaintText;
    /**
     * Half of the horizontal slot given to each bar, and also the stroke width of each bar; it is
     * 0 until there is at least one value.
     */
    private float mUnitWidth;
    /**
     * Length of the background track; the bar for a value v rises from the track bottom by v /
     * mValueMax of this length.
     */
    private float mUnitHeight;
    private float mMarginW;
    /**
     * Y of the base line, 20dp above the bottom; labels sit 15dp below it.
     */
    private float mLineY;
    private float mValueMax;

    private final float[] mArrItem = new float[ITEM_MAX];
    private int mArrItemSize = 0;
    private final String[] mArrAxis = new String[ITEM_MAX];
    private int mArrAxisSize = 0;

    public SBarChart(Context context) {
        this(context, null);
    }

    public SBarChart(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SBarChart(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SBarChart(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void drawBaseLine(Canvas canvas) {
        float width = getWidth();
        float margin = SScreen.dpToPx(W_MARGIN_DP);
        // The base line uses the same 3dp inset as the bars and is drawn even when there are no
        // values.
        canvas.drawLine(margin, mLineY, width - margin, mLineY, mPaintLine);
    }

    private void drawBarChart(Canvas canvas) {
        if (mUnitWidth <= 0)
            return;

        for (int i = 0; i < mArrItemSize; i ++) {
            // Centre of bar i, where each bar owns a slot of 2 * mUnitWidth: with mMarginW 9 and
            // mUnitWidth 23.5, bars sit at 32.5, 79.5, 126.5 and so on.
            float x = mMarginW + mUnitWidth + i * mUnitWidth * 2;
            // The track is drawn first with mPaintBase, so the value bar drawn next covers its
            // lower part.
            canvas.drawLine(x, mUnitWidth, x, mUnitWidth + mUnitHeight, mPaintBase);
            // Top of the value bar: the largest value reaches mUnitWidth and zero reaches the
            // track bottom; with a maximum of 10, a value of 4 covers the lowest 40% of
            // mUnitHeight.
            float y = mUnitWidth + (mValueMax - mArrItem[i]) / mValueMax * mUnitHeight;
            canvas.drawLine(x, y, x, mUnitWidth + mUnitHeight, mPaint);
            String text = i < mArrAxisSize ? mArrAxis[i] : "";
            if (!text.isEmpty()) {
                // The last label is right-aligned at x + mMarginW + mUnitWidth, which equals the
                // view width, and the first is left-aligned at 0, so the end labels stay inside
                // the view. A single bar counts as the last one and is right-aligned.
                if (i == mArrItemSize - 1) {
                    mPaintText.setTextAlign(Paint.Align.RIGHT);
                    x += mMarginW + mUnitWidth;
                } else if (i == 0) {
                    mPaintText.setTextAlign(Paint.Align.LEFT);
                    x -= mMarginW + mUnitWidth;
                } else {
                    mPaintText.setTextAlign(Paint.Align.CENTER);
                }
                // The baseline is 15dp below the line, which puts it 5dp above the bottom edge.
                canvas.drawText(text, x, mLineY + SScreen.dpToPx(15), mPaintText);
            }
        }
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorChartPrimary));
        mPaint.setStrokeWidth(SScreen.dp2Px(1));

        mPaintBase = new Paint();
        mPaintBase.setAntiAlias(true);
        mPaintBase.setStyle(Paint.Style.STROKE);
        mPaintBase.setStrokeJoin(Paint.Join.ROUND);
        mPaintBase.setStrokeCap(Paint.Cap.ROUND);
        mPaintBase.setColor(ContextCompat.getColor(getContext(), R.color.colorChartBase));

        mPaintLine = new Paint();
        mPaintLine.setAntiAlias(true);
        mPaintLine.setStyle(Paint.Style.STROKE);
        mPaintLine.setStrokeJoin(Paint.Join.ROUND);
        mPaintLine.setStrokeCap(Paint.Cap.BUTT);
        mPaintLine.setColor(ContextCompat.getColor(getContext(), R.color.colorChartPrimary));
        mPaintLine.setStrokeWidth(SScreen.dp2Px(1));

        mPaintText = new Paint();
        mPaintText.setAntiAlias(true);
        mPaintText.setStyle(Paint.Style.FILL);
        mPaintText.setTextAlign(Paint.Align.LEFT);
        mPaintText.setTextSize(SScreen.dpToPx(TEXT_SIZE_DP));
        mPaintText.setColor(ContextCompat.getColor(getContext(), R.color.colorChartText));
        mPaintText.setTypeface(Typeface.SANS_SERIF);

        // A new view usually has width 0 here, so the geometry waits for the first layout
        // callback.
        if (getWidth() > 0) {
            mLayoutPending = false;
            setupViews();
        } else {
            mLayoutPending = true;
        }
        addOnLayoutChangeListener(this::onLayoutChanged);
    }

    void onLayoutChanged(View v, int l, int t, int r, int b, int oldL, int oldT, int oldR, int oldB) {
        // Geometry is computed only on this first sized layout; later size changes are picked up
        // at the next setup or update call.
        if (mLayoutPending && getWidth() > 0) {
            mLayoutPending = false;
            setupViews();
        }
    }

    private void setupViews() {
        // Zeroed first so drawBarChart skips the bars when there are no values.
        mUnitWidth = 0;
        mUnitHeight = 0;
        if (mArrItemSize <= 0)
            return;

        int width = getWidth();
        int height = getHeight();

        mMarginW = SScreen.dpToPx(W_MARGIN_DP);
        float margin = SScreen.dpToPx(24);
        // The width minus both margins, split into 2 * n halves: 300px with 9px margins and 6
        // values gives (300 - 18) / 2 / 6 = 23.5.
        mUnitWidth = (width - mMarginW * 2) / 2 / mArrItemSize;
        mPaint.setStrokeWidth(mUnitWidth);
        mPaintBase.setStrokeWidth(mUnitWidth);
        // Leaves 24dp at the bottom for the line and labels, plus one unit above and below the
        // track, where the round caps reach out by half a stroke.
        mUnitHeight = height - margin - mUnitWidth * 2;
        margin = SScreen.dpToPx(20);
        mLineY = height - margin;

        mValueMax = mArrItem[0];
        for (int i = 0; i < mArrItemSize; i ++) {
            if (mArrItem[i] > mValueMax)
                mValueMax = mArrItem[i];
        }
        if (mValueMax == 0) {
            // Keeps zero values on the base line instead of dividing by zero.
            mValueMax = 1;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        drawBaseLine(canvas);
        drawBarChart(canvas);
    }

    public void setup(String[] arrAxis, String hint, int decimalNumber) {
        if (arrAxis != null) {
            // A null array keeps the previous labels; a shorter array sets a smaller count, so old
            // entries past it are no longer drawn.
            for (mArrAxisSize = 0; mArrAxisSize < arrAxis.length && mArrAxisSize < ITEM_MAX; mArrAxisSize ++) {
                mArrAxis[mArrAxisSize] = arrAxis[mArrAxisSize];
            }
        }
        // Once the view is laid out, the geometry is rebuilt and the view redrawn; before that,
        // the first layout picks up the stored data.
        if (!mLayoutPending) {
            setupViews();
            invalidate();
        }
    }

    public void update(float[] arrValue) {
        if (arrValue != null) {
            // A null array keeps the previous values; otherwise the count becomes the array length
            // capped at 60, and the label count is left as it was.
            for (mArrItemSize = 0; mArrItemSize < arrValue.length && mArrItemSize < ITEM_MAX; mArrItemSize ++) {
                mArrItem[mArrItemSize] = arrValue[mArrItemSize];
            }
        }
        if (!mLayoutPending) {
            setupViews();
            invalidate();
        }
    }
}
