/*
 * A text view with small helpers: bold on or off, strike-through, drawable padding given in dp,
 * and left and right drawables that are swapped in right-to-left layouts. The text direction is
 * read once, when the view is built.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.velsadex.slib.utils.SScreen;

public class STextView extends AppCompatTextView {
    private static final boolean DEBUG = false;

    private static final String TAG = "STextView";

    private boolean mIsRtl;

    public STextView(@NonNull Context context) {
        this(context, null);
    }

    public STextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public STextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }

    private void init() {
        // The direction is captured once at construction, so a later change in direction does not
        // affect setDrawables.
        mIsRtl = SScreen.isRTL();
    }

    public void setBold(boolean toBold) {
        if (toBold) {
            setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
    }

    /**
     * Turning strike-through on also sets anti-aliasing. Turning it off clears only the strike
     * flag and leaves anti-aliasing on.
     */
    public void setCrossOutLine(boolean long_line_through) {
        int flags = getPaint().getFlags();
        if (long_line_through)
            getPaint().setFlags(flags | Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        else
            getPaint().setFlags(flags & (~Paint.STRIKE_THRU_TEXT_FLAG));
        invalidate();
    }

    public void setDrawablePadding(int dpVal) {
        setCompoundDrawablePadding(SScreen.dp2Px(dpVal));
    }

    /**
     * The arguments are drawable resource ids, and 0 means no drawable. In right-to-left layouts
     * they are swapped, so with left=A and right=B, A appears on the right, which is the start
     * side.
     */
    public void setDrawables(int left, int right) {
        if (mIsRtl) {
            int t = left;
            left = right;
            right = t;
        }
        setCompoundDrawablesWithIntrinsicBounds(left, 0, right, 0);
    }
}
