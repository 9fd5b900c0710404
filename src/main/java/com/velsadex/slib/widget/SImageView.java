/*
 * Image view that can mirror itself for right-to-left layouts and tint its drawn image with a
 * color mask. When the mask is on, onDraw draws the image into a saved layer and multiplies a
 * filled rectangle over it. setGrayscaleMode pairs that mask with a zero-saturation color filter,
 * while setColorMaskOn only toggles the mask and redraws.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;

import com.velsadex.slib.graphics.SCanvas;
import com.velsadex.slib.utils.SScreen;

public class SImageView extends AppCompatImageView {
    private static final boolean DEBUG = false;
    private static final String TAG = "SImageView";

    private final RectF mRect;
    private PorterDuffXfermode mXfermode;
    private Paint mPaint;
    private boolean mEnColorMask;
    private boolean mIsRtl;

    private static void log(String txt) {
        if (DEBUG) Log.d(TAG, "* " + TAG + ": " + txt);
    }

    public SImageView(Context context) {
        this(context, null, 0);
    }

    public SImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mRect = new RectF();
        init();
    }

    private void init() {
        mIsRtl = SScreen.isRTL();

        // Used only for the mask rectangle. Its transfer mode is attached just for that one draw
        // and then cleared.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(0x9AFFFFFF);

        mXfermode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mIsRtl) {
            canvas.scale(-1.0f, 1.0f, getWidth() / 2.0f, getHeight() / 2.0f);
        }

        float viewWidth = getWidth();
        float viewHeight = getHeight();

        if (mEnColorMask) {
            // The multiply happens inside the saved layer, so it combines with the image just
            // drawn there. restoreToCount with the returned count closes that layer.
            int save = SCanvas.saveLayer(canvas, 0, 0, viewWidth, viewHeight, null);

            super.onDraw(canvas);

            // Spans horizontally from minus the width to the width, at full height, so it covers
            // the whole view.
            mRect.set(-viewWidth, 0, viewWidth, viewHeight);
            mPaint.setXfermode(mXfermode);
            canvas.drawRect(mRect, mPaint);
            mPaint.setXfermode(null);

            canvas.restoreToCount(save);

        } else {
            super.onDraw(canvas);
        }
    }

    public void setGrayscaleMode(boolean isGrayscale) {
        if (isGrayscale) {
            // Saturation 0 reduces every pixel's color to its gray level.
            ColorMatrix cmx = new ColorMatrix();
            cmx.setSaturation(0f);
            ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(cmx);
            setColorFilter(colorFilter);
        } else {
            setColorFilter(null);
        }
        // Grayscale and the mask switch together, so turning grayscale off also removes the mask.
        setColorMaskOn(isGrayscale);
    }

    public void setColorMaskOn(boolean isColorMaskOn) {
        mEnColorMask = isColorMaskOn;
        invalidate();
    }
}
