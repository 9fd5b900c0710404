/*
 * Shows a bitmap under a mask-coloured layer that has a rectangular, rounded or circular hole,
 * lets the user pan and zoom the bitmap, and crops the part under the hole on request. mImageRect
 * holds the shown part in bitmap pixels, mViewRect holds where that part is drawn in view pixels,
 * and mClipRect holds the centred hole; mScale converts between them. Nothing is computed until
 * the view has a width, after which setupViews builds the rects and animates to the preset zoom.
 * Scale and rotate animations share one animator and block touch while they run.
 */
package com.velsadex.slib.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.velsadex.slib.R;
import com.velsadex.slib.android.SGestureDetector;
import com.velsadex.slib.graphics.SCanvas;
import com.velsadex.slib.utils.SScreen;
import androidx.core.content.ContextCompat;

/**
 * Used with com.velsadex.slib.android.SGestureDetector
 * <p>
 * Used with com.velsadex.slib.graphics.SCanvas
 */
public class SClipFrame extends View {
    public static final boolean DEBUG = false;
    @SuppressWarnings("unused")
    private static final String TAG = "SClipFrame";
    private static void log(String text) {
    }

    /**
     * Default clip height divided by width, kept until setup or setHeightWidthRatio replaces it.
     */
    private static final float DEF_HEIGHT_WIDTH_RATIO = 1.7777778f;
    /**
     * Zoom factor, relative to mInitScale, that setupViews animates to and that a double tap
     * toggles back to.
     */
    private static final float SCALE_PRESENT = 0.8f;
    /**
     * Upper pinch bound relative to mInitScale, and the other double-tap target; a pinch past it
     * is ignored rather than clamped.
     */
    private static final float SCALE_MAX = 3.0f;
    private static final float SCALE_MIN = 0.6f;
    /**
     * Minimum gap between the clip frame and each edge of the view, applied in initClipRect.
     */
    private static final float CLIP_MARGIN = SScreen.dpToPx(30.0f);

    private static final float STROKE_LINE_WIDTH = SScreen.dpToPx(1.0f);

    /**
     * Shape codes passed to setup; any value other than SHAPE_ROUND_RECT and SHAPE_CIRCLE is drawn
     * and cropped as a plain rectangle.
     */
    public static final int SHAPE_RECT = 0;
    public static final int SHAPE_ROUND_RECT = 1;
    public static final int SHAPE_CIRCLE = 2;

    private Bitmap mBmpBackground;
    private int mShape;
    /**
     * Clip height over width: initClipRect sizes the frame so that its height equals its width
     * times this value.
     */
    private float mHeightWidthRatio = DEF_HEIGHT_WIDTH_RATIO;
    /**
     * Corner radius for SHAPE_ROUND_RECT; for SHAPE_CIRCLE a positive value instead sets the side
     * length of the bitmap returned by getBitmap.
     */
    private float mRadius;

    /**
     * True until the view has a non-zero width; while it is set, drawing is skipped, touches are
     * refused and setup leaves setupViews to onLayoutChanged.
     */
    private boolean mLayoutPending;
    private final RectF mClipRect = new RectF();
    /**
     * Destination of mImageRect on screen, in view pixels; its size is mImageRect's size times
     * mScale, capped at the view size.
     */
    private final RectF mViewRect = new RectF();
    /**
     * Part of the bitmap currently drawn, in bitmap pixels; panning may push it past the bitmap
     * edges by up to the gap between mClipRect and mViewRect.
     */
    private final Rect mImageRect = new Rect();
    private OnClickListener mOnClickListener;

    private int mMaskColor;
    private Paint mMaskPaint;
    private final Paint mPaint = new Paint();
    private final Paint mStrokePaint = new Paint();

    private SGestureDetector mGestureDetector;
    /**
     * Cover scale from initScale; every zoom limit and preset is a multiple of it.
     */
    private float mInitScale = 1f;
    private float mStartScale = 1f;
    private float mScale = 1f;
    /**
     * Last touch position, used to turn ACTION_MOVE events into deltas.
     */
    private float mMoveX, mMoveY;
    /**
     * Set by initImageRect when the bitmap is larger than the part that fits in the view; it
     * switches moveImage from moving mViewRect to moving mImageRect.
     */
    private boolean mImageOutBounds = false;

    /**
     * Starting either animation cancels the running one, and that animation's cancel handler then
     * commits its own target.
     */
    private ValueAnimator mValueAnimator;   //for scale anim and rotate anim
    /**
     * Scale the current scale animation ends at; it is also committed if the animation is
     * cancelled.
     */
    private float mTargetScale = 1f;
    private boolean mAnimPlaying = false;

    /**
     * Angle the canvas is turned by in onDraw while mRotating is set; the bitmap itself is rotated
     * only when the animation stops.
     */
    private float mDegree;
    private float mTargetDegree;
    /**
     * Snapshot taken when a rotation starts; rotateDegree always rotates from it, so applying the
     * same angle twice gives the same result.
     */
    private Bitmap mRotateInitBitmap;
    private boolean mRotating = false;

    /**
     * Constructor used when creating the view from code.
     *
     * @param context The Context the view is running in.
     */
    public SClipFrame(Context context) {
        this(context, null);
    }

    /**
     * Constructor used when inflating the view from XML.
     *
     * @param context The Context the view is running in.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public SClipFrame(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor used when inflating the view from XML with a default style.
     *
     * @param context  The Context the view is running in.
     * @param attrs    The attributes of the XML tag that is inflating the view.
     * @param defStyle The default style to apply to this view.
     */
    public SClipFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    /**
     * Constructor used when inflating the view from XML with a default style
     * and a default style resource.
     *
     * @param context     The Context the view is running in.
     * @param attrs       The attributes of the XML tag that is inflating the view.
     * @param defStyle    The default style attribute to apply to this view.
     * @param defStyleRes The default style resource to apply to this view.
     */
    public SClipFrame(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

        init();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The rects are not computed before the first layout, so nothing is drawn.
        if (mLayoutPending) {
            return;
        }

        canvas.drawColor(Color.BLACK);

        // Turning the canvas about the view centre rotates both the bitmap and the frame during
        // the animation.
        if (mRotating) {
            canvas.rotate(mDegree, getWidth() / 2f, getHeight() / 2f);
        }
        drawBackgroundBitmap(canvas);
        drawClip(canvas);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here declines the gesture, so the later events of the same gesture are
        // not delivered to this view.
        if (mLayoutPending) {
            return false;
        } else if (!isEnabled()) {
            return true;
        } else if (mAnimPlaying || mRotating) {
            return true;
        }
        float x = event.getX();
        float y = event.getY();
        log("onTouchEvent " + x + ", " + y);

        // The gesture detector gets the first chance at taps and pinches; only events it does not
        // handle are used for dragging.
        boolean ret = mGestureDetector.onTouchEvent(event);
        log("mGestureDetector " + ret);

        if (!ret) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // Delta since the previous DOWN or MOVE position; for example, moving from x
                    // 100 to x 130 pans by 30 view pixels.
                    float moveX = x - mMoveX;
                    float moveY = y - mMoveY;
                    moveImage(moveX, moveY);
                    invalidate();
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    log("ACTION_UP");
                    return true;
                }
                default: {
                    return true;
                }
            }
            // Reached only after DOWN and MOVE, so the next MOVE measures from here; UP and other
            // actions return before this point.
            mMoveX = x;
            mMoveY = y;
        }

        return true;
    }

    /**
     * set the Bitmap which will be shown behind Frame
     */
    public void setup(Bitmap bitmap, int shape, float heightWidthRatio, float radius) {
        mBmpBackground = bitmap;
        mShape = shape;
        // A circle is forced to a square frame whatever ratio is passed.
        if (mShape == SHAPE_CIRCLE) {
            mHeightWidthRatio = 1.0f;
        } else {
            mHeightWidthRatio = heightWidthRatio;
        }
        mRadius = radius;

        // Before the first layout the values are only stored; onLayoutChanged runs setupViews once
        // the width is known.
        if (!mLayoutPending) {
            setupViews();
        }
    }

    /**
     * Recomputes only the clip rect from the current mViewRect; unlike setup, this does not force
     * a circle to a square frame.
     */
    public void setHeightWidthRatio(float ratio) {
        mHeightWidthRatio = ratio;
        initClipRect();
        invalidate();
    }

    /**
     * get cropped Bitmap, should be called after setup invoked
     */
    public Bitmap getBitmap() {
        if (mBmpBackground == null) {
            return null;
        }

        int x,y,w,h;

        log("========================");
        // When the rects or the scale are unusable, the whole bitmap is cropped instead.
        if (mImageRect.isEmpty() || mClipRect.isEmpty() || mScale <= 0) {
            log("empty!!!");
            x = 0;
            y = 0;
            w = mBmpBackground.getWidth();
            h = mBmpBackground.getHeight();
        } else {
            log("mClipRect " + mClipRect);
            log("mViewRect " + mViewRect);
            log("mImageRect " + mImageRect);

            // Offset of the hole inside the drawn image, converted to bitmap pixels and rounded;
            // with mScale 0.5, mViewRect.left 40 and mClipRect.left 90 it is 100, which is then
            // added to mImageRect.left.
            int left = (int) ((mClipRect.left - mViewRect.left) / mScale + 0.5f);
            log("left " + left);
            x = mImageRect.left + left;
            if (x < 0) {
                x = 0;
            }
            // Width of the hole in bitmap pixels; a 900-pixel hole at mScale 0.5 gives 1800.
            w = (int) (mClipRect.width() / mScale + 0.5f);

            int top = (int) ((mClipRect.top - mViewRect.top) / mScale + 0.5f);
            log("top " + top);
            y = mImageRect.top + top;
            if (y < 0) {
                y = 0;
            }
            h = (int) (mClipRect.height() / mScale + 0.5f);
        }
        log("x " + x);
        log("y " + y);
        log("w " + w);
        log("h " + h);
        log("========================");

        Bitmap bitmap;

        // Rounded and circular crops draw the shape opaque into a new transparent bitmap, then
        // draw the source region with SRC_IN, so only pixels inside the shape keep their colour.
        if (mShape == SHAPE_CIRCLE || mShape == SHAPE_ROUND_RECT) {
            Rect rectSrc = new Rect(x, y, x + w, y + h);

            int width = w;
            int height = h;
            // With a positive mRadius, a circle's output is an mRadius-by-mRadius square, and the
            // source region is scaled into it.
            if (mShape == SHAPE_CIRCLE) {
                if (mRadius > 0) {
                    width = (int) (mRadius + 0.5f);
                    height = (int) (mRadius + 0.5f);
                }
            }

            bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);//创建一个画布与要剪裁的图一样大小
            RectF rectF = new RectF(0, 0, width, height);

            Paint paint = new Paint();
            paint.setStyle(Style.FILL);
            paint.setAntiAlias(true);// 设置画笔的锯齿效果
            paint.setDither(true);
            paint.setColor(0xFF000000);

            Canvas canvas = new Canvas(bitmap);
            // Clears to fully transparent so that pixels outside the shape stay transparent after
            // SRC_IN.
            canvas.drawARGB(0, 0, 0, 0);
            if (mShape == SHAPE_CIRCLE) {
                canvas.drawOval(rectF, paint);
            } else {
                canvas.drawRoundRect(rectF, mRadius, mRadius, paint);
            }

            paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));

            log("rectSrc " + rectSrc);
            canvas.drawBitmap(mBmpBackground, rectSrc, rectF, paint);
        } else {
            // Bitmap.createBitmap requires x+w and y+h to lie within the source bitmap.
            bitmap = Bitmap.createBitmap(mBmpBackground, x, y, w, h);
        }
        return bitmap;
    }

    public void rotate(float angle) {
        if (mBmpBackground == null) {
            return;
        }
        // Recentres the image at the current scale, discarding any pan, before the animation
        // starts.
        initViewRect();
        initImageRect();
        rotateEffect(angle);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        mOnClickListener = l;
        // The no-op lambda keeps the view clickable; the stored listener is called from the
        // gesture detector's onClicked instead, so it fires once per tap.
        super.setOnClickListener(mOnClickListener == null ? null : v -> {
        });
    }

    private void init() {
        // DST_OUT with an opaque paint clears the mask wherever the clip shape is drawn, which
        // leaves the hole.
        mMaskPaint = new Paint(Paint.DITHER_FLAG);
        mMaskPaint.setColor(Color.WHITE);
        mMaskPaint.setStyle(Style.FILL);
        mMaskPaint.setXfermode(new PorterDuffXfermode(Mode.DST_OUT));
        mMaskColor = ContextCompat.getColor(getContext(), R.color.colorClipFrameMask);

        mStrokePaint.setStyle(Style.STROKE);
        mStrokePaint.setStrokeWidth(STROKE_LINE_WIDTH);
        int colorStroke = ContextCompat.getColor(getContext(), R.color.colorClipFrameStroke);
        mStrokePaint.setColor(colorStroke);


        // getWidth is normally 0 during construction, so setupViews usually waits for
        // onLayoutChanged.
        if (getWidth() > 0) {
            mLayoutPending = false;
            setupViews();
        } else {
            mLayoutPending = true;
        }

        mGestureDetector = new SGestureDetector();
        mGestureDetector.setOnBasicGestureListener(new SGestureDetector.OnBasicGestureListener() {
            @Override
            public void onClicked(float x, float y) {
                log("onClicked " + x + ", " + y);
                performClick();
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(SClipFrame.this);
                }
            }

            @Override
            public void onSwipe(final SGestureDetector.SwipeDirection xDirection, final SGestureDetector.SwipeDirection yDirection) {
                log("onSwipe");
            }

            @Override
            public void onDoubleClicked(float x, float y) {
                log("onDoubleClicked " + x + ", " + y);
                // From any scale other than exactly the preset, this animates to the preset; from
                // the preset it animates to the maximum. The exact comparison works because
                // animations end by assigning mTargetScale.
                float scale = (mScale != (mInitScale * SCALE_PRESENT)) ? mInitScale * SCALE_PRESENT : mInitScale * SCALE_MAX;
                scaleEffect(scale);
            }

            @Override
            public void onPinched(float factor, float x1, float y1, float x2, float y2) {
                log("onPinched " + factor);
                // A factor of exactly 1 is taken as the start of a pinch, so later factors
                // multiply the scale held at that moment.
                if (factor == 1) {
                    mStartScale = mScale;
                }
                float scale = mStartScale * factor;
                // Out-of-range scales are dropped, leaving the last accepted scale; with
                // mInitScale 0.5, only scales from 0.3 to 1.5 apply.
                if (scale < mInitScale * SCALE_MIN || scale > mInitScale * SCALE_MAX) {
                    return;
                }
                mScale = scale;
                // The image rect comes first, because initViewRect sizes from it and initClipRect
                // sizes from the view rect.
                initImageRect();
                initViewRect();
                initClipRect();
                invalidate();
            }
        });

        addOnLayoutChangeListener(this::onLayoutChanged);
    }

    private void setupViews() {

        initScale();
        initImageRect();
        initViewRect();
        initClipRect();

        // Animates from the cover scale set by initScale down to SCALE_PRESENT times it.
        scaleEffect(mInitScale * SCALE_PRESENT);
    }

    void onLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Runs only on the first layout that has a width; later size changes do not recompute the
        // rects.
        if (mLayoutPending && (getWidth() > 0)) {
            mLayoutPending = false;
            setupViews();
            invalidate();
        }
    }

    private void drawBackgroundBitmap(Canvas canvas) {
        if (mBmpBackground == null) {
            return;
        }

        if (mImageRect.isEmpty()) {
            return;
        }
        // Source and destination differ in size by mScale, and drawBitmap scales between them.
        Rect rectSrc = new Rect(mImageRect);

        canvas.drawBitmap(mBmpBackground, rectSrc, mViewRect, mPaint);
    }

    private void initImageRect() {
        if (mBmpBackground == null) {
            return;
        }
        mImageOutBounds = false;

        // View size in bitmap pixels at the current scale; a 1080 by 1920 view gives 1080 by 1920
        // at mScale 1, and 2160 by 3840 at 0.5.
        int viewW = (int) (getWidth() / mScale + 0.5f);
        int viewH = (int) (getHeight() / mScale + 0.5f);

        int width = mBmpBackground.getWidth();
        int height = mBmpBackground.getHeight();

        float viewRatio = viewH * 1f / viewW;
        // A bitmap wider than the view is cut to the view's width, with a height that matches the
        // view's aspect but is no taller than the bitmap.
        if (width > viewW) {
            height = (int) (viewW * viewRatio + 0.5f);
            if (height > mBmpBackground.getHeight()) {
                height = mBmpBackground.getHeight();
            }
            width = viewW;

        }
        // A bitmap still taller than the view is cut to the view's height, with a matching width
        // when the bitmap is wide enough.
        if (height > viewH) {
            int fitWidth = (int) (viewH / viewRatio + 0.5f);
            if (fitWidth <= mBmpBackground.getWidth()) {
                width = fitWidth;
            }
            height = viewH;
        }

        // The shown part is centred in the bitmap; a 2000 by 3000 bitmap with a 1080 by 1920 part
        // gives offsets 460 and 540 and sets mImageOutBounds.
        int offsetX = 0;
        int offsetY = 0;
        if (mBmpBackground.getWidth() > width) {
            mImageOutBounds = true;
            offsetX = (mBmpBackground.getWidth() - width) / 2;
        }
        if (mBmpBackground.getHeight() > height) {
            mImageOutBounds = true;
            offsetY = (mBmpBackground.getHeight() - height) / 2;
        }
        mImageRect.set(offsetX, offsetY, offsetX + width, offsetY + height);
    }

    private void initViewRect() {
        int viewW = getWidth();
        int viewH = getHeight();

        float width = mImageRect.width() * mScale;
        float height = mImageRect.height() * mScale;

        if (width > viewW) {
            width = viewW;
        }
        if (height > viewH) {
            height = viewH;
        }
        float offsetX = (viewW - width) / 2f;
        float offsetY = (viewH - height) / 2f;
        mViewRect.set(offsetX, offsetY, offsetX + width, offsetY + height);
    }

    private void initClipRect() {
        float width = mViewRect.width();
        float height = mViewRect.height();

        // Before mViewRect has a size, the previous mClipRect is left as it is.
        if (width <= 0 || height <= 0) {
            return;
        }
        
        // The frame starts at the drawn image's size, stays CLIP_MARGIN inside each view edge, and
        // is then shrunk in one direction to match mHeightWidthRatio.
        float maxW = getWidth() - CLIP_MARGIN * 2;
        float maxH = getHeight() - CLIP_MARGIN * 2;
        if (width > maxW) {
            width = maxW;
        }
        if (height > maxH) {
            height = maxH;
        }
        // For 900 by 1740 with ratio 1.7777778: 900 times the ratio is 1600, and 1740 is not below
        // that, so the height becomes 1600 and the frame is 900 by 1600.
        if (height < width * mHeightWidthRatio) {
            width = height / mHeightWidthRatio;
        } else {
            height = width * mHeightWidthRatio;
        }
        float offsetX = (getWidth() - width) / 2;
        float offsetY = (getHeight() - height) / 2;
        mClipRect.set(offsetX, offsetY, offsetX + width, offsetY + height);
    }

    private void drawClip(Canvas canvas) {
        if (mClipRect.isEmpty()) {
            return;
        }

        // The mask is drawn into a saved layer so that DST_OUT clears only mask pixels, not the
        // bitmap beneath; restoreToCount with the returned id puts the holed mask over the image.
        int layerId = SCanvas.saveLayer(canvas, 0, 0, getWidth(), getHeight(), null);
        canvas.drawColor(mMaskColor);
        switch (mShape) {
            case SHAPE_CIRCLE: {
                canvas.drawOval(mClipRect, mMaskPaint);
                break;
            }
            case SHAPE_ROUND_RECT: {
                canvas.drawRoundRect(mClipRect, mRadius, mRadius, mMaskPaint);
                break;
            }
            default: {
                canvas.drawRect(mClipRect, mMaskPaint);
                break;
            }
        }
        canvas.restoreToCount(layerId);

        // The outline is drawn after the layer is restored, so the hole does not erase it.
        switch (mShape) {
            case SHAPE_CIRCLE: {
                canvas.drawOval(mClipRect, mStrokePaint);
                break;
            }
            case SHAPE_ROUND_RECT: {
                canvas.drawRoundRect(mClipRect, mRadius, mRadius, mStrokePaint);
                break;
            }
            default: {
                canvas.drawRect(mClipRect, mStrokePaint);
                break;
            }
        }
    }

    private void moveImage(float moveX, float moveY) {
        // When the bitmap is larger than its shown part, panning moves the source window in bitmap
        // pixels; otherwise the whole bitmap is shown and the drawn rect itself moves.
        if (mImageOutBounds && (mScale > 0)) {
            int width = mBmpBackground.getWidth();
            int height = mBmpBackground.getHeight();

            // The opposite sign makes the picture follow the finger: dragging right by 30 view
            // pixels at mScale 0.5 shifts the window 60 bitmap pixels left.
            mImageRect.offset(-Math.round(moveX / mScale), -Math.round(moveY / mScale));
            initViewRect();
            // Keeps the bitmap's left edge from entering the hole: at mScale 1, with
            // mViewRect.left 0 and mClipRect.left 90, the window may start as far left as -90.
            int left = (int) ((mViewRect.left - mClipRect.left) / mScale + 0.5f);
            if (mImageRect.left < left) {
                mImageRect.offset(left - mImageRect.left, 0);
            }
            int top = (int) ((mViewRect.top - mClipRect.top) / mScale + 0.5f);
            log("top " + top);
            if (mImageRect.top < top) {
                mImageRect.offset(0, top - mImageRect.top);
            }
            log("mImageRect " + mImageRect);
            // On the right and bottom, the window may pass the bitmap's width or height by the
            // matching gap between hole and drawn rect.
            int right = (int) ((mViewRect.right - mClipRect.right) / mScale + width + 0.5f);
            if (mImageRect.right > right) {
                mImageRect.offset(right - mImageRect.right, 0);
            }
            int bottom = (int) ((mViewRect.bottom - mClipRect.bottom) / mScale + height + 0.5f);
            if (mImageRect.bottom > bottom) {
                mImageRect.offset(0, bottom - mImageRect.bottom);
            }
        } else {
            // Moves the drawn rect, then pushes it back so it covers the hole on every side; if it
            // is smaller than the hole, the right and bottom corrections run last and decide its
            // position.
            mViewRect.offset(moveX, moveY);
            if (mViewRect.left > mClipRect.left) {
                mViewRect.offset(mClipRect.left - mViewRect.left, 0);
            }
            if (mViewRect.right < mClipRect.right) {
                mViewRect.offset(mClipRect.right - mViewRect.right, 0);
            }
            if (mViewRect.top > mClipRect.top) {
                mViewRect.offset(0, mClipRect.top - mViewRect.top);
            }
            if (mViewRect.bottom < mClipRect.bottom) {
                mViewRect.offset(0, mClipRect.bottom - mViewRect.bottom);
            }
        }
    }

    /**
     * Takes the larger of the two fit ratios, so the bitmap fills the view with one side
     * overflowing; a 2000 by 3000 bitmap in a 1080 by 1920 view gives 0.54 and 0.64, so 0.64.
     * Without a bitmap or a size, the scale is 1.
     */
    private void initScale() {
        float defaultScale;

        float viewWidth = getWidth();
        float viewHeight = getHeight();

        if (mBmpBackground == null || viewWidth <= 0 || viewHeight <= 0) {
            defaultScale = 1f;
        } else {
            float wScale = viewWidth / mBmpBackground.getWidth();
            float hScale = viewHeight / mBmpBackground.getHeight();
            defaultScale = Math.max(wScale, hScale);
        }
        mInitScale = defaultScale;
        mScale = mInitScale;
    }

    /**
     * Each frame rebuilds the image and view rects at the new scale; the clip rect stays as it is
     * until the animation stops.
     */
    ValueAnimator.AnimatorUpdateListener mScaleUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            mScale = (float) animation.getAnimatedValue();
            initImageRect();
            initViewRect();
            invalidate();
        }
    };

    private Animator.AnimatorListener mScaleAnimListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            mAnimPlaying = true;
            setEnabled(false);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            mAnimPlaying = false;
            setEnabled(true);
            // Assigning the exact target lets onDoubleClicked compare scales with ==.
            mScale = mTargetScale;
            initImageRect();
            initViewRect();
            initClipRect();
            invalidate();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // ValueAnimator.cancel on a running animator also calls onAnimationEnd afterwards, so
            // this work repeats with the same result.
            mAnimPlaying = false;
            setEnabled(true);
            mScale = mTargetScale;
            initImageRect();
            initViewRect();
            initClipRect();
            invalidate();
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };
    /**
     * Cancelling first commits the old animation's target; the new animation then runs from the
     * current mScale over 500 ms with deceleration.
     */
    private void scaleEffect(float scale) {
        if (mValueAnimator != null) {
            mValueAnimator.cancel();
            mValueAnimator = null;
        }

        mTargetScale = scale;
        mValueAnimator = new ValueAnimator();
        mValueAnimator.setFloatValues(mScale, mTargetScale);
        DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator(1.5f);
        mValueAnimator.setInterpolator(decelerateInterpolator);
        mValueAnimator.setDuration(500);
        mValueAnimator.addUpdateListener(mScaleUpdateListener);
        mValueAnimator.addListener(mScaleAnimListener);
        mValueAnimator.start();
    }

    ValueAnimator.AnimatorUpdateListener mRotateUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            mDegree = (float) animation.getAnimatedValue();
            invalidate();
        }
    };

    private Animator.AnimatorListener mRotateAnimListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            mRotating = true;
            setEnabled(false);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            setEnabled(true);
            mRotating = false;
            // Replaces the bitmap with one rotated by the whole target angle, then rebuilds the
            // rects for its new size; the current scale is kept.
            rotateDegree(mTargetDegree);
            initImageRect();
            initViewRect();
            initClipRect();
            invalidate();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            setEnabled(true);
            mRotating = false;
            rotateDegree(mTargetDegree);
            initImageRect();
            initViewRect();
            initClipRect();
            invalidate();
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };
    /**
     * Cancelling a previous rotation first applies its angle to mBmpBackground, so the snapshot
     * taken next already includes it; the animation then runs from 0 to the given angle.
     */
    private void rotateEffect(float degree) {
        if (mValueAnimator != null) {
            mValueAnimator.cancel();
            mValueAnimator = null;
        }

        mRotateInitBitmap = mBmpBackground.copy(Config.ARGB_8888, true);
        mTargetDegree = degree;
        mValueAnimator = new ValueAnimator();
        mValueAnimator.setFloatValues(0, mTargetDegree);
        DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator(1.5f);
        mValueAnimator.setInterpolator(decelerateInterpolator);
        mValueAnimator.setDuration(500);
        mValueAnimator.addUpdateListener(mRotateUpdateListener);
        mValueAnimator.addListener(mRotateAnimListener);
        mValueAnimator.start();
    }
    /**
     * Bitmap.createBitmap with a rotation matrix returns a bitmap sized to the rotated bounds, so
     * a 90-degree turn swaps width and height.
     */
    private void rotateDegree(float degree) {
        Matrix matrix = new Matrix();
        matrix.setRotate(degree);
        mBmpBackground = Bitmap.createBitmap(mRotateInitBitmap, 0, 0, mRotateInitBitmap.getWidth(), mRotateInitBitmap.getHeight(), matrix, false);
    }
}
