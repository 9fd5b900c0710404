/*
 * Shows a bitmap built by SPaintHelper.replaceColor from a foreground resource, a colour and a
 * background resource, and rebuilds it whenever any of the three changes. The constructor reads
 * the styleable attributes first and only then creates the helper and sets the first bitmap, so
 * setColor and setup rely on the constructor having run. Hiding, showing and effect callbacks for
 * the side panel are all handed to the Helper instance.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.velsadex.slib.R;
import com.velsadex.slib.graphics.SPaintHelper;

public class SColorfulImageView extends AppCompatImageView implements SSidePanelInterface {
    private final static String TAG = "SColorfulImageView";
    private final static boolean DEBUG = false;

    private static void log(String msg) {}

    private SPaintHelper mSPaintHelper;
    private int mColor;
    private int mSrcResIdFg;
    private int mSrcResIdBg;

    /**
     * Built with this view at field initialisation, so it exists before the constructor body runs;
     * all SSidePanelInterface calls go through it.
     */
    public SSidePanelInterface.Helper helper = new SSidePanelInterface.Helper(this);

    public SColorfulImageView(Context context) {
        this(context, null);
    }

    public SColorfulImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SColorfulImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attributes must be read before init, because init builds the first bitmap from
        // mSrcResIdFg, mColor and mSrcResIdBg.
        initStyleable(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mSPaintHelper = new SPaintHelper(getContext());
        setImageBitmap(mSPaintHelper.replaceColor(mSrcResIdFg, mColor, mSrcResIdBg));
    }

    private void initStyleable(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.SColorfulImageView, defStyleAttr, 0);

        // Missing resource attributes fall back to id 0, and a missing colour falls back to opaque
        // 0xFFCCCCCC.
        mSrcResIdFg = array.getResourceId(R.styleable.SColorfulImageView_srcForeground, 0);
        mColor = array.getColor(R.styleable.SColorfulImageView_color, 0xFFCCCCCC);
        mSrcResIdBg = array.getResourceId(R.styleable.SColorfulImageView_srcBackground, 0);

        array.recycle();
    }

    public int getColor() {
        return mColor;
    }

    @Override
    public void hide(SSidePanelInterface.HideDirection direction) {
        helper.hide(direction);
    }

    /**
     * Stores the colour for later setup calls and rebuilds the bitmap right away with the current
     * resource ids.
     */
    public void setColor(int color) {
        mColor = color;
        setImageBitmap(mSPaintHelper.replaceColor(mSrcResIdFg, color, mSrcResIdBg));
    }

    @Override
    public void setOnPanelEffectPlaying(SOnEffectPlaying onEffectPlaying) {
        helper.setOnPanelEffectPlaying(onEffectPlaying);
    }

    /**
     * Replaces both resource ids but keeps the colour set last, then rebuilds the bitmap.
     */
    public void setup(int srcResIdFg, int srcResIdBg) {
        mSrcResIdFg = srcResIdFg;
        mSrcResIdBg = srcResIdBg;
        setImageBitmap(mSPaintHelper.replaceColor(mSrcResIdFg, mColor, mSrcResIdBg));
    }

    @Override
    public void show() {
        helper.show();
    }
}
