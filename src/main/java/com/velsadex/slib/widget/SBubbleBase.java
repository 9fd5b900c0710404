/*
 * Base for a popup bubble that points at a spot (x, y) in its parent through an anchor view, built
 * from one of four base layouts chosen by type. Subclasses supply the body size, the item layout
 * inflated into the body, the type, optional edge paddings and the show and hide hooks.
 * Construction inflates the base layout; setupViews() then sizes and fills the body once the view
 * has a nonzero width. show() mirrors x for right-to-left screens, positions the bubble and anchor
 * for the type, and scales the bubble in. hide() scales and fades it out, and both share mShowing
 * and the single mAnimatorSet.
 */
package com.velsadex.slib.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velsadex.slib.R;
import com.velsadex.slib.utils.SScreen;

import java.util.ArrayList;

public abstract class SBubbleBase extends RelativeLayout {
    private static final String TAG = "SBubbleBase";
    private static final boolean DEBUG = false;

    /**
     * Scale that the show animation starts from and the hide animation ends at. It is also the
     * alpha the hide animation fades to before the view is made invisible.
     */
    private static final float SCALE_EDGE = 0.5f;

    /**
     * Returned by getType() to choose both the base layout in init() and the placement in show().
     * Any other value falls back to the drop-down layout and placement.
     */
    public static final int TYPE_DROP_DOWN = 0;
    public static final int TYPE_POP_UP = 1;
    public static final int TYPE_PUSH_LEFT = 2;
    public static final int TYPE_PUSH_RIGHT = 3;

    /**
     * Copied into the body container's layout params in setupViews(), so the values are pixel
     * sizes or LayoutParams constants such as MATCH_PARENT.
     */
    public static class BodyParams {
        public int width;
        public int height;
    }

    private boolean mIsRtl;

    private boolean mShowing;
    private AnimatorSet mAnimatorSet;

    /**
     * True while setupViews() is still waiting for a layout pass that gives the view a nonzero
     * width.
     */
    private boolean mLayoutPending;

    private void setupDownType(final @Nullable View parent, float x, float y) {
        log ("y " + y);
        log ("x " + x);
        // Drop-down: the bubble's top edge sits on y, below the point.
        setY(y);

        setupVerticalType(parent, x, y);
    }

    private void setupHorizontalType(final @Nullable View parent, float x, float y) {
        float vPadding = parentPaddingVertical();

        View anc = findViewById(R.id.slib_bub_iv_anc);
        float ah = anc.getHeight();
        log ("ah " + ah);
        float h = getHeight();
        log ("h " + h);
        // Centres the bubble on y, then clamps it to the top padding and afterwards to the bottom
        // limit, so a bubble taller than the free space ends up bottom-aligned. Example: y 900, h
        // 300, parent height 1000, padding 0 gives vy 750; the bottom at 1050 is 50 too far, so vy
        // becomes 700.
        float vy = y - h / 2;
        log ("y " + vy);
        if (vy < vPadding) vy = vPadding;

        if (parent != null) {
            float ph = parent.getHeight();
            log("ph " + ph);
            float phMax = ph - vPadding;
            float vhMax = vy + h;
            if (vhMax > phMax) {
                float diff = vhMax - phMax;
                log ("diff " + diff);
                vy -= diff;
            }
        }

        setY(vy);

        // The anchor is placed in bubble coordinates so it stays centred on y after clamping. In
        // the example, with ah 20, ay = 900 - 700 - 10 = 190, and scaling pivots on the left edge
        // at that height.
        float ay = y - vy - ah / 2;
        anc.setY(ay);
        setPivotX(0);
        setPivotY(ay);
    }

    private void setupLeftType(final @Nullable View parent, float x, float y) {
        log ("y " + y);
        log ("x " + x);
        // Push-left: the bubble's left edge sits on x.
        setX(x);

        setupHorizontalType(parent, x, y);
    }

    private void setupRightType(final @Nullable View parent, float x, float y) {
        log ("y " + y);
        log ("x " + x);
        // Push-right: the bubble's right edge sits on x, which depends on the measured width.
        setX(x - getWidth());

        setupHorizontalType(parent, x, y);
    }

    private void setupUpType(final @Nullable View parent, float x, float y) {
        log ("y " + y);
        log ("x " + x);
        // Pop-up: the bubble's bottom edge sits on y. The pivot is still set by
        // setupVerticalType() to the top edge at the anchor's x.
        setY(y - getHeight());

        setupVerticalType(parent, x, y);
    }

    private void setupVerticalType(final @Nullable View parent, float x, float y) {
        float hPadding = parentPaddingHorizontal();

        View anc = findViewById(R.id.slib_bub_iv_anc);
        float aw = anc.getWidth();
        log ("aw " + aw);
        float w = getWidth();
        log ("w " + w);
        float hx = x - w / 2;
        log ("x " + hx);
        // Left clamp first. Example: x 100, w 300, padding 0 gives hx -50, which is clamped to 0.
        if (hx < hPadding) hx = hPadding;

        // Without a parent only the left clamp applies. With parent width 1000, a right edge at
        // 300 fits; for x 900, hx 750 overshoots by 50 and becomes 700.
        if (parent != null) {
            float pw = parent.getWidth();
            log("pw " + pw);
            float pwMax = pw - hPadding;
            float hwMax = hx + w;
            if (hwMax > pwMax) {
                float diff = hwMax - pwMax;
                log ("diff " + diff);
                hx -= diff;
            }
        }

        setX(hx);

        // The anchor is kept over x in bubble coordinates. With aw 20, x 100 and hx 0, ax = 100 -
        // 0 - 10 = 90, and the scale animation pivots on that point at the top edge.
        float ax = x - hx - aw / 2;
        anc.setX(ax);
        setPivotX(ax);
        setPivotY(0);
    }

    public SBubbleBase(Context context) {
        this(context, null, 0);
    }

    public SBubbleBase(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SBubbleBase(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    public SBubbleBase(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    public String getString(int id) {
        return getContext().getString(id);
    }

    /**
     * Overridable gaps in pixels kept between the bubble and the parent's left and right edges
     * when placing drop-down and pop-up types. The default is none.
     */
    public float parentPaddingHorizontal() {
        return 0f;
    }

    /**
     * Same kind of gap for the top and bottom edges, used by the push types.
     */
    public float parentPaddingVertical() {
        return 0f;
    }

    /**
     * Called from init() during construction, so an override runs before the subclass's own field
     * initialisers and must not depend on them. show() reads it again and expects the same value.
     */
    public int getType() {
        return TYPE_DROP_DOWN;
    }

    public abstract BodyParams getBodyParams();

    public abstract int getItemLayout();

    public abstract void goingToShow();

    public abstract void goingToHide();

    private void init() {
        mIsRtl = SScreen.isRTL();

        int layoutId;
        switch (getType()) {
            case TYPE_PUSH_LEFT:
                layoutId = R.layout.slib_lay_bubble_left_view_base;
                break;
            case TYPE_PUSH_RIGHT:
                layoutId = R.layout.slib_lay_bubble_right_view_base;
                break;
            case TYPE_POP_UP:
                layoutId = R.layout.slib_lay_bubble_up_view_base;
                break;
            default:
                layoutId = R.layout.slib_lay_bubble_view_base;
                break;
        }
        // The base layout's children, including the anchor and the body, become children of this
        // view.
        inflate(getContext(), layoutId, this);
        // No layout pass has run in the constructor, so the width here is 0 and setup is left to
        // applyPendingLayout().
        if (getWidth() > 0) {
            mLayoutPending = false;
            setupViews();
        } else {
            mLayoutPending = true;
        }
        addOnLayoutChangeListener(this::applyPendingLayout);
    }

    void applyPendingLayout(@NonNull View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Runs on every layout change, but the flag is cleared first so setupViews() runs only
        // once.
        if (mLayoutPending && getWidth() > 0) {
            mLayoutPending = false;
            setupViews();
        }
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }

    private void popUp() {
        // Listeners are removed before cancel() so an interrupted fade-out's end callback cannot
        // hide the view that is being shown. Alpha is reset because that fade may have been cut
        // short partway.
        if (mAnimatorSet != null) {
            mAnimatorSet.removeAllListeners();
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
        setAlpha(1f);
        mAnimatorSet = new AnimatorSet();
        ArrayList<Animator> animators = new ArrayList<>();

        ObjectAnimator aniScaleX = new ObjectAnimator();
        aniScaleX.setTarget(this);
        aniScaleX.setPropertyName("scaleX");
        aniScaleX.setFloatValues(SCALE_EDGE, 1f);
        animators.add(aniScaleX);

        ObjectAnimator aniScaleY = new ObjectAnimator();
        aniScaleY.setTarget(this);
        aniScaleY.setPropertyName("scaleY");
        aniScaleY.setFloatValues(SCALE_EDGE, 1f);
        animators.add(aniScaleY);

        // An overshoot tension of 2 takes the scale briefly past 1 before it settles, over 200 ms.
        mAnimatorSet.setInterpolator(new OvershootInterpolator(2));
        mAnimatorSet.setDuration(200);

        mAnimatorSet.removeAllListeners();
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });

        mAnimatorSet.playTogether(animators);
        mAnimatorSet.start();
    }

    private void scaleFadeOut() {
        // Cancelled with its listeners still attached, so the interrupted set's onAnimationEnd
        // still runs. A popUp() set's listener does nothing.
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
        mAnimatorSet = new AnimatorSet();
        ArrayList<Animator> animators = new ArrayList<>();

        ObjectAnimator aniScaleX = new ObjectAnimator();
        aniScaleX.setTarget(this);
        aniScaleX.setPropertyName("scaleX");
        aniScaleX.setFloatValues(1f, SCALE_EDGE);
        animators.add(aniScaleX);

        ObjectAnimator aniScaleY = new ObjectAnimator();
        aniScaleY.setTarget(this);
        aniScaleY.setPropertyName("scaleY");
        aniScaleY.setFloatValues(1f, SCALE_EDGE);
        animators.add(aniScaleY);

        ObjectAnimator aniFade = new ObjectAnimator();
        aniFade.setTarget(this);
        aniFade.setPropertyName("alpha");
        aniFade.setFloatValues(1f, SCALE_EDGE);
        animators.add(aniFade);

        mAnimatorSet.setInterpolator(new AccelerateInterpolator());
        mAnimatorSet.setDuration(200);

        mAnimatorSet.removeAllListeners();
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setVisibility(INVISIBLE);
                // Alpha goes back to 1 after hiding so the next popUp() starts opaque.
                setAlpha(1f);
            }
        });

        mAnimatorSet.playTogether(animators);
        mAnimatorSet.start();
    }

    private void setupViews() {
        RelativeLayout body = findViewById(R.id.slib_bub_lay_body);
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) body.getLayoutParams();
        BodyParams bParams = getBodyParams();
        params.width = bParams.width;
        params.height = bParams.height;
        body.setLayoutParams(params);
        // The item layout is inflated only after the body has received its size.
        inflate(getContext(), getItemLayout(), body);

        mShowing = false;
        setVisibility(View.INVISIBLE);
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void show(@Nullable View parent, float x, float y) {
        mShowing = true;

        // Mirrors x for right-to-left screens: parent width 1000 and x 200 give 800. Without a
        // parent, x is used as is.
        if (mIsRtl && parent != null) {
            x = parent.getWidth() - x;
        }

        switch (getType()) {
            case TYPE_PUSH_LEFT:
                setupLeftType(parent, x, y);
                break;
            case TYPE_PUSH_RIGHT:
                setupRightType(parent, x, y);
                break;
            case TYPE_POP_UP:
                setupUpType(parent, x, y);
                break;
            default:
                setupDownType(parent, x, y);
                break;
        }

        // Consume clicks on the bubble itself
        setOnClickListener(view -> { });

        goingToShow();
        setVisibility(View.VISIBLE);
        popUp();
    }

    public void hide() {
        // Already hidden: a second hide() during the fade-out lands here. Cancelling fires the
        // fade's end callback, and the lines below also snap the view to invisible at full alpha.
        if (!mShowing) {
            if (mAnimatorSet != null) {
                mAnimatorSet.cancel();
                mAnimatorSet = null;
            }
            setVisibility(View.INVISIBLE);
            setAlpha(1f);
            return;
        }
        // The flag is cleared before the animation so isShowing() reports hidden during the fade,
        // and goingToHide() runs before scaling starts.
        mShowing = false;
        goingToHide();
        scaleFadeOut();
    }
}
