/*
 * A text view that works as a button and gives press feedback: either it tints the text with a
 * response color, or it shrinks to 70% scale while held. When disabled it tints the text with a
 * disable color. The pressed tint and the disabled tint share one mechanism, setFilter and
 * removeFilter, which saves the original text color once and puts it back once. Side panel show
 * and hide are handed off to an SSidePanelInterface.Helper.
 */
package com.velsadex.slib.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.velsadex.slib.R;

public class STextButton extends AppCompatTextView implements SSidePanelInterface {
    public static final boolean DEBUG = false;

    private static final String TAG = "STextButton";

    public enum Effect {
        COLOR,
        SCALE,
    }

    private static final float SCALE_SIZE = 0.7f;

    /**
     * Holds the text color saved by setFilter. The -1 start value means nothing by itself, because
     * -1 is also opaque white; mFilterOn decides whether the value holds a saved color.
     */
    private int mTextColor = -1;
    // Whether mTextColor holds the color saved before a filter was applied
    private boolean mFilterOn;
    /**
     * Defaults to the text color at construction time, so without a disableColor attribute,
     * disabling shows no visible color change.
     */
    private int mDisableColor;
    private int mResponseColor;
    private Effect mEffect;

    public SSidePanelInterface.Helper helper;

    public STextButton(@NonNull Context context) {
        this(context, null);
    }

    public STextButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public STextButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        helper = new SSidePanelInterface.Helper(this);
        mEffect = Effect.COLOR;

        initStyleable(context, attrs, defStyleAttr);

        init();
    }

    private static void handleDispatch(View who) {
    }

    public static void dispatchClick(View who) {
        handleDispatch(who);
    }

    private void init() {
        setOnClickListener(new StaticClickDispatcher(6));
    }

    private void initStyleable(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SButtons, defStyleAttr, 0);
        // If the response color is not set in the layout, it falls back to light gray.
        mResponseColor = ta.getColor(R.styleable.SButtons_responseColor, Color.LTGRAY);
        mDisableColor = ta.getColor(R.styleable.SButtons_disableColor, getCurrentTextColor());
        ta.recycle();
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }

    /**
     * Only a filter that is on is removed, so calling this twice, or without a filter, leaves the
     * current color alone.
     */
    private void removeFilter() {
        if (!mFilterOn)
            return;
        setTextColor(mTextColor);
        mTextColor = -1;
        mFilterOn = false;
    }

    /**
     * The original color is saved only on the first filter. For example, if the view is disabled
     * while pressed, the disable tint replaces the response tint, but the color saved before the
     * press is still the one restored later.
     */
    private void setFilter(int filterColor) {
        if (!mFilterOn) {
            mTextColor = getCurrentTextColor();
            mFilterOn = true;
        }
        setTextColor(filterColor);
    }

    public int getDisableColor() {
        return mDisableColor;
    }

    public int getResponseColor() {
        return mResponseColor;
    }

    @Override
    public void hide(@NonNull SSidePanelInterface.HideDirection direction) {
        helper.hide(direction);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both the press and the release check isEnabled(), so the feedback applies only while the
        // button is enabled.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isEnabled()) {
                    if (mEffect == Effect.COLOR) {
                        setFilter(mResponseColor);
                    } else {
                        setScaleX(SCALE_SIZE);
                        setScaleY(SCALE_SIZE);
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (isEnabled()) {
                    if (mEffect == Effect.COLOR) {
                        removeFilter();
                    } else {
                        setScaleX(1.0f);
                        setScaleY(1.0f);
                    }
                }
                break;
        }

        // Calls the superclass in every case, so click handling and the click listener still work
        // after the feedback is applied.
        return super.onTouchEvent(event);
    }

    public void setDisableColor(int disableColor) {
        mDisableColor = disableColor;
    }

    public void setEffect(Effect effect) {
        mEffect = effect;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Disabling tints the text with the disable color, and enabling puts back the color saved
        // before the tint.
        if (!enabled) setFilter(mDisableColor);
        else removeFilter();
    }

    @Override
    public void setOnPanelEffectPlaying(SOnEffectPlaying onPanelEffectPlaying) {
        helper.setOnPanelEffectPlaying(onPanelEffectPlaying);
    }

    public void setResponseColor(int responseColor) {
        mResponseColor = responseColor;
    }

    @Override
    public void show() {
        helper.show();
    }
}
