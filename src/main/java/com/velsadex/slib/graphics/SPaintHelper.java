/*
 * Recolors an image's shape: each pixel of the source is replaced by one solid color, with the
 * source's alpha kept as the shape mask, and an optional second image can be drawn behind it. The
 * resource-id overloads load both images through the context and pass them to the BitmapDrawable
 * overloads. The Bitmap-returning overload creates an ARGB_8888 bitmap and draws into it through
 * the shared canvas, and the Canvas overload does the compositing. The paint, canvas, rectangles
 * and xfermodes are reused on every call, so one instance should not draw from several threads at
 * once.
 */
package com.velsadex.slib.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import androidx.appcompat.content.res.AppCompatResources;

public class SPaintHelper {
    private static final String TAG = "SPaintHelper";
    public static final boolean DEBUG = false;

    /**
     * Only the resource-id overloads use the context; when it is null they return null or draw
     * nothing.
     */
    private final Context mContext;
    private final Paint mPaint;
    private final Canvas mCanvas;
    private final Rect mRectA;
    private final Rect mRectB;
    /**
     * Both modes are created once and swapped onto mPaint for each pass. DST_IN keeps the
     * destination only where the source is opaque, and DST_OVER puts the new drawing behind what
     * is already there.
     */
    private final PorterDuffXfermode mPorterDuffXfermodeDstIn;
    private final PorterDuffXfermode mPorterDuffXfermodeDstOver;

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }

    public SPaintHelper(Context context) {
        mContext = context;
        mPaint = new Paint();
        mCanvas = new Canvas();
        mRectA = new Rect();
        mRectB = new Rect();
        mPorterDuffXfermodeDstIn = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        mPorterDuffXfermodeDstOver = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);
    }

    public Bitmap replaceColor(BitmapDrawable sourceImg, int newColor, BitmapDrawable replacementImg) {
        if (sourceImg == null) return null;
        // The output takes the source bitmap's pixel size, not the drawable's bounds.
        Bitmap bitmap = Bitmap.createBitmap(sourceImg.getBitmap().getWidth(), sourceImg.getBitmap().getHeight(), Bitmap.Config.ARGB_8888);
        mCanvas.setBitmap(bitmap);
        replaceColor(mCanvas, sourceImg, newColor, replacementImg);
        mCanvas.save();
        mCanvas.restore();
        return bitmap;
    }

    public void replaceColor(Canvas canvas, BitmapDrawable sourceImg, int newColor, BitmapDrawable replacementImg) {
        if (canvas == null || sourceImg == null) return;
        Bitmap bitmap = sourceImg.getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // A separate layer keeps the DST_IN and DST_OVER passes to this image; without it they
        // would also cut away, or paint behind, whatever the canvas already held. The returned
        // count lets the restore below pop exactly this layer.
        int saveLayerCount = SCanvas.saveLayer(canvas, 0, 0, width, height, null);

        // Fill with the new color, then keep it only where the source bitmap is drawn
        mPaint.setFilterBitmap(false);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(newColor);
        canvas.drawRect(0, 0, width, height, mPaint);
        // With DST_IN the fill survives scaled by the source alpha: where the source has alpha 128
        // the new color ends at half its alpha, and fully transparent source pixels clear it.
        mPaint.setXfermode(mPorterDuffXfermodeDstIn);
        canvas.drawBitmap(Bitmap.createBitmap(bitmap), 0, 0, mPaint);

        if (replacementImg != null) {
            bitmap = replacementImg.getBitmap();
            // DST_OVER paints the replacement only under the parts of the tinted shape that are
            // not fully opaque. It is stretched from its own size to the source's width and
            // height.
            mPaint.setXfermode(mPorterDuffXfermodeDstOver);
            mRectA.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            mRectB.set(0, 0, width, height);
            canvas.drawBitmap(bitmap, mRectA, mRectB, mPaint);
        }

        // The paint is shared, so the xfermode is cleared here; otherwise the next call's fill
        // rectangle would be drawn in DST_OVER mode.
        mPaint.setXfermode(null);
        canvas.restoreToCount(saveLayerCount);
    }

    /**
     * Resource ids of zero or below count as absent: a missing source gives null, and a missing
     * replacement just skips the background. Each id must resolve to a BitmapDrawable because of
     * the cast.
     */
    public Bitmap replaceColor(int sourceResId, int newColor, int replacementResId) {
        if (mContext != null && sourceResId > 0) {
            BitmapDrawable replacementImg = null;
            BitmapDrawable sourceImg;
            sourceImg = (BitmapDrawable) AppCompatResources.getDrawable(mContext, sourceResId);
            if (replacementResId > 0) {
                replacementImg = (BitmapDrawable) AppCompatResources.getDrawable(mContext, replacementResId);
            }

            return replaceColor(sourceImg, newColor, replacementImg);
        }
        return null;
    }

    public void replaceColor(Canvas canvas, int sourceResId, int newColor, int replacementResId) {
        if (mContext != null && sourceResId > 0) {
            BitmapDrawable replacementImg = null;
            BitmapDrawable sourceImg;
            sourceImg = (BitmapDrawable) AppCompatResources.getDrawable(mContext, sourceResId);
            if (replacementResId > 0) {
                replacementImg = (BitmapDrawable) AppCompatResources.getDrawable(mContext, replacementResId);
            }

            replaceColor(canvas, sourceImg, newColor, replacementImg);
        }
    }
}
