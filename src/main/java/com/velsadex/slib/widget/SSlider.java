/*
 * Inflates a layout with a SeekBar between two images. It maps the bar's progress 0..SEEK_BAR_MAX
 * onto a float range, snapped to whole steps above mMin. setValue turns a value into a snapped
 * progress. Progress changes turn the position back into a value and report it to the listener.
 * show, hide and the effect callback are handed to a SSidePanelInterface.Helper bound to this
 * layout.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.velsadex.slib.R;

/*
 * The slider. This can be used in any views as its parent.
 */
public class SSlider extends RelativeLayout implements SSidePanelInterface {
    public interface OnValueChangedListener {
        void onValueChanged(SSlider slider, float value);
    }

    private static final String TAG = "SSlider";
    private static final boolean DEBUG = false;

    private static void log(String s) {
    }

    /**
     * Resolution of the seek bar. Each value maps to an integer progress in 0..100.
     */
    private static final int SEEK_BAR_MAX = 100;

    private SeekBar mSeekBar;

    /**
     * These defaults are in place before the attributes are read. Only mValue is replaced from
     * XML.
     */
    private float mValue = 30;
    private float mMin = 0;
    private float mMax = 100;
    private float mStepSpan = 10;

    private int mSrcResIdL;
    private int mSrcResIdR;

    public SSidePanelInterface.Helper helper;

    public SSlider(Context context) {
        this(context, null, 0);
    }

    public SSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Created before inflation, so its layout listener is on this view from the start.
        helper = new SSidePanelInterface.Helper(this);

        initStyleable(context, attrs, defStyleAttr, 0);
        init();
    }

    public SSlider(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        helper = new SSidePanelInterface.Helper(this);

        initStyleable(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        View.inflate(getContext(), R.layout.slib_lay_slider, this);

        mSeekBar = findViewById(R.id.slib_sb_level_sel);
        mSeekBar.setMax(SEEK_BAR_MAX);
        // The range is still the default 0..100 with step 10 here, since no attribute sets it.
        setRange(mMin, mMax, mStepSpan);
        setValue(mValue);

        ImageView ivSmall = findViewById(R.id.slib_iv_small);
        ivSmall.setImageResource(mSrcResIdL);
        ImageView ivBig = findViewById(R.id.slib_iv_big);
        ivBig.setImageResource(mSrcResIdR);

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The value is recomputed on user changes or while a listener is set. Otherwise
                // mValue keeps what setValue stored.
                if (fromUser || mOnValueChangedListener != null) {
                    // For example, with min 0, max 100, step 10 and progress 37: 100*0.37/10 + 0.5
                    // = 4.2, truncated to 4, so the value is 40. Adding 0.5 before truncating
                    // rounds to the nearest step.
                    int count = (int)(((mMax - mMin) * (progress / (float)SEEK_BAR_MAX)) / mStepSpan + 0.5F);
                    mValue = mMin + mStepSpan * count;
                    if (mOnValueChangedListener != null) {
                        mOnValueChangedListener.onValueChanged(SSlider.this, mValue);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void initStyleable(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SSlider,
                defStyleAttr, defStyleRes);

        mValue = ta.getFloat(R.styleable.SSlider_value, 30);

        mSrcResIdL = ta.getResourceId(R.styleable.SSlider_srcLeft, R.drawable.img_dot_small);
        mSrcResIdR = ta.getResourceId(R.styleable.SSlider_srcRight, R.drawable.img_dot_big);

        ta.recycle();
    }

    /**
     * Read from inside the seek bar listener set up in init.
     */
    private OnValueChangedListener mOnValueChangedListener;

    public int getSrcLeft() {
        return mSrcResIdL;
    }

    public int getSrcRight() {
        return mSrcResIdR;
    }

    public float getValue() {
        return mValue;
    }

    @Override
    public void hide(HideDirection direction) {
        helper.hide(direction);
    }

    public void setSrcLeft(int resId) {
        mSrcResIdL = resId;
        ImageView iv = findViewById(R.id.slib_iv_small);
        iv.setImageResource(mSrcResIdL);
    }

    @Override
    public void setOnPanelEffectPlaying(SOnEffectPlaying op) {
        helper.setOnPanelEffectPlaying(op);
    }

    public void setOnValueChangedListener(OnValueChangedListener onValueChangedListener) {
        mOnValueChangedListener = onValueChangedListener;
    }

    public void setRange(float min, float max, float step) {
        // Rejected input leaves the old range unchanged. The step must be smaller than the span.
        // The current value and progress are not recomputed.
        if (min >= max || step <= 0 || step >= max - min) return;
        mMin = min;
        mMax = max;
        mStepSpan = step;
    }

    public void setSrcRight(int resId) {
        mSrcResIdR = resId;
        ImageView iv = findViewById(R.id.slib_iv_big);
        iv.setImageResource(mSrcResIdR);
    }

    public void setValue(float value) {
        // Out-of-range values are ignored. mValue keeps the raw value, while the progress is
        // snapped. For example, 33 with min 0, max 100 and step 10 gives count 3, valueEx 30 and
        // progress 30.
        if (value < mMin || value > mMax) return;
        mValue = value;
        float span = (mMax - mMin);
        int count = (int)((value - mMin) / mStepSpan + 0.5F);
        float valueEx = mStepSpan * count;
        // setProgress triggers onProgressChanged with fromUser false, so a set listener replaces
        // mValue with the snapped value.
        mSeekBar.setProgress((int)(valueEx / span * SEEK_BAR_MAX + 0.5F));
    }

    @Override
    public void show() {
        helper.show();
    }
}
