/*
 * Shows text with a small red dot placed just after the end of its first line, mirrored in
 * right-to-left layouts. Placement needs measured text, so it waits until the view has a width:
 * init positions the dot at once only when the view is already laid out, and otherwise the layout
 * listener does it once. After that, setText repositions the dot, and setRedDot only toggles its
 * visibility.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.utils.SScreen;
import androidx.core.content.ContextCompat;

public class SRedDotTextView extends RelativeLayout {
    private static final String TAG = "SRedDotTextView";
    private static final boolean DEBUG = false;

    /**
     * Gap in dp between the end of the text's first line and the dot.
     */
    private static final int TAIL_MARGIN_DP = 2;

    /**
     * True until the first layout with a positive width; while it is true, setText leaves the dot
     * where it is.
     */
    private boolean mLayoutPending;
    private boolean mRedDotShown = false;

    public SRedDotTextView(Context context) {
        this(context, null);
    }

    public SRedDotTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SRedDotTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SRedDotTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.slib_lay_red_dot_text_view, this);

        if (getWidth() > 0) {
            mLayoutPending = false;
            setupViews();
        }
        else {
            mLayoutPending = true;
        }

        addOnLayoutChangeListener(this::handleLayoutChanged);
    }

    /**
     * Runs setupViews once, on the first layout change that gives a positive width; later changes
     * are ignored.
     */
    void handleLayoutChanged(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (mLayoutPending) {
            if (getWidth() > 0) {
                mLayoutPending = false;
                setupViews();
            }
        }
    }

    private static void log(String msg) {
    }

    /**
     * x is the first line's width plus a 2dp margin. Example at density 2: a 100px line puts the
     * dot at 104. In RTL with a 300px view, the dot's right edge lands at 196.
     */
    private void setupViews() {
        View vRedDot = findViewById(R.id.slib_rdtv_v_red_dot);
        TextView tvContent = findViewById(R.id.slib_rdtv_tv_content);
        float x = tvContent.getLayout().getLineWidth(0) + SScreen.dp2Px(TAIL_MARGIN_DP);
        if (SScreen.isRTL())
            x = getWidth() - x - vRedDot.getLayoutParams().width;
        // The dot's top aligns with the top of the text area, below the text view's total top
        // padding.
        float y = tvContent.getTotalPaddingTop();
        vRedDot.setX(x);
        vRedDot.setY(y);
        updateRedDot();
    }

    /**
     * Uses INVISIBLE rather than GONE, so hiding the dot does not change the layout.
     */
    private void updateRedDot() {
        View vRedDot = findViewById(R.id.slib_rdtv_v_red_dot);
        vRedDot.setVisibility(mRedDotShown ? View.VISIBLE : View.INVISIBLE);
    }

    public void setBold(boolean bold) {
        TextView tvContent = findViewById(R.id.slib_rdtv_tv_content);
        tvContent.setTypeface(Typeface.defaultFromStyle(bold ? Typeface.BOLD : Typeface.NORMAL));
    }

    public void setRedDot(boolean show) {
        mRedDotShown = show;
        updateRedDot();
    }

    /**
     * A null text is ignored entirely. A size of 0 or less keeps the current size, which TextView
     * otherwise reads in sp. A color id of 0 keeps the current color.
     */
    public void setText(String text, int textSize, int textColorResId) {
        if (text == null)
            return;

        TextView tvContent = findViewById(R.id.slib_rdtv_tv_content);
        tvContent.setText(text);
        if (textSize > 0)
            tvContent.setTextSize(textSize);
        if (textColorResId != 0)
            tvContent.setTextColor(ContextCompat.getColor(getContext(), textColorResId));
        if (!mLayoutPending) {
            setupViews();
        }
    }
}
