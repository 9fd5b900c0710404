/*
 * Draws up to 20 values as a line over a filled area, with a dot at each value and optional labels
 * under a base line. update and setup copy values and labels into fixed arrays. setupViews turns
 * them into point positions and a closed fill path once the view has a width. onDraw paints the
 * fill and base line first, then the connecting lines, dots and labels on top. Until the first
 * layout with a nonzero width, data is only stored.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.velsadex.slib.R;
import com.velsadex.slib.utils.SScreen;
import androidx.core.content.ContextCompat;

public class SLineBarChart extends View {
    ////////////////
    /// Constants
    ////////////////
    private static final boolean DEBUG = false;
    private static final String TAG = "SLineBarChart";

    public static final int ITEM_MAX = 20;
    private static final float PAD_RADIUS_DP = 3f;
    private static final float LINE_STROKE_DP = 1.5f;
    private static final int W_MARGIN_DP = 3;
    private static final int TEXT_AREA_DP = 14;
    private static final int TEXT_SIZE_DP = 10;

    private static final int TEXT_MARGIN_DP = 5;
    private static final int DECIMAL_NUMBER_MAX = 4;

    ////////////////
    /// Members, private
    ////////////////
    private Paint mPaint, mPaintPad, mPaintLine, mPaintBg, mPaintBase, mPaintText;
    private Path mPath;
    private float mUnitWidth;
    private final float[] mArrItem = new float[ITEM_MAX];
    /**
     * Counts the valid entries at the start of mArrItem. Entries past it are ignored.
     */
    private int mArrItemSize = 0;
    private final String[] mArrAxis = new String[ITEM_MAX];
    private int mArrAxisSize = 0;
    private PointF[] mArrPoints;
    private boolean mLayoutPending;

    /**
     * Horizontal inset of the first and last points, also used to push the edge labels out to the
     * view edges.
     */
    private float mMarginW;
    /**
     * Y of the base line, dpToPx(20) above the bottom. A zero value lands on it.
     */
    private float mLineY;

    ////////////////
    /// Functions, private
    ////////////////
    private static void log(String txt) {
        if (DEBUG) Log.d(TAG, "* " + TAG + ": " + txt);
    }

    /**
     * Recomputes points and the fill path from the current size and values. Fewer than two values
     * leave mUnitWidth at 0 and mPath null, so drawBarChart skips and drawBaseLine draws only the
     * base line.
     */
    private void setupViews() {
        mUnitWidth = 0;
        mPath = null;

        if (mArrItemSize <= 1) {
            return;
        }

        int viewW = getWidth();
        int viewH = getHeight();

        float marginH = SScreen.dpToPx(W_MARGIN_DP);
        mMarginW = SScreen.dpToPx(W_MARGIN_DP * 2.5F);
        float marginTextH = SScreen.dpToPx(20.0F);

        // Spreads the points evenly between the insets. For example, a 300px width with a 15px
        // inset and 5 values gives (300 - 30) / 4 = 67.5, so x = 15, 82.5, 150, 217.5, 285. The
        // early return keeps the divisor at least 1.
        mUnitWidth = (viewW - mMarginW * 2) / (mArrItemSize - 1);
        mLineY = viewH - marginTextH;

        float pmRadius = SScreen.dpToPx(PAD_RADIUS_DP * 1.5f);
        // Subtracting the dot radius places the highest value pmRadius below the top edge.
        float chartH = mLineY - pmRadius;

        float max = mArrItem[0];
        for (int i = 0; i < mArrItemSize; i++) {
            if (mArrItem[i] > max) {
                max = mArrItem[i];
            }
        }
        if (max == 0) {
            // Keeps zero values on the base line instead of dividing by zero.
            max = 1;
        }

        mPath = new Path();

        mArrPoints = new PointF[mArrItemSize];
        for (int i = 0; i < mArrItemSize; i++) {
            float x = mMarginW + (i * mUnitWidth);
            float r = SScreen.dpToPx(PAD_RADIUS_DP * 1.5f);
            log("r is " + r);
            // Maps values linearly from the top to the base line. For example, with max 10, chartH
            // 100 and pmRadius 9, value 10 gives y = 9, value 5 gives 59, and value 0 gives 109,
            // which equals mLineY.
            float y = ((max - mArrItem[i]) / max) * chartH + pmRadius;
            PointF point = new PointF(x, y);

            mArrPoints[i] = point;
            if (i == 0) {
                // Starts at the left inset at the first point's height, so the fill runs flat to
                // the edge before the first point.
                mPath.moveTo(marginH, y);
            }
            mPath.lineTo(x, y);
            if (i == mArrItemSize - 1) {
                mPath.lineTo(viewW - marginH, y);
            }
        }
        // Goes down to the base line, back to the left inset and up to the start, closing the area
        // that drawBaseLine fills.
        mPath.lineTo(viewW - marginH, mLineY);
        mPath.lineTo(+ marginH, mLineY);
        mPath.lineTo(+ marginH, mArrPoints[0].y);
    }

    public SLineBarChart(Context context) {
        this(context, null, 0);
    }

    public SLineBarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SLineBarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    public SLineBarChart(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorChartPrimary));

        mPaintPad = new Paint();
        mPaintPad.setAntiAlias(true);
        mPaintPad.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintPad.setStrokeJoin(Paint.Join.ROUND);
        mPaintPad.setStrokeCap(Paint.Cap.ROUND);
        mPaintPad.setColor(ContextCompat.getColor(getContext(), R.color.colorChartLine));
        mPaintPad.setStrokeWidth(SScreen.dp2Px(PAD_RADIUS_DP));

        mPaintLine = new Paint();
        mPaintLine.setAntiAlias(true);
        mPaintLine.setStyle(Paint.Style.STROKE);
        mPaintLine.setStrokeJoin(Paint.Join.ROUND);
        mPaintLine.setStrokeCap(Paint.Cap.ROUND);
        mPaintLine.setColor(ContextCompat.getColor(getContext(), R.color.colorChartLine));
        mPaintLine.setStrokeWidth(SScreen.dp2Px(LINE_STROKE_DP));

        mPaintBg = new Paint();
        mPaintBg.setAntiAlias(true);
        mPaintBg.setStyle(Paint.Style.FILL);
        mPaintBg.setColor(ContextCompat.getColor(getContext(), R.color.colorChartBg));
        mPaintBg.setStrokeWidth(0);

        mPaintBase = new Paint();
        mPaintBase.setAntiAlias(true);
        mPaintBase.setStyle(Paint.Style.STROKE);
        mPaintBase.setStrokeJoin(Paint.Join.ROUND);
        mPaintBase.setStrokeCap(Paint.Cap.BUTT);
        mPaintBase.setColor(ContextCompat.getColor(getContext(), R.color.colorChartPrimary));
        mPaintBase.setStrokeWidth(SScreen.dp2Px(1f));

        mPaintText = new Paint();
        mPaintText.setAntiAlias(true);
        mPaintText.setStyle(Paint.Style.FILL);
        mPaintText.setTextAlign(Paint.Align.LEFT);
        mPaintText.setTextSize(SScreen.dpToPx(TEXT_SIZE_DP));
        mPaintText.setColor(ContextCompat.getColor(getContext(), R.color.colorChartText));
        mPaintText.setTypeface(Typeface.SANS_SERIF);

        // A view has no width before its first layout, so construction usually defers setupViews
        // to onLayoutChanged.
        if (getWidth() > 0) {
            mLayoutPending = false;
            setupViews();
        } else {
            mLayoutPending = true;
        }

        addOnLayoutChangeListener(this::onLayoutChanged);
    }

    /**
     * Runs setupViews only for the first layout with a nonzero width. After that, points are
     * recomputed only by update and setup.
     */
    void onLayoutChanged(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (mLayoutPending && getWidth() > 0) {
            mLayoutPending = false;
            setupViews();
        }
    }

    private void drawBarChart(Canvas canvas) {
        if (mUnitWidth <= 0) {
            return;
        }

        for (int i = 1; i < mArrItemSize; i++) {
            float startX = mArrPoints[i-1].x;
            float startY = mArrPoints[i-1].y;
            float endX = mArrPoints[i].x;
            float endY = mArrPoints[i].y;
            canvas.drawLine(startX, startY, endX, endY, mPaintLine);
        }

        for (int i = 0; i < mArrItemSize; i++) {
            float cx = mArrPoints[i].x;
            float cy = mArrPoints[i].y;
            float r = SScreen.dpToPx(PAD_RADIUS_DP);

            // The pad paint fills and strokes the circle, widening it by half its stroke width.
            // The plain fill drawn over it leaves a ring in the line color.
            canvas.drawCircle(cx, cy, r, mPaintPad);
            canvas.drawCircle(cx, cy, r, mPaint);

            String axis = (i < mArrAxisSize) ? mArrAxis[i] : "";
            if (!axis.isEmpty()) {
                float x = cx;
                // Aligns the edge labels outward and shifts them by mMarginW, so the first label
                // starts at x = 0 and the last one ends at the view width.
                if (i == mArrItemSize - 1) {
                    mPaintText.setTextAlign(Paint.Align.RIGHT);
                    x += mMarginW;
                } else if (i == 0) {
                    mPaintText.setTextAlign(Paint.Align.LEFT);
                    x -= mMarginW;
                } else {
                    mPaintText.setTextAlign(Paint.Align.CENTER);
                }
                float y = mLineY + SScreen.dpToPx(TEXT_SIZE_DP + TEXT_MARGIN_DP);
                canvas.drawText(axis, x, y, mPaintText);
            }
        }
    }

    private void drawBaseLine(Canvas canvas) {
        int viewW = getWidth();
        float margin = SScreen.dpToPx(W_MARGIN_DP);

        // The path only exists once at least two values have been laid out.
        if (mPath != null) {
            // The fill is drawn before the base line and the chart, so both appear on top of it.
            canvas.drawPath(mPath, mPaintBg);
        }
        canvas.drawLine(margin, mLineY, viewW - margin, mLineY, mPaintBase);
    }

    @Override
    public void onDraw(Canvas canvas) {
        drawBaseLine(canvas);
        drawBarChart(canvas);
    }

    /**
     * Set the values of the chart.
     * @param vValues Given value array.
     */
    public void update(float[] vValues) {
        // A null array keeps the previous values. Otherwise at most ITEM_MAX values are copied, so
        // 25 values keep the first 20.
        if (vValues != null) {
            int i = 0;
            while (i < vValues.length && i < ITEM_MAX) {
                mArrItem[i] = vValues[i];
                i++;
            }
            mArrItemSize = i;
        }

        // While layout is pending, the values are only stored, and the first layout with a width
        // draws them.
        if (!mLayoutPending) {
            setupViews();
            invalidate();
        }
    }

    /**
     * Copies up to ITEM_MAX axis labels, one per value index. Values with no label get none.
     */
    public void setup(String[] aAxisTxt, String yAxisTxt, int yAxisMax) {
        if (aAxisTxt != null) {
            int i = 0;
            while (i < aAxisTxt.length && i < ITEM_MAX) {
                mArrAxis[i] = aAxisTxt[i];
                i++;
            }
            mArrAxisSize = i;
        }

        if (!mLayoutPending) {
            setupViews();
            invalidate();
        }
    }
}
