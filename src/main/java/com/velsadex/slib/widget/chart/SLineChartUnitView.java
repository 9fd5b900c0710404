/*
 * Draws one column of the line chart: a thin baseline through the vertical centre, the segments
 * from this point toward its neighbours, a ringed node at this point, and the formatted value
 * above or below the node. setRange gives the average and maximum that calcY scales against,
 * setValue gives this point and its neighbours, and setTextFormat and setLineStrokeWidth change
 * appearance; all four setters store state that onDraw reads. In right-to-left layouts the
 * graphics are mirrored by a canvas scale inside a saved layer, while the text is drawn after
 * restoring, at a mirrored x, so it is not flipped.
 */
package com.velsadex.slib.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.velsadex.slib.R;
import com.velsadex.slib.graphics.SCanvas;
import com.velsadex.slib.utils.SScreen;

import java.text.DecimalFormat;

import androidx.core.content.ContextCompat;

public class SLineChartUnitView extends View {
    private static final String TAG = "SLineChartUnitView";
    private static final boolean DEBUG = false;

    private static final float LINE_STROKE_WIDTH_DP = 3;
    private static final int SHADOW_OFFSET_X = 0;
    private static final int SHADOW_OFFSET_Y = 3;
    private static final int SHADOW_RADIUS = 4;

    private static final int TEXT_SIZE_DP = 10;
    private static final int TEXT_MARGIN_DP = 5;

    private static final int NODE_RADIUS_DP = 3;
    /**
     * The node stroke is one dp wider than the node radius.
     */
    private static final int NODE_STROKE_WIDTH_DP = NODE_RADIUS_DP + 1;

    private boolean mLayoutPending;
    private boolean mIsRtl;

    private Paint mPaint;
    private Paint mPaintLine;
    private Paint mPaintNode;
    private Paint mPaintInner;
    private Paint mPaintText;

    private float mValue;
    private float mPrev;
    private float mNext;
    private float mAvg;
    private float mMax;
    private boolean mHasPrev;
    private boolean mHasNext;
    /**
     * Held in dp and converted to pixels only when applied to mPaintLine.
     */
    private float mLineStrokeWidth = LINE_STROKE_WIDTH_DP;
    private int mTextSizeInDp = TEXT_SIZE_DP;
    private int mDecimalNumber = 1;

    private String mUnitName = "";
    private String mNodeText = "";

    private static void log(String msg) {
    }

    private void init() {
        // Read once here; later direction changes are not picked up.
        mIsRtl = SScreen.isRTL();

        int shadowColor = ContextCompat.getColor(getContext(), R.color.colorLineChartShadow);
        float radius = SScreen.dpToPx(SHADOW_RADIUS);
        float dx = SScreen.dpToPx(SHADOW_OFFSET_X);
        float dy = SScreen.dpToPx(SHADOW_OFFSET_Y);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        int color = ContextCompat.getColor(getContext(), R.color.slib_colorLine);
        mPaint.setColor(color);
        mPaint.setStrokeWidth(SScreen.dp2Px(1));

        mPaintLine = new Paint();
        mPaintLine.setAntiAlias(true);
        mPaintLine.setStyle(Paint.Style.STROKE);
        mPaintLine.setStrokeJoin(Paint.Join.ROUND);
        mPaintLine.setStrokeCap(Paint.Cap.BUTT);
        mPaintLine.setStrokeWidth(SScreen.dp2Px(mLineStrokeWidth));
        color = ContextCompat.getColor(getContext(), R.color.colorLineChart);
        mPaintLine.setColor(color);
        mPaintLine.setShadowLayer(radius, dx, dy, shadowColor);

        mPaintNode = new Paint();
        mPaintNode.setAntiAlias(true);
        mPaintNode.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintNode.setStrokeWidth(SScreen.dp2Px(NODE_STROKE_WIDTH_DP));
        mPaintNode.setStrokeJoin(Paint.Join.ROUND);
        mPaintNode.setStrokeCap(Paint.Cap.ROUND);
        color = ContextCompat.getColor(getContext(), R.color.colorLineChart);
        mPaintNode.setColor(color);

        mPaintInner = new Paint();
        mPaintInner.setAntiAlias(true);
        mPaintInner.setStyle(Paint.Style.FILL);
        mPaintInner.setStrokeWidth(SScreen.dp2Px(NODE_STROKE_WIDTH_DP));
        mPaintInner.setStrokeJoin(Paint.Join.ROUND);
        mPaintInner.setStrokeCap(Paint.Cap.ROUND);
        color = ContextCompat.getColor(getContext(), R.color.colorLineChartBg);
        mPaintInner.setColor(color);

        mPaintText = new Paint();
        mPaintText.setAntiAlias(true);
        mPaintText.setStyle(Paint.Style.FILL);
        mPaintText.setTextAlign(Paint.Align.CENTER);
        mPaintText.setTextSize(SScreen.dpToPx(mTextSizeInDp));
        color = ContextCompat.getColor(getContext(), R.color.colorLineChartText);
        mPaintText.setColor(color);
        mPaintText.setTypeface(Typeface.SANS_SERIF);

        // Software rendering lets the shadow layer set on mPaintLine draw under lines.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        // When there is no width yet, the listener invalidates once on the first layout that gives
        // one.
        if (getWidth() > 0) {
            mLayoutPending = false;
            setupViews();
        } else {
            mLayoutPending = true;
        }
        addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (mLayoutPending && getWidth() > 0) {
                mLayoutPending = false;
                setupViews();
            }
        });
    }

    private void setupViews() {
        invalidate();
    }

    public SLineChartUnitView(Context context) {
        this(context, null);
    }

    public SLineChartUnitView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SLineChartUnitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SLineChartUnitView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    // Maps a value to a y position, clamped to centerY +/- rangePY
    private float calcY(float val, float centerY, float rangePY) {
        // The scale is symmetric around the average: with avg 10, max 20, centerY 100, rangePY 80,
        // value 15 gives d 5 and y 100 − 80 × 0.5 = 60, and value 0 gives d −10, clamped to 180.
        // If max is not above avg, as when all values are equal, every point sits on the centre
        // line.
        float rangeV = mMax - mAvg;
        if (rangeV > 0) {
            float d = val - mAvg;
            log("d - val : " + d + " - " + val);
            if (d >= rangeV) return centerY - rangePY;
            else if (d <= -rangeV) return centerY + rangePY;
            else return (centerY - rangePY * (d / rangeV));
        } else {
            return centerY;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The layer is saved so restoreToCount undoes the mirroring scale before the text is
        // drawn.
        int saveCount = SCanvas.saveLayer(canvas, 0, 0, getWidth(), getHeight(), null);
        if (mIsRtl) {
            canvas.scale(-1, 1, getWidth() / 2.f, getHeight() / 2.f);
        }
        // Keeps the text height, margin, node radius and 2 dp clear at the top and bottom, so
        // extreme nodes and their labels stay inside the view.
        float nodePY = SScreen.dpToPx(mTextSizeInDp + TEXT_MARGIN_DP + NODE_RADIUS_DP + 2.f);
        int width = getWidth();
        float centerY = getHeight() / 2.f;
        float rangePY = centerY - nodePY;
        float nodeX0;
        float nodeX1;
        // A column with only a previous neighbour puts its node at one third of the width. A
        // column with only a next neighbour puts it at two thirds. Middle columns, and a column
        // with no neighbours, use the centre.
        if (mHasPrev && !mHasNext) {
            nodeX0 = width / 3.f;
            nodeX1 = nodeX0;
        } else if (!mHasPrev && mHasNext) {
            nodeX0 = width / 3.f;
            nodeX1 = width * 2.f / 3.f;
        } else {
            nodeX0 = width / 2.f;
            nodeX1 = nodeX0;
        }
        float nodeY1 = calcY(mValue, centerY, rangePY);
        float prevX;
        float prevY;
        if (mHasPrev) {
            prevY = calcY(mPrev, centerY, rangePY);
            // Segments run past the view edges, to −nodeX0 and width + nodeX0, toward the
            // neighbouring nodes. The layer bounds clip them to this column.
            prevX = -nodeX0;
        } else {
            // Without a neighbour, the segment ends at the edge on the centre line.
            prevY = centerY;
            prevX = 0;
        }
        float nextY;
        float nextX;
        if (mHasNext) {
            nextY = calcY(mNext, centerY, rangePY);
            nextX = width + nodeX0;
        } else {
            nextY = centerY;
            nextX = width;
        }

        canvas.drawLine(0, centerY, width, centerY, mPaint);
        canvas.drawLine(prevX, prevY, nodeX1, nodeY1, mPaintLine);
        canvas.drawLine(nodeX1, nodeY1, nextX, nextY, mPaintLine);

        // The second circle has the same radius and fills the middle with the background colour.
        // Together with the thicker stroke of the first, this leaves a ring.
        canvas.drawCircle(nodeX1, nodeY1, SScreen.dp2Px(NODE_RADIUS_DP), mPaintNode);
        canvas.drawCircle(nodeX1, nodeY1, SScreen.dp2Px(NODE_RADIUS_DP), mPaintInner);

        canvas.restoreToCount(saveCount);

        if (mIsRtl) {
            // The canvas is no longer mirrored here, so x is mirrored by hand to match the node.
            nodeX1 = getWidth() - nodeX1;
        }
        // A node below the centre, meaning a value below average, gets its text below it, with the
        // offset including the text size because drawText places the baseline. Otherwise the text
        // goes above.
        if (nodeY1 > centerY) {
            nodeY1 += SScreen.dpToPx(mTextSizeInDp + TEXT_MARGIN_DP / 2.f + NODE_RADIUS_DP + 2);
        } else {
            nodeY1 -= SScreen.dpToPx(TEXT_SIZE_DP);
        }
        canvas.drawText(mNodeText, nodeX1, nodeY1, mPaintText);
    }

    public void setRange(float avg, float max) {
        mAvg = avg;
        mMax = max;
        invalidate();
    }

    public void setLineStrokeWidth(float strokeWidth) {
        // Widths of zero or less fall back to 3 dp. This setter does not invalidate.
        if (strokeWidth <= 0) strokeWidth = LINE_STROKE_WIDTH_DP;
        mLineStrokeWidth = strokeWidth;
        mPaintLine.setStrokeWidth(SScreen.dp2Px(strokeWidth));
    }

    public void setTextFormat(int decimalNumber, int textSizeInDp, String unitName) {
        mDecimalNumber = decimalNumber;
        mTextSizeInDp = textSizeInDp;
        // Sizes of zero or less fall back to TEXT_SIZE_DP.
        if (mTextSizeInDp <= 0) mTextSizeInDp = TEXT_SIZE_DP;
        mPaintText.setTextSize(SScreen.dpToPx(mTextSizeInDp));
        mUnitName = unitName;
        updateNodeText();
        invalidate();
    }

    public void setValue(float cur, float prev, float next, boolean hasPrev, boolean hasNext) {
        mValue = cur;
        mPrev = prev;
        mNext = next;
        mHasPrev = hasPrev;
        mHasNext = hasNext;
        updateNodeText();
        invalidate();
    }

    private void updateNodeText() {
        // Builds "0" followed by "." and mDecimalNumber zeros: 2 gives "0.00", so 3.14159 shows as
        // "3.14" before the unit name. A value of 0 or less gives whole numbers.
        final String ptn = "0";
        StringBuilder sb = new StringBuilder(ptn);
        for (int i=0; i<mDecimalNumber; i++) {
            if (i == 0) {
                sb.append(".");
            }
            sb.append("0");
        }
        DecimalFormat df = new DecimalFormat(sb.toString());
        // The unit name is appended directly, with no space, for example "3.14kg".
        mNodeText = df.format(mValue) + mUnitName;
    }
}
