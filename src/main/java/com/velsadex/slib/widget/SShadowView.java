/*
 * Draws only a soft shadow around a transparent circle, rounded rect or rect, using a paint with a
 * shadow layer on a software layer. The shape, blur radius, shadow color and corner radius come
 * from styled attributes, and the sizes are run through SScreen.dpToPx. A layout listener builds
 * the drawing rect once the view first has a width, then rebuilds it on each size change.
 * setTarget registers a listener on another view so that this view's layout params copy the
 * target's width and height. The public static dispatch methods let outside listener objects reach
 * the private layout handlers.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.velsadex.slib.R;
import com.velsadex.slib.dialog.LayoutChangeListener;
import com.velsadex.slib.utils.SScreen;

/*
 * The basic view to display the shadow of a shape (circle, roundRect or rect).
 * <p>
 * The size of SShadowView follows the given target view.
 * </p><p>
 * This view only draws the shadow, its own fill color is transparent.
 * </p>
 */
public class SShadowView extends View {
    private static final String TAG = "SShadowView";
    private static final boolean DEBUG = false;
    private static void log(String s) {
    }

    /**
     * Used when the shapeRadius attribute is absent; it is in dp and is converted along with the
     * attribute value.
     */
    private static final float DEFAULT_SHAPE_RADIUS_IN_DP = 5;

    private String mShape;
    /**
     * Shadow blur radius in pixels. It is also the inset of the drawn rect on every side, so that
     * the blur stays inside the view bounds.
     */
    private float mShadowR;
    private int mShadowColor;
    private float mShapeRadius;

    private Paint mPaint;
    private RectF mRectF;

    /**
     * True until a rect has been built from a nonzero width. While it is true, target layouts are
     * ignored and onDraw draws nothing.
     */
    private boolean mLayoutPending;

    private View mTarget;
    private LayoutChangeListener mTargetListener;

    public SShadowView(Context context) {
        this(context, null, 0);
    }

    public SShadowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SShadowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyleable(context, attrs, defStyleAttr, 0);
        init();
    }

    public SShadowView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initStyleable(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        // A zero offset spreads the blur evenly on all sides. The fields read here are only set if
        // initStyleable ran first, which both constructors ensure. The fill color below is fully
        // transparent, so only the shadow shows.
        mPaint.setShadowLayer(mShadowR, 0, 0, mShadowColor);
        mPaint.setColor(0x00000000);

        // Shadow layers on shapes are drawn reliably only with software rendering on
        // hardware-accelerated windows, so the view opts out of the hardware layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        // Inside the constructor the view has not been laid out yet, so the width is normally 0
        // and setup waits for the first layout callback.
        if (getWidth() > 0) {
            mLayoutPending = false;
            setupViews();
        } else {
            mLayoutPending = true;
        }

        addOnLayoutChangeListener(new LayoutChangeDispatcher(14, this));
    }

    private void initStyleable(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SShadowView,
                defStyleAttr, defStyleRes);

        mShape = ta.getString(R.styleable.SShadowView_shape);

        mShadowR = ta.getFloat(R.styleable.SShadowView_shadowR, 0);
        mShadowR = SScreen.dpToPx(mShadowR);

        mShadowColor = ta.getColor(R.styleable.SShadowView_shadowColor, Color.BLACK);

        mShapeRadius = ta.getFloat(R.styleable.SShadowView_shapeRadius, DEFAULT_SHAPE_RADIUS_IN_DP);
        mShapeRadius = SScreen.dpToPx(mShapeRadius);

        ta.recycle();
    }

    private void onInitLayout(View v, int left, int top, int right, int bottom,
                              int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The first setup runs only once. After it, mLayoutPending stays false, and later size
        // changes rebuild the rect.
        if (mLayoutPending) {
            if (getWidth() > 0) {
                mLayoutPending = false;
                setupViews();
            }
        } else if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            // The rect depends on the current size, so it is rebuilt and a redraw is requested;
            // without invalidate the old rect would stay on screen.
            setupViews();
            invalidate();
        }
    }

    private void onTargetLayout(View target, View v, int left, int top, int right, int bottom,
                                int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Target layouts that arrive before this view's own first setup are dropped. The size is
        // copied only after this view has had a width.
        if (!mLayoutPending) {
            updateFromTarget(target);
        }
    }

    private void setupViews() {
        int w = getWidth();
        int h = getHeight();
        // For example, a width of 100, a height of 60 and mShadowR 8 give the rect (8, 8, 92, 52).
        // A view smaller than twice mShadowR gives an inverted rect.
        mRectF = new RectF(mShadowR, mShadowR, w - mShadowR, h - mShadowR);
    }

    private void updateFromTarget(View target) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // This needs existing layout params, so the view must already have been added to a parent.
        // setLayoutParams then requests a new layout, which comes back through onInitLayout.
        lp.width = target.getWidth();
        lp.height = target.getHeight();
        setLayoutParams(lp);
        setupViews();
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // There is nothing to draw before the first setup has built the rect.
        if (mRectF == null) {
            return;
        }

        // no shape attribute given: draw a rect
        switch (mShape == null ? "rect" : mShape) {
            case "circle":
                // The oval fills the rect, so a non-square view gives an ellipse rather than a
                // circle.
                canvas.drawOval(mRectF, mPaint);
                break;
            case "roundRect":
                // The corner radius is already in pixels from initStyleable.
                canvas.drawRoundRect(mRectF, mShapeRadius, mShapeRadius, mPaint);
                break;
            case "rect":
            default:
                canvas.drawRect(mRectF, mPaint);
                break;
        }
    }

    /*
     * Set the target view.
     * The size of this view follows the target whenever the target is laid out.
     */
    public void setTarget(View target) {
        if (target == null) {
            return;
        }

        // The listener on any previous target is removed before the new one is registered.
        if (mTarget != null && mTargetListener != null) {
            // Without this removal, the old target would keep resizing this view.
            mTarget.removeOnLayoutChangeListener(mTargetListener);
        }
        mTarget = target;
        mTargetListener = new LayoutChangeListener(this, target, 2);
        target.addOnLayoutChangeListener(mTargetListener);
    }

    public static void dispatchSetTargetLayout(SShadowView shadowView, View target, View v, int left, int top,
                                               int right, int bottom,
                                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        shadowView.onTargetLayout(target, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
    }

    public static void dispatchInitLayout(SShadowView shadowView, View v,  int left, int top, int right, int bottom,
                                          int oldLeft, int oldTop, int oldRight, int oldBottom) {
        shadowView.onInitLayout(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
    }
}
