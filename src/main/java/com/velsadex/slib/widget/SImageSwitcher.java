/*
 * Shows one of two image resources and flips between them on each click, mirroring the drawing for
 * right-to-left layouts. The constructor chain reads both resource ids, starts on side A and
 * attaches onSwitcherClick as the view's real click listener. onSwitcherClick flips the side, then
 * notifies the side-changed listener and then any listener passed to setOnClickListener. Show and
 * hide calls go to a side-panel helper.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import com.velsadex.slib.R;
import com.velsadex.slib.utils.SScreen;

public class SImageSwitcher extends SImageButton {
    private static final boolean DEBUG = false;
    private static final String TAG = "SImageSwitcher";

    private int mSideAResId;
    private int mSideBResId;
    private OnSideChangedListener mOnSideChangedListener;
    /**
     * Holds the caller's listener so it runs after the side has flipped. The base constructor's
     * own setOnClickListener call is routed here through the override, so this field already holds
     * that no-op listener.
     */
    private View.OnClickListener mOnClickListener;
    private boolean mOnSideA;
    private boolean mIsRtl;

    private static void log(String txt) {
        if (DEBUG) Log.d(TAG, "* " + TAG + ": " + txt);
    }

    public interface OnSideChangedListener {
        void sideChanged(boolean isSideA);
    }

    public SImageSwitcher(Context context) {
        this(context, null, 0);
    }

    public SImageSwitcher(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SImageSwitcher(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initStyleable(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Toggles the flag and the image together, then reports the new side (true for A) before
     * calling the caller's click listener.
     */
    public void onSwitcherClick(View view) {
        if (mOnSideA) {
            mOnSideA = false;
            setImageResource(mSideBResId);
        } else {
            mOnSideA = true;
            setImageResource(mSideAResId);
        }

        if (mOnSideChangedListener != null) {
            mOnSideChangedListener.sideChanged(mOnSideA);
        }

        if (mOnClickListener != null) {
            mOnClickListener.onClick(view);
        }
    }

    /**
     * Runs after initStyleable because the side A id must be loaded before it is shown.
     */
    private void init() {
        mIsRtl = SScreen.isRTL();
        mOnSideA = true;
        setImageResource(mSideAResId);

        // Calls super to bypass this class's override, which would only store the lambda instead
        // of attaching it to the view.
        super.setOnClickListener(view -> onSwitcherClick(view));
    }

    private void initStyleable(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SImageOptions, defStyleAttr, 0);
        mSideAResId = a.getResourceId(R.styleable.SImageOptions_srcSideA, 0);
        mSideBResId = a.getResourceId(R.styleable.SImageOptions_srcSideB, 0);
        a.recycle();
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public boolean isOnSideA() {
        return mOnSideA;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mIsRtl) {
            // Mirrors around the view's centre. For example, in a 100px-wide view x=10 is drawn at
            // x=90.
            canvas.scale(-1.0f, 1.0f, getWidth() / 2.0f, getHeight() / 2.0f);
        }
        super.onDraw(canvas);
    }

    public int getSrcSideA() {
        return mSideAResId;
    }

    public int getSrcSideB() {
        return mSideBResId;
    }

    public void setOnSideChangedListener(OnSideChangedListener l) {
        mOnSideChangedListener = l;
    }

    /**
     * Only stores the id. The shown image changes at the next flip or at a setToSideA or
     * setToSideB call.
     */
    public void setSrcSideA(int directionResId) {
        mSideAResId = directionResId;
    }

    public void setSrcSideB(int directionResId) {
        mSideBResId = directionResId;
    }

    /**
     * Sets the side directly without calling either listener.
     */
    public void setToSideA() {
        mOnSideA = true;
        setImageResource(mSideAResId);
    }

    public void setToSideB() {
        mOnSideA = false;
        setImageResource(mSideBResId);
    }

    ////////////////
    /// Interface SSidePanelInterface
    ////////////////
    public SSidePanelInterface.Helper helper = new SSidePanelInterface.Helper(this);

    /**
     * Function which used to show view effect with animation.
     * Functions refer SSidePanelInterface.
     */
    @Override
    public void show() {
        helper.show();
    }

    /**
     * Function which used to hide view effect with animation.
     * Functions refer SSidePanelInterface.
     */
    @Override
    public void hide(SSidePanelInterface.HideDirection directions) {
        helper.hide(directions);
    }

    /**
     * Set the listener for the panel effect playing.
     * Functions refer SSidePanelInterface.
     */
    @Override
    public void setOnPanelEffectPlaying(SOnEffectPlaying onEffectPlaying) {
        helper.setOnPanelEffectPlaying(onEffectPlaying);
    }
}
