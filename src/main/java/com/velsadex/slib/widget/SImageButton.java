package com.velsadex.slib.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.velsadex.slib.R;
import com.velsadex.slib.android.SBuild;

/**
 * SImageButton extends androidx.appcompat.widget.AppCompatImageView to respond like a button.
 * While pressed it shows a color filter or a size change effect, after release it changes back.
 */
public class SImageButton extends AppCompatImageView implements SSidePanelInterface {
    ////////////////
    /// Constants
    ////////////////
    private static final boolean DEBUG = false;
    private static final String TAG = "SImageButton";

    /**
     * Default press scale: the button shrinks to 70% of its size on both axes.
     */
    private static final float SCALE_SIZE = 0.7f;

    ////////////////
    /// Enumerations/Interfaces
    ////////////////
    public enum Effect {
        COLOR,
        SCALE,
    }

    ////////////////
    /// Members, private
    ////////////////
    private float mResponseScale;

    private int mResponseColor;
    private int mDisableColor;
    private Effect mEffect;

    ////////////////
    /// Functions, private
    ////////////////
    private static void log(String txt) {
        if (DEBUG) Log.d(TAG, "* " + TAG + ": " + txt);
    }

    /**
     * Initialize function.
     */
    private void init() {
        mResponseScale = SCALE_SIZE;
        mEffect = Effect.COLOR;
        // A no-op click listener, which also makes the view clickable.
        setOnClickListener(view -> { });
    }

    /**
     * Initialize styleable info from R.styleable.SButtons.
     * @param context The given context.
     * @param attrs This set of attributes.
     * @param defStyleAttr The given default style.
     */
    private void initStyleable(Context context, AttributeSet attrs, int defStyleAttr) {
        // Defaults apply when an attribute is absent: light gray while pressed, white when
        // disabled.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SButtons, defStyleAttr, 0);
        mResponseColor = a.getColor(R.styleable.SButtons_responseColor, Color.LTGRAY);
        mDisableColor = a.getColor(R.styleable.SButtons_disableColor, Color.WHITE);
        a.recycle();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    if (mEffect == Effect.COLOR) {
                        setFilter(mResponseColor);
                    } else {
                        setScaleX(mResponseScale);
                        setScaleY(mResponseScale);
                    }
                    break;
                }

                // ACTION_CANCEL is handled like ACTION_UP, so a gesture taken over by a parent
                // does not leave the button tinted or shrunk.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    if (mEffect == Effect.COLOR) {
                        removeFilter();
                    } else {
                        setScaleX(1.0f);
                        setScaleY(1.0f);
                    }
                    break;
                }
            }
        }
        // The event always goes on to the superclass, even when disabled, so click and long-click
        // detection still run. The return value is the superclass's.
        return super.onTouchEvent(event);
    }

    /**
     * Override function of android.view.View.setOnLongClickListener().
     * Override the OnLongClick response, to have the response handled by this class, not by user's
     * function directly.
     * Before the user's function is called, the color filter of the button is removed.
     * @param listener Given OnLongClickListener listener.
     */
    @Override
    public void setOnLongClickListener(@Nullable View.OnLongClickListener listener) {
        // Even a null listener installs this wrapper, so the view becomes long-clickable either
        // way. The wrapper clears the press tint before the user's listener runs.
        super.setOnLongClickListener(view -> {
            removeFilter();
            // With no listener, the long press is reported as not consumed.
            return (listener != null) && listener.onLongClick(view);
        });
    }

    private void _setColorFilter(Drawable d, int color) {
        d.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Remove the color filter from the drawable, or from the background if there is no drawable.
     */
    private void removeFilter() {
        Drawable d = getDrawable();
        // Falls back to the background, so a button with only a background still shows the tint.
        if (d == null) {
            d = getBackground();
        }

        if (d != null) {
            // This clears any filter on the drawable, including the disable color.
            d.clearColorFilter();
        }
    }

    /**
     * Set the drawable to merge with certain color value into color filter.
     * @param color Given ARGB color value.
     */
    private void setFilter(int color) {
        Drawable d = getDrawable();
        if (d == null) {
            d = getBackground();
        }

        if (d != null) {
            // From Android Q, BlendMode.MODULATE is used. Earlier versions use PorterDuff
            // MULTIPLY. Both multiply the image by the color.
            if (SBuild.isQ()) {
                d.setColorFilter(new BlendModeColorFilter(color, BlendMode.MODULATE));
            } else {
                _setColorFilter(d, color);
            }
        }
    }

    ////////////////
    /// Functions, public
    ////////////////
    /**
     * Initial functions.
     * @param context The application's context.
     */
    public SImageButton(Context context) {
        this(context, null, 0);
    }

    /**
     * Initial functions.
     * @param context The application's context.
     * @param attrs Given attributes for customized styleable properties.
     */
    public SImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Initial functions.
     * @param context The application's context.
     * @param attrs Given attributes for customized styleable properties.
     * @param defStyleAttr Given default style.
     */
    public SImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initStyleable(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Override function of android.view.View.setEnabled(boolean).
     * Applies the disable color filter when disabled and removes the filter when enabled.
     * @param enabled True if want to enable, false vice versa.
     */
    @Override
    public void setEnabled(boolean enabled) {
        // The superclass runs first, so isEnabled() already reflects the new state.
        super.setEnabled(enabled);
        if (!enabled) {
            setFilter(mDisableColor);
        } else {
            removeFilter();
        }
    }

    public int getDisableColor() {
        return mDisableColor;
    }

    public int getResponseColor() {
        return mResponseColor;
    }

    public void setDisableColor(int disableColor) {
        mDisableColor = disableColor;
    }

    /**
     * Set the response color of the button press down response.
     * @param responseColor Given response color.
     */
    public void setResponseColor(int responseColor) {
        // Setting a response color also switches the effect to COLOR. A later setEffect call
        // overrides this.
        mEffect = Effect.COLOR;
        mResponseColor = responseColor;
    }

    public void setEffect(Effect effect) {
        mEffect = effect;
    }

    public void setResponseScale(float scale) {
        // Switches the effect to SCALE. The value is not checked and is applied to both axes; 1.0
        // gives no visible change.
        mEffect = Effect.SCALE;
        mResponseScale = scale;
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
