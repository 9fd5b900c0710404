/*
 * Stamps a watermark into the bottom-left corner of a mutable bitmap, either as shadowed text on a
 * translucent band or as a second bitmap scaled into place. Each overload checks mutability and
 * size first and draws nothing when the check fails.
 */
package com.velsadex.slib.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.velsadex.slib.utils.SScreen;

@SuppressWarnings({"WeakerAccess", "unused"})
public class SEffects {
    private static final String TAG = "SEffects";
    public static final boolean DEBUG = false;

    private static void log(String msg) {
    }

    public static void printWaterMark(Bitmap bm, String text) {
        // The bitmap must exceed 200x88 px so that the 88 px band at the bottom fits.
        if (bm == null || !bm.isMutable() || bm.getWidth() <= 200 || bm.getHeight() <= 88) return;
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        Canvas canvas = new Canvas(bm);
        paint.setColor(0x33000000);
        canvas.drawRect(0, bm.getHeight() - 88, bm.getWidth(), bm.getHeight(), paint);
        paint.setTextSize(48);
        paint.setColor(0xFF888888);
        // A grey copy shifted 2 px right and down sits under the white text as a drop shadow, with
        // the baseline 20 px above the bottom edge.
        canvas.drawText(text, 32, bm.getHeight() - 20 + 2, paint);
        paint.setColor(0xFFFFFFFF);
        canvas.drawText(text, 30, bm.getHeight() - 20, paint);
        canvas.save();
    }

    public static void printWaterMark(Bitmap bmDst, Bitmap bmWaterMark) {
        if (bmDst == null || !bmDst.isMutable() ||
                bmWaterMark == null) return;
        // The watermark's pixel size is passed through SScreen.pxToDp, and the results are used as
        // the drawn width and height.
        float width = SScreen.pxToDp(bmWaterMark.getWidth());
        float height = SScreen.pxToDp(bmWaterMark.getHeight());
        if (bmDst.getWidth() <= width + 20 ||
                bmDst.getHeight() <= height + 20) return;
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        Canvas canvas = new Canvas(bmDst);
        Rect srcRect = new Rect(0, 0, bmWaterMark.getWidth(), bmWaterMark.getHeight());
        // Keeps a 20 px margin from the left and bottom edges: for a bitmap 1000 px tall and a
        // height of 50, the target spans y 930 to 980, and the watermark is scaled to fit it.
        Rect dstRect = new Rect(20, (int) (bmDst.getHeight() - height - 20),
                (int) (width + 20), (int) (bmDst.getHeight() - height - 20 + height));
        canvas.drawBitmap(bmWaterMark, srcRect, dstRect, paint);
        canvas.save();
    }
}
