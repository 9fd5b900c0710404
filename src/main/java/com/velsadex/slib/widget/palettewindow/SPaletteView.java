/*
 * Draws a colour palette: a background image, a hexagon frame, and a honeycomb of coloured cells
 * rendered once into an offscreen bitmap. Touching reads the pixel under the finger from that
 * bitmap to pick a colour, shows a preview circle beside the finger, and reports changes to a
 * listener. Setup waits until the view has a width, either in init or on the first layout change.
 * Until then, drawing and touch are ignored. setupView sets the view height to the background
 * height and builds the honeycomb bitmap.
 */
package com.velsadex.slib.widget.palettewindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.velsadex.slib.R;
import com.velsadex.slib.graphics.SCanvas;
import com.velsadex.slib.graphics.SColors;
import com.velsadex.slib.utils.SScreen;

@SuppressWarnings("unused")
public class SPaletteView extends View {
    private static final String TAG = "SPaletteView";
    private static final boolean DEBUG = false;

    private static final boolean FRAME_HEXAGON_VERTICAL = true;
    private static final float FRAME_HEXAGON_MARGIN = SScreen.dpToPx(10.f);
    private static final float FRAME_HEXAGON_LINE_WIDTH = SScreen.dpToPx(1.0f);

    private static final boolean HONEYCOMB_HORIZONTAL = false;
    private static final int HONEYCOMB_LEVEL = 9;
    private static final float HONEYCOMB_TOP_MARGIN = SScreen.dpToPx(2.5f);
    private static final float HONEYCOMB_MARGIN = SScreen.dpToPx(0.5f);
    private static final float TIP_PAD_SIZE = SScreen.dpToPx(15.0f);
    private static final float TIP_PAD_AWAY_H = 0.0f;
    private static final float TIP_PAD_STROKE = SScreen.dpToPx(4.0f);
    private static final float TIP_PAD_OUTER_STROKE = SScreen.dpToPx(1.0f);
    private static final float TIP_PAD_AWAY_W = SScreen.dpToPx(42.0f);

    public SPaletteView(Context context) {
        this(context, null);
    }

    public SPaletteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SPaletteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SPaletteView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Passed to SCanvas.drawHoneycomb as the colour source, and it returns 0 for any index outside
     * SColors.COLOR_LIST. Because update ignores pixels of value 0, any area painted 0 cannot be
     * picked.
     */
    public static int colorAt(int c) {
        if (c >= 0 && c < SColors.COLOR_LIST.length)
            return SColors.COLOR_LIST[c];
        return 0;
    }

    private static void log(String msg) {
    }

    private OnColorChangedListener mOnColorChangedListener;
    private int mCurColor = SColors.COLOR_LIST[0];
    private Paint mPaint, mPaintTip, mPaintTipStroke, mPaintTipOuterStroke;
    /**
     * Stays true until setupView has run with a non-zero width, and while true, onDraw and
     * onTouchEvent do nothing.
     */
    private boolean mLayoutPending = true;

    private Bitmap mBmpBackground, mBmpHoneycomb;
    private float mFrameHexagonR = 0;
    private float mCenterX = 0, mCenterY = 0;
    private RectF mTipOuterRect, mTipRect;

    private void init() {
        mLayoutPending = true;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(0xFFFFFFFF);
        mPaint.setStrokeWidth(FRAME_HEXAGON_LINE_WIDTH);
        mPaintTip = new Paint();
        mPaintTip.setAntiAlias(true);
        mPaintTip.setStyle(Paint.Style.FILL);
        mPaintTipStroke = new Paint();
        mPaintTipStroke.setAntiAlias(true);
        mPaintTipStroke.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintTipStroke.setStrokeJoin(Paint.Join.ROUND);
        mPaintTipStroke.setStrokeCap(Paint.Cap.ROUND);
        mPaintTipStroke.setColor(0xFFDCDCDC);
        mPaintTipStroke.setStrokeWidth(TIP_PAD_STROKE);
        mPaintTipOuterStroke = new Paint();
        mPaintTipOuterStroke.setAntiAlias(true);
        mPaintTipOuterStroke.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintTipOuterStroke.setStrokeJoin(Paint.Join.ROUND);
        mPaintTipOuterStroke.setStrokeCap(Paint.Cap.ROUND);
        mPaintTipOuterStroke.setColor(0xFF3A3A3A);
        mPaintTipOuterStroke.setStrokeWidth(TIP_PAD_OUTER_STROKE);
        // A view built in code has no width yet, so setup is left to the layout listener.
        if (getWidth() > 0) {
            mLayoutPending = false;
            setupView();
            invalidate();
        }else
            mLayoutPending = true;
        addOnLayoutChangeListener(this::onLayoutChanged);
    }

    public void onLayoutChanged(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only the first layout with a width runs setup, so later size changes do not rebuild the
        // bitmaps.
        if (mLayoutPending && getWidth() > 0) {
            mLayoutPending = false;
            setupView();
            invalidate();
        }
    }

    private void setupView() {
        mBmpBackground = BitmapFactory.decodeResource(getResources(), R.drawable.img_palette_bg);
        if (mBmpBackground != null) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            // Setting the layout params requests another layout, but the cleared flag keeps setup
            // from running again.
            lp.height = mBmpBackground.getHeight();
            setLayoutParams(lp);
            // The height is taken from the bitmap because the height just requested may not be
            // applied yet.
            float w = getWidth(), h = mBmpBackground.getHeight();
            mCenterX = w / 2.f;
            mCenterY = h / 2.f;
            {
                float size;
                // Worked at density 1 with h = 400: R = 190, (190 − 2.5) × 2 = 375, minus 16 gaps
                // of 0.5 gives 367. Dividing by the 17 cells across the centre row (2 × 9 − 1)
                // gives about 21.59, and dividing by √3 gives a cell size of about 12.46.
                mFrameHexagonR = mCenterY - FRAME_HEXAGON_MARGIN;
                size = (mFrameHexagonR - HONEYCOMB_TOP_MARGIN) * 2.f;
                size = size - 16 * HONEYCOMB_MARGIN;
                size = size / (HONEYCOMB_LEVEL * 2.f - 1.f);
                size = size / (float) Math.sqrt(3.f);
                if (size > 0) {
                    // The bitmap spans the full view width, so onDraw places it at x = 0, and
                    // touch coordinates index its pixels directly.
                    mBmpHoneycomb = Bitmap.createBitmap((int) w, (int) h, Bitmap.Config.ARGB_8888);
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setStyle(Paint.Style.FILL);
                    Canvas canvas = new Canvas(mBmpHoneycomb);
                    SCanvas.drawHoneycomb(canvas, size, mCenterX, mCenterY, HONEYCOMB_HORIZONTAL, HONEYCOMB_MARGIN, HONEYCOMB_LEVEL, paint, SPaletteView::colorAt);
                    canvas.save();
                }
            }
        }
    }

    private void update(float x, float y) {
        if (mBmpHoneycomb != null && x >= 0 && x < mBmpHoneycomb.getWidth() && y >= 0 && y < mBmpHoneycomb.getHeight()) {
            // The pixel's ARGB value is the picked colour. A value of 0 (a transparent gap or an
            // area outside the honeycomb) falls through and hides the preview.
            int pos = mBmpHoneycomb.getPixel((int) x, (int) y);
            if (pos != 0) {
                if (pos != mCurColor) {
                    if (mOnColorChangedListener != null)
                        mOnColorChangedListener.colorChanged(pos);
                }
                mCurColor = pos;
                mPaintTip.setColor(mCurColor);
                float r = TIP_PAD_SIZE;
                if (mTipRect == null)
                    mTipRect = new RectF();
                // The preview circle sits TIP_PAD_AWAY_W to the left of the finger so the finger
                // does not hide it, and the outer rectangle is larger by half the stroke width.
                mTipRect.set(x - TIP_PAD_AWAY_W - r, y - TIP_PAD_AWAY_H - r, x - TIP_PAD_AWAY_W + r, y - TIP_PAD_AWAY_H + r);
                r += TIP_PAD_STROKE / 2.f;
                if (mTipOuterRect == null)
                    mTipOuterRect = new RectF();
                mTipOuterRect.set(x - TIP_PAD_AWAY_W - r, y - TIP_PAD_AWAY_H - r, x - TIP_PAD_AWAY_W + r, y - TIP_PAD_AWAY_H + r);
                return;
            }
        }
        // This is reached for touches outside the bitmap or on transparent pixels, and it hides
        // the preview.
        mTipRect = null;
        mTipOuterRect = null;
    }

    public int getColor() {
        return mCurColor;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mLayoutPending)
            return;
        if (mBmpBackground != null) {
            float l = (getWidth() - mBmpBackground.getWidth()) / 2.f;
            canvas.drawBitmap(mBmpBackground, l, 0, mPaint);
        }
        if (mFrameHexagonR > 0) {
            SCanvas.drawHexagon(canvas, mFrameHexagonR, mCenterX, mCenterY, FRAME_HEXAGON_VERTICAL, mPaint);
        }
        if (mBmpHoneycomb != null) {
            float l = (getWidth() - mBmpHoneycomb.getWidth()) / 2.f;
            canvas.drawBitmap(mBmpHoneycomb, l, 0, mPaint);
        }
        // The dark outer ring is drawn first, then the light stroke, and the picked colour is
        // filled on top.
        if (mTipOuterRect != null)
            canvas.drawOval(mTipOuterRect, mPaintTipOuterStroke);
        if (mTipRect != null) {
            canvas.drawOval(mTipRect, mPaintTipStroke);
            canvas.drawOval(mTipRect, mPaintTip);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mLayoutPending)
            return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTipOuterRect = new RectF();
                update(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                update(x, y);
                invalidate();
                break;
            // Lifting the finger hides the preview but keeps mCurColor, which getColor still
            // returns.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTipRect = null;
                mTipOuterRect = null;
                invalidate();
                break;
        }
        // Returns true so the view receives the move and up events that follow a down event.
        return true;
    }

    public void setOnColorChangedListener(OnColorChangedListener l) {
        mOnColorChangedListener = l;
    }

    /**
     * colorChanged is called only when the picked pixel differs from the previous colour.
     */
    public interface OnColorChangedListener {
        void colorChanged(int color);
    }
}
