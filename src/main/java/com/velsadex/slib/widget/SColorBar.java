/*
 * Draws a strip of colour swatches along a vertical or horizontal axis, with an optional palette
 * button after the last swatch and a selection marker that is either a recoloured handle bitmap or
 * a stroked rectangle. The constructors read attributes, then init builds the paints, bitmaps and
 * gesture detector, and waits to size the strip until the view has length. Taps and holds go to
 * setHandlePos, which maps a coordinate to a column, recolours the handle and notifies
 * OnColorChangedListener. Padding, column length and count are shared by calcSize, the hit tests
 * and drawing, so changes to them need calcSize and invalidate.
 */
package com.velsadex.slib.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.velsadex.slib.R;
import com.velsadex.slib.android.SGestureDetector;
import com.velsadex.slib.graphics.SColors;
import com.velsadex.slib.graphics.SPaintHelper;
import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.palettewindow.SPaletteWindow;

public class SColorBar extends View implements SSidePanelInterface {
    private static final String TAG = "SColorBar";
    private static final boolean DEBUG = false;
    private static void log(String s) {
    }

    /**
     * These are the starting selections for the two default sets, applied through setColIndex,
     * which clamps them into the column count.
     */
    private final static int DEF_FG_INIT_INDEX = 4;
    private final static int DEF_BG_INIT_INDEX = 1;

    /**
     * This is the colour and half-width of the outline drawn when no handle bitmap exists; the
     * stroke is set to twice this size.
     */
    private final static int SIMPLE_SEL_COLOR = 0xD0333333;
    private final static float SIMPLE_SEL_SIZE = SScreen.dpToPx(0.75f);

    /**
     * Each default set has ten entries taken from SColors.COLOR_LIST, and initStyleable picks one
     * by the initBgColorSet attribute. Ten lies between COLUMN_MIN and COLUMN_MAX, so setColors
     * accepts either set whole.
     */
    private final static int[] DEF_FG_COLORS = {
            SColors.COLOR_LIST[175], SColors.COLOR_LIST[169],
            SColors.COLOR_LIST[126], SColors.COLOR_LIST[120], SColors.COLOR_LIST[114],
            SColors.COLOR_LIST[192], SColors.COLOR_LIST[184],
            SColors.COLOR_LIST[6], SColors.COLOR_LIST[0], SColors.COLOR_LIST[2]
    };
    private final static int[] DEF_BG_COLORS = {
            SColors.COLOR_LIST[9], SColors.COLOR_LIST[21],
            SColors.COLOR_LIST[128], SColors.COLOR_LIST[35], SColors.COLOR_LIST[27],
            SColors.COLOR_LIST[12], SColors.COLOR_LIST[2],
            SColors.COLOR_LIST[13], SColors.COLOR_LIST[148], SColors.COLOR_LIST[0]
    };

    private int     mHandleResId;
    private int     mHandleBgResId;
    private int     mPaletteResId;
    private Bitmap  mBmpHandle;
    private Bitmap  mBmpPalette;
    private int     mColumnNum = 0;
    private boolean mVertical;
    /**
     * Only the first mColumnNum entries are live swatch colours; later slots may hold values from
     * an earlier, longer set.
     */
    private final int[] mColumnColorArr = new int[COLUMN_MAX];
    private int     mColumnIndex = 0;
    /**
     * Stays true until the view has a positive length along its axis; while set, touches are
     * declined and setColors and setColIndex skip handle rebuilding and sizing. The initializer
     * runs before the constructor body, so the calls made from initStyleable always see it true.
     */
    private boolean mLayoutPending = true;
    private OnColorChangedListener mOnColorChangedListener;
    private OnColorSetChangedListener mOnColorSetChangedListener;
    private boolean mPaletteButtonOn;
    private int mShadowSize = 0;
    private NinePatchDrawable mNpDrawableShadow;

    /**
     * setColors ignores arrays shorter than COLUMN_MIN and copies at most COLUMN_MAX entries.
     */
    private final static int COLUMN_MIN = 6;
    private final static int COLUMN_MAX = 16;
    private final static int PADDING_DEFAULT       = SScreen.dp2Px(3.0f);
    /**
     * This is the gap after the last column when a palette bitmap is present; otherwise the
     * trailing padding copies mPaddingLT.
     */
    private final static int PADDING_BR_WITH_PALETTE = SScreen.dp2Px(5.0f);
    /**
     * The palette hit area is measured from the end of the columns with this length, whatever the
     * bitmap's real size.
     */
    private final static int PALETTE_SIZE_MAX      = SScreen.dp2Px(35.0f);
    private boolean mHandleDragging = false;

    private int     mColSize;
    private boolean mHandleOn;
    private int     mPaddingLT = 0;
    private int     mPaddingBR = 0;
    private int     mColLength;
    private final static int COLUMN_LEN_MAX = SScreen.dp2Px(25.0f);
    private final RectF mRectF = new RectF();
    /**
     * This is the handle centre along the axis in view pixels, so it already includes mPaddingLT.
     */
    private int     mHandleCenterPos = 0;
    private int     mHandleSize = 0;
    /**
     * This offscreen canvas is reused to repaint mBmpHandle in place whenever the selected column
     * changes.
     */
    private Canvas  mCanvas;
    private Paint   mPaint;
    private Paint   mSelPaint;
    private Paint   mClearPaint;
    private SPaintHelper mPaintHelper;
    private SGestureDetector mGestureDetector;

    public SSidePanelInterface.Helper helper = new SSidePanelInterface.Helper(this);

    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    public interface OnColorSetChangedListener {
        void colorSetChanged(int[] colors);
    }

    /**
     * Must run after initStyleable, since it depends on the resource ids, orientation and colours
     * that the attribute pass stores.
     */
    private void init() {
        mCanvas = new Canvas();

        mClearPaint = new Paint();
        // CLEAR mode turns every pixel transparent, so the handle bitmap is emptied before being
        // painted in the new colour.
        PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        mClearPaint.setXfermode(xfermode);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(0xFFFFFFFF);
        mPaint.setStyle(Paint.Style.FILL);

        mSelPaint = new Paint();
        mSelPaint.setAntiAlias(true);
        mSelPaint.setStyle(Paint.Style.STROKE);
        mSelPaint.setColor(SIMPLE_SEL_COLOR);
        mSelPaint.setStrokeJoin(Paint.Join.ROUND);
        mSelPaint.setStrokeWidth(SIMPLE_SEL_SIZE * 2);

        mPaintHelper = new SPaintHelper(getContext());

        mNpDrawableShadow = (NinePatchDrawable) ContextCompat.getDrawable(getContext(), R.drawable.img_color_bar_shadow);
        // The shadow size is read before setupHandle, because that method uses it as the minimum
        // padding when there is no handle.
        mShadowSize = (int) getResources().getDimension(R.dimen.slib_color_bar_shadow_size);

        // The palette must be loaded first, because setupHandle reads mBmpPalette to choose
        // mPaddingBR.
        setupPalette();
        setupHandle();

        mGestureDetector = new SGestureDetector();
        mGestureDetector.setDoubleClickEnabled(false);
        mGestureDetector.setHoldCheckDelay(0);
        mGestureDetector.setOnBasicGestureListener(new SGestureDetector.OnBasicGestureListener() {
            @Override
            public void onClicked(float x, float y) {
                // Taps on the handle itself are ignored. The palette test runs first because its
                // area begins where the columns' trailing padding starts, so both tests can be
                // true for one point.
                if (isNotOnTopOfHandle(x, y)) {
                    if (onTopOfPalette(x, y)) {
                        onPaletteClicked();
                    } else if (onTopOfColumns(x, y)) {
                        setHandlePos(x, y);
                    }
                }
            }

            @Override
            public void onDoubleClicked(float x, float y) {
            }

            @Override
            public void onPinched(float factor, float x1, float y1, float x2, float y2) {
            }

            @Override
            public void onSwipe(SGestureDetector.SwipeDirection xDirection, SGestureDetector.SwipeDirection yDirection) {
            }
        });

        mGestureDetector.setOnExtGestureListener(new SGestureDetector.OnExtGestureListener() {
            @Override
            public void onHoldStart(float x, float y) {
                // A hold opens the palette only when it starts off the handle; any other hold on
                // the columns, the handle included, starts a drag.
                if (isNotOnTopOfHandle(x, y) && onTopOfPalette(x, y)) {
                    onPaletteClicked();
                } else if (onTopOfColumns(x, y)) {
                    mHandleDragging = true;
                    setHandlePos(x, y);
                }
            }

            @Override
            public void onHoldEnd() {
                mHandleDragging = false;
            }

            @Override
            public boolean onHoldMove(float x, float y) {
                boolean viewTouching;
                // The assignment inside the condition makes the return value report whether this
                // view consumed the move, which is true only during a drag begun in onHoldStart.
                if (viewTouching = mHandleDragging) {
                    setHandlePos(x, y);
                }
                return viewTouching;
            }

            @Override
            public void onPinchStart() {

            }

            @Override
            public void onPinchEnd() {

            }
        });

        // A freshly built view usually has no size yet, so sizing is left to the layout listener;
        // this branch covers a view that already has length.
        if (mVertical && getHeight() > 0 || !mVertical && getWidth() > 0) {
            mLayoutPending = false;
            setupViews();
            calcSize();
        } else {
            mLayoutPending = true;
        }
        addOnLayoutChangeListener(this::onLayoutChange);
    }

    /**
     * Acts only once, the first time the axis length becomes positive; later size changes don't
     * run calcSize again.
     */
    void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (mLayoutPending) {
            if (mVertical && getHeight() > 0 || !mVertical && getWidth() > 0) {
                mLayoutPending = false;
                setupViews();
                calcSize();
                invalidate();
            }
        }
    }

    public SColorBar(Context context) {
        this(context, null);
    }

    public SColorBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SColorBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyleable(context, attrs, defStyleAttr, 0);
        init();
    }

    public SColorBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initStyleable(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Until the first sizing mColLength is still unset, so touches are declined and left to
        // other views.
        if (mLayoutPending) {
            return false;
        }
        // A disabled bar still consumes the event, so touches don't pass through to views behind
        // it.
        if (isEnabled()) {
            mGestureDetector.onTouchEvent(event);
            return true;
        } else {
            return true;
        }
    }

    @Override
    public void show() {
        helper.show();
    }

    @Override
    public void hide(SSidePanelInterface.HideDirection direction) {
        helper.hide(direction);
    }

    @Override
    public void setOnPanelEffectPlaying(SOnEffectPlaying onEffectPlaying) {
        helper.setOnPanelEffectPlaying(onEffectPlaying);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The drawing order sets the stacking, so the handle is painted over both the columns and
        // the palette.
        drawColumns(canvas);
        drawPalette(canvas);
        drawHandle(canvas);
    }

    private void drawColumns(Canvas canvas) {
        float x0;
        float y0;
        float x1;
        float y1;
        if (mVertical) {
            // The column block is centred across the axis and runs along it from mPaddingLT for
            // mColLength times mColumnNum pixels.
            x0 = (getWidth() - mColSize) / 2f;
            y0 = mPaddingLT;
            x1 = x0 + mColSize;
            y1 = y0 + mColLength * mColumnNum;
        } else {
            x0 = mPaddingLT;
            y0 = (getHeight() - mColSize) / 2f;
            x1 = x0 + mColLength * mColumnNum;
            y1 = y0 + mColSize;
        }
        if (mNpDrawableShadow != null) {
            // The nine-patch shadow extends mShadowSize past the block on every side, and adding
            // 0.5 before the int cast rounds positive coordinates to the nearest pixel.
            mNpDrawableShadow.setBounds((int) (x0 - mShadowSize + 0.5f), (int) (y0 - mShadowSize + 0.5f),
                    (int) (x1 + mShadowSize + 0.5f), (int) (y1 + mShadowSize + 0.5f));
            mNpDrawableShadow.draw(canvas);
        }
        for (int i = 0; i < mColumnNum; i++) {
            if (mVertical) {
                mRectF.set(x0, y0 + mColLength * i, x0 + mColSize, y0 + mColLength * (i + 1));
            } else {
                mRectF.set(x0 + mColLength * i, y0, x0 + mColLength * (i + 1), y0 + mColSize);
            }
            int color = mColumnColorArr[i];
            mPaint.setColor(color);
            canvas.drawRect(mRectF, mPaint);
        }
    }

    private void drawPalette(Canvas canvas) {
        if (mBmpPalette != null) {
            float x0 = 0, y0 = 0;
            if (mVertical) {
                x0 = (getWidth() - mBmpPalette.getWidth()) / 2f;
                // The palette sits after the columns plus mPaddingBR and is centred across the
                // axis.
                y0 = (float)mPaddingLT + mColLength * mColumnNum + mPaddingBR;
            } else {
                x0 = (float)mPaddingLT + mColLength * mColumnNum + mPaddingBR;
                y0 = (getHeight() - mBmpPalette.getHeight()) / 2f;
            }
            canvas.drawBitmap(mBmpPalette, x0, y0, null);
        }
    }

    private void drawHandle(Canvas canvas) {
        if (mBmpHandle != null) {
            float x0 = 0, y0 = 0;
            if (mVertical) {
                x0 = (getWidth() - mBmpHandle.getWidth()) / 2f;
                // The handle is centred on mHandleCenterPos, which follows the finger during a
                // drag instead of snapping to a column centre.
                y0 = mHandleCenterPos - mBmpHandle.getHeight() / 2f;
            } else {
                x0 = mHandleCenterPos - mBmpHandle.getWidth() / 2f;
                y0 = (getHeight() - mBmpHandle.getHeight()) / 2f;
            }
            canvas.drawBitmap(mBmpHandle, x0, y0, null);
        } else {
            // This outlines the selected swatch; in the vertical case the rectangle is widened by
            // offset on every side.
            float offset = SIMPLE_SEL_SIZE * 0.8f;

            float x0, y0;
            if (mVertical) {
                x0 = ((float) getWidth() - mColSize) / 2;
                y0 = mPaddingLT + mColumnIndex * mColLength;
                mRectF.set(x0 - offset, y0 - offset, x0 + mColSize + offset, y0 + mColLength + offset);
            } else {
                x0 = mPaddingLT + mColumnIndex * mColLength;
                y0 = ((float) getHeight() - mColSize) / 2;
                mRectF.set(x0, y0, x0 + mColLength, y0 + mColSize);
            }
            canvas.drawRect(mRectF, mSelPaint);
        }
    }

    private void initStyleable(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SColorBar, defStyle, defStyleRes);
        mHandleResId = a.getResourceId(R.styleable.SColorBar_srcHandle, R.drawable.img_color_bar);
        mHandleBgResId = a.getResourceId(R.styleable.SColorBar_srcHandleBg, R.drawable.img_color_bar_sw);
        mPaletteResId = a.getResourceId(R.styleable.SColorBar_srcPalette, R.drawable.img_add_color);
        mColSize = (int) a.getDimension(R.styleable.SColorBar_colSize, getResources().getDimension(R.dimen.slib_def_col_size));
        mHandleOn = a.getBoolean(R.styleable.SColorBar_handleOn, true);
        mPaletteButtonOn = a.getBoolean(R.styleable.SColorBar_paletteButtonOn, true);
        boolean initBgColor = a.getBoolean(R.styleable.SColorBar_initBgColorSet, false);
        a.recycle();

        a = context.obtainStyledAttributes(attrs, R.styleable.Orientation, defStyle, defStyleRes);
        mVertical = a.getBoolean(R.styleable.Orientation_vertical, true);
        a.recycle();

        // setColors runs before setColIndex so the index is clamped against the new count; neither
        // rebuilds the handle because mLayoutPending is still true.
        if (initBgColor) {
            setColors(DEF_BG_COLORS);
            setColIndex(DEF_BG_INIT_INDEX);
        } else {
            setColors(DEF_FG_COLORS);
            setColIndex(DEF_FG_INIT_INDEX);
        }
    }

    private void setupViews() {
    }

    /**
     * Splits the axis length, less the palette bitmap and both paddings, evenly among the columns,
     * then places the handle on the selected column.
     */
    private void calcSize() {
        if (mColumnNum > 0) {
            if (mVertical) {
                int totalLen = getHeight();
                if (mBmpPalette != null) {
                    totalLen -= mBmpPalette.getHeight();
                }
                // For example, a height of 300 with a palette 40 tall, paddings of 10 and 5 and 10
                // columns gives (300-40-10-5)/10 = 24, using integer division, before the
                // COLUMN_LEN_MAX cap.
                mColLength = (totalLen - mPaddingLT - mPaddingBR) / mColumnNum;
                if (mColLength > COLUMN_LEN_MAX) {
                    mColLength = COLUMN_LEN_MAX;
                }
            } else {
                int totalLen = getWidth();
                if (mBmpPalette != null) {
                    totalLen -= mBmpPalette.getWidth();
                }
                mColLength = (totalLen - mPaddingLT - mPaddingBR) / mColumnNum;
                if (mColLength > COLUMN_LEN_MAX) {
                    mColLength = COLUMN_LEN_MAX;
                }
            }
            if (mBmpHandle != null) {
                // The handle centre is the middle of the selected column: index 4, length 24 and
                // padding 10 give 4*24 + 12 + 10 = 118.
                mHandleCenterPos = mColumnIndex * mColLength + mColLength / 2 + mPaddingLT;
            } else {
                mHandleCenterPos = 0;
            }
        }
    }

    private void setHandlePos(float x, float y) {
        int pos;
        if (mVertical) {
            pos = (int) (y + 0.5f);
        } else {
            pos = (int) (x + 0.5f);
        }
        // The handle position is clamped to run from mPaddingLT to mPaddingLT +
        // mColLength*mColumnNum - 1, while the column index is worked out separately from the raw
        // coordinate.
        if (pos < mPaddingLT) {
            pos = mPaddingLT;
        }
        if (pos >= mPaddingLT + mColLength * mColumnNum) {
            pos = mPaddingLT + mColLength * mColumnNum - 1;
        }
        mHandleCenterPos = pos;
        int index = calcColIndex(x, y);
        // The bitmap is rebuilt and the listener called only when the column changes, so dragging
        // within one swatch just moves the handle.
        if (mColumnIndex != index) {
            mColumnIndex = index;
            int color = mColumnColorArr[mColumnIndex];
            // Redraw the handle bitmap in the newly selected color
            mCanvas.setBitmap(mBmpHandle);
            mCanvas.drawPaint(mClearPaint);
            mPaintHelper.replaceColor(mCanvas, mHandleResId, color, mHandleBgResId);
            if (mOnColorChangedListener != null) {
                mOnColorChangedListener.colorChanged(color);
            }
        }
        invalidate();
    }

    private boolean onTopOfPalette(float x, float y) {
        if (mBmpPalette != null) {
            if (mVertical) {
                // This counts as a hit from the end of the last column through PALETTE_SIZE_MAX
                // pixels past it, measured along the axis only.
                return y >= mPaddingLT + mColLength * mColumnNum
                        && y <= (mPaddingLT + mColLength * mColumnNum + PALETTE_SIZE_MAX);
            } else {
                return x >= mPaddingLT + mColLength * mColumnNum
                        && x <= (mPaddingLT + mColLength * mColumnNum + PALETTE_SIZE_MAX);
            }
        }
        return false;
    }

    private boolean onTopOfColumns(float x, float y) {
        if (mVertical) {
            // The range includes the trailing padding; points past the last column map to the last
            // index in calcColIndex.
            return y >= 0 && y < mPaddingLT + mColLength * mColumnNum + mPaddingBR;
        } else {
            return x >= 0 && x < mPaddingLT + mColLength * mColumnNum + mPaddingBR;
        }
    }

    private void onPaletteClicked() {
        // The window is given the parent view and a copy of the current colours; when it closes,
        // its result is applied through applyPaletteColors.
        SPaletteWindow paletteWindow = new SPaletteWindow((View)getParent(), getColors());
        paletteWindow.setOnWindowClosed(which -> applyPaletteColors(paletteWindow, which));
        paletteWindow.open();
    }

    public void applyPaletteColors(SPaletteWindow paletteWindow, int which) {
        // The returned set goes through setColors, which ignores sets shorter than COLUMN_MIN, and
        // is then passed to the set listener as it was received.
        int[] newColors = paletteWindow.getColorSet();
        setColors(newColors);
        if (mOnColorSetChangedListener != null) {
            mOnColorSetChangedListener.colorSetChanged(newColors);
        }
    }

    /**
     * With no handle bitmap every point counts as off the handle; otherwise the handle covers a
     * band of mHandleSize centred on mHandleCenterPos along the axis.
     */
    private boolean isNotOnTopOfHandle(float x, float y) {
        if (mBmpHandle != null) {
            if (mVertical) {
                if (y < mHandleCenterPos - mHandleSize / 2f || y > mHandleCenterPos + mHandleSize / 2f) {
                    return true;
                }
            } else {
                if (x < mHandleCenterPos - mHandleSize / 2f || x > mHandleCenterPos + mHandleSize / 2f) {
                    return true;
                }
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Converts an axis coordinate to a column: with y = 118, padding 10 and length 24, (118-10)/24
     * gives 4. Points before the padding give 0 and points past the end give mColumnNum - 1.
     */
    private int calcColIndex(float x, float y) {
        int index;
        if (mVertical) {
            if (y < mPaddingLT) {
                index = 0;
            } else {
                index = (int) (y - mPaddingLT) / mColLength;
            }
        } else {
            if (x < mPaddingLT) {
                index = 0;
            } else {
                index = (int) (x - mPaddingLT) / mColLength;
            }
        }
        if (index >= mColumnNum) {
            index = mColumnNum - 1;
        }
        return index;
    }

    private void setupHandle() {
        Bitmap bmp = null;
        if (mHandleOn && mHandleResId != 0) {
            int color;
            // The colour falls back to white when the index is outside the live columns, such as
            // when no colour set has been loaded.
            if (mColumnIndex < 0 || mColumnIndex >= mColumnNum) {
                color = 0xFFFFFFFF;
            } else {
                color = mColumnColorArr[mColumnIndex];
            }
            bmp = mPaintHelper.replaceColor(mHandleResId, color, mHandleBgResId);
        }
        mBmpHandle = bmp;
        if (mBmpHandle != null) {
            mHandleSize = mVertical ? mBmpHandle.getHeight() : mBmpHandle.getWidth();
            // A leading padding of half the handle keeps a handle centred on the first column
            // inside the view.
            mPaddingLT = mHandleSize / 2;
        } else {
            mHandleSize = 0;
            // Without a handle the padding is at least the shadow size, so the shadow drawn around
            // the columns keeps its full size.
            mPaddingLT = Math.max(mShadowSize, PADDING_DEFAULT);
        }
        // The trailing padding is a fixed gap before the palette, or otherwise mirrors the leading
        // padding.
        mPaddingBR = (mBmpPalette == null) ? mPaddingLT : PADDING_BR_WITH_PALETTE;
    }

    private void setupPalette() {
        Bitmap bmp = null;
        if (mPaletteButtonOn && mPaletteResId != 0) {
            Resources res = getResources();
            bmp = BitmapFactory.decodeResource(res, mPaletteResId);
        }
        mBmpPalette = bmp;
    }

    /**
     * Handle size drives the padding, so the column layout is recalculated after the bitmap is
     * rebuilt.
     */
    public void setSrcHandle(int resId, int bgResId) {
        mHandleResId = resId;
        mHandleBgResId = bgResId;
        setupHandle();
        calcSize();
        invalidate();
    }

    /**
     * The palette is reloaded before the handle because the trailing padding depends on whether a
     * palette bitmap exists.
     */
    public void setSrcPaletteButton(int resId) {
        mPaletteResId = resId;
        setupPalette();
        setupHandle();
        calcSize();
        invalidate();
    }

    /**
     * As a side effect this clamps the stored index into range; with no columns it returns white.
     */
    public int getColor() {
        if (mColumnNum > 0) {
            if ((mColumnIndex < 0)) {
                mColumnIndex = 0;
            } else if (mColumnIndex >= mColumnNum) {
                mColumnIndex = mColumnNum - 1;
            }
            return mColumnColorArr[mColumnIndex];
        }
        return 0xFFFFFFFF;
    }

    /**
     * Returns a new array holding only the live entries, so callers can change it without
     * affecting the bar.
     */
    public int[] getColors() {
        int len = mColumnNum;
        if (len > mColumnColorArr.length) {
            len = mColumnColorArr.length;
        } else if (len < 0){
            len = 0;
        }
        int[] colors = new int[len];
        for (int i = 0; i < len; i++) {
            colors[i] = mColumnColorArr[i];
        }
        return colors;
    }

    public int getIndex() {
        return mColumnIndex;
    }

    /**
     * The index is clamped into the column range, and the call is ignored when there are no
     * columns. Before the first layout only the index is stored.
     */
    public void setColIndex(int index) {
        if (mColumnNum > 0) {
            mColumnIndex = index;
            if (mColumnIndex >= mColumnNum) {
                mColumnIndex = mColumnNum - 1;
            } else if (mColumnIndex < 0) {
                mColumnIndex = 0;
            }
            if (!mLayoutPending) {
                setupHandle();
                calcSize();
                invalidate();
            }
        }
    }

    /**
     * Selects the first column holding exactly this colour and returns it; otherwise the selection
     * stays the same and the current colour is returned.
     */
    public int setColor(int color) {
        for (int i = 0; i < mColumnNum; i++) {
            if (mColumnColorArr[i] == color) {
                setColIndex(i);
                return color;
            }
        }
        return mColumnColorArr[mColumnIndex];
    }

    public void setColors(int[] colorArr) {
        int currentColor = 0;
        // currentColor stays 0 when the index is out of range, so any new colour other than 0
        // counts as a change.
        if (mColumnIndex >= 0 && mColumnIndex < mColumnNum) {
            currentColor = mColumnColorArr[mColumnIndex];
        }
        int oldColumnNum = mColumnNum;
        // A null array or one shorter than COLUMN_MIN is ignored entirely, leaving the colours,
        // count and selection as they were.
        if (colorArr != null && colorArr.length >= COLUMN_MIN) {
            int i;
            for (i = 0; i < colorArr.length && i < COLUMN_MAX; i++) {
                mColumnColorArr[i] = colorArr[i];
            }
            mColumnNum = i;
            if (mColumnIndex >= mColumnNum) {
                mColumnIndex = mColumnNum - 1;
            }
            if (mColumnIndex < 0) {
                mColumnIndex = 0;
            }
            int newColor = mColumnColorArr[mColumnIndex];
            // The listener fires only when the colour at the kept index differs; a new set with
            // the same colour at index 4 updates the swatches without a callback.
            if (currentColor != newColor) {
                if (!mLayoutPending) {
                    setupHandle();
                    if (mOnColorChangedListener != null) {
                        mOnColorChangedListener.colorChanged(newColor);
                    }
                }
            }
            // The layout is recalculated only when the column count changes, since mColLength
            // depends only on the count and sizes.
            if (oldColumnNum != mColumnNum && !mLayoutPending) {
                calcSize();
            }
            invalidate();
        }
    }

    public void setOnColorChangedListener(OnColorChangedListener l) {
        mOnColorChangedListener = l;
    }

    public void setOnColorSetChangedListener(OnColorSetChangedListener l) {
        mOnColorSetChangedListener = l;
    }
}
