/*
 * Draws a horizontal dashed line as filled rectangles whose count is chosen from the view width
 * and segment width, with the gaps stretched so the first dash starts at the left edge and the
 * last ends at the right. An optional shadow is applied through the paint's shadow layer, which is
 * why the view uses a software layer. Setters change the paint or sizes and redraw.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.velsadex.slib.R;
import com.velsadex.slib.utils.SScreen;

public class SDashLine extends View {

    private final static String TAG = "SDashLine";
    private final static boolean DEBUG = false;

    private static void log(String msg) {}

    private final static float DEF_SEGMENT_WIDTH_DP = 5;

    private Paint mPaint;
    private float mSegmentWidth;
    private int mShadowColor;
    private float mShadowRadius;

    public SDashLine(Context context) {
        this(context, null);
    }

    public SDashLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SDashLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    public SDashLine(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    private void init() {
        mSegmentWidth = SScreen.dpToPx(DEF_SEGMENT_WIDTH_DP);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        int color = ContextCompat.getColor(getContext(), R.color.slib_colorLine);
        mPaint.setColor(color);

        // software drawing is needed for shadows
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public void onDraw(Canvas canvas) {
        float viewW = getWidth();
        float viewH = getHeight();
        if (viewW <= 0 || viewH <= 0)
            return;

        mPaint.setShadowLayer(mShadowRadius, 0, 0, mShadowColor);
        float startX = 0;

        // About half of (width / segment + 1), rounded. Example: width 100 px and segment 10 px
        // give (10 + 1) / 2 + 0.5 = 6 dashes.
        int segmentCount = (int) ((viewW / mSegmentWidth + 1) / 2 + 0.5f);
        if (segmentCount <= 1) {
            canvas.drawRect(0, 0, viewW, viewH, mPaint);
        } else {
            float w = mSegmentWidth * segmentCount;
            // Spreads the leftover width evenly between dashes. In the example, (100 - 60) / 5 = 8
            // px gaps, so the last dash ends at exactly 100.
            float segmentInterval = (viewW - w) / (segmentCount - 1);

            for (int i = 0; i < segmentCount; i++) {
                if (i > 0) {
                    startX += segmentInterval;
                }
                // Each dash fills the full view height; the paint's cap and join settings do not
                // apply to filled rectangles.
                canvas.drawRect(startX, 0, startX + mSegmentWidth, viewH, mPaint);
                startX += mSegmentWidth;
            }
        }
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    public void setSegmentWidthDp(float dp) {
        // Zero or negative widths are ignored, so the division in onDraw always has a positive
        // divisor.
        if (dp > 0) {
            mSegmentWidth = SScreen.dpToPx(dp);
            invalidate();
        }
    }

    public void setShadow(float radiusDp, int color) {
        mShadowRadius = SScreen.dpToPx(radiusDp);
        mShadowColor = color;
        // A colour of 0 sets the radius to 0, which removes the shadow layer at the next draw.
        if (color == 0) {
            mShadowRadius = 0;
        }
        invalidate();
    }
}
