/*
 * Draws a vertical index strip of characters, highlights the one under the finger and reports each
 * newly pointed character to a listener. The characters sit in a fixed 40-slot array. setupViews
 * compacts its non-empty slots into mColumnStr and sizes each row from the view height. onDraw and
 * onTouchEvent compute the same centred row positions, so touches map onto the drawn rows.
 * setAlphabetChar and setPlusChar edit slots and rebuild the rows, and the first setup waits until
 * the view has a height.
 */
package com.velsadex.slib.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.velsadex.slib.utils.SScreen;

public class SAlphabetLocator extends View {
    private static final String TAG = "SAlphabetLocator";
    private static final boolean DEBUG = false;

    private static void log(String msg) {
        if (DEBUG)
            Log.d(TAG, msg);
    }

    /**
     * Positions for setPlusChar: the top extras fill slots 0 and 1 and the bottom extras fill
     * slots 38 and 39, so a TOP_PLUS1 char is drawn above a TOP_PLUS2 char.
     */
    public static final int COLUMN_TOP_PLUS1 = -1;
    public static final int COLUMN_TOP_PLUS2 = -2;
    public static final int COLUMN_BOTTOM_PLUS1 = -3;
    public static final int COLUMN_BOTTOM_PLUS2 = -4;
    private static final int COLUMN_HEIGHT_MAX = SScreen.dp2Px(18);
    private static final float FONT_SIZE_MIN = SScreen.dpToPx(9);
    private static final float FONT_SIZE_PERCENT = 0.7f;
    /**
     * Sized to hold every slot laid out in init; the index math in setAlphabetChar depends on that
     * order.
     */
    private static final int COLUMN_MAX = 40;
    private static final int DEFAULT_TEXT_COLOR = Color.BLACK;

    public interface OnLocPointedListener {
        void onLocationPointed(char c);
    }

    private boolean mLayoutPending = true;

    /**
     * '\0' means nothing is pointed; mColumnStr never holds '\0', so no row is highlighted then.
     */
    private char mLastChar = '\0';
    private Paint mPaint;
    /**
     * Row height in pixels; it is 0 while the view has no height or no characters, and drawing and
     * touch handling stop at 0.
     */
    private int mColumnHeight;
    private int mTextColor = DEFAULT_TEXT_COLOR;
    private String mColumnStr = "";
    /**
     * A '\0' slot is hidden; every other slot shows its char, in slot order.
     */
    private final char[] mColumnArr = new char[COLUMN_MAX];
    private OnLocPointedListener mOnLocPointedListener;

    public SAlphabetLocator(Context context) {
        this(context, null);
    }

    public SAlphabetLocator(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SAlphabetLocator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyleable(context, attrs, defStyleAttr, 0);
        init();
    }

    public SAlphabetLocator(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initStyleable(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Splits the height evenly, rounds to the nearest pixel and caps the result at
     * COLUMN_HEIGHT_MAX: 400px over 26 chars is 15.38, which rounds to 15 when the cap is larger.
     */
    private int getColumnHeight(int charNum) {
        int columnHeight = 0;
        if (getHeight() > 0 && charNum > 0) {
            float h = (float) getHeight() / charNum;
            if (h >= COLUMN_HEIGHT_MAX) {
                columnHeight = COLUMN_HEIGHT_MAX;
            } else {
                columnHeight = (int)(h + 0.5f);
            }
        }
        return columnHeight;
    }

    /**
     * Skipping empty slots leaves no gaps in the drawn column.
     */
    private String getColumnStr(char[] arrCol) {
        StringBuilder sb = new StringBuilder();
        for (char c : arrCol) {
            if (c != '\0')
                sb.append(String.valueOf(c));
        }
        return sb.toString();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setTypeface(Typeface.SANS_SERIF);

        // Layout: 2 top extra slots, 10 digit slots, 26 letter slots, 2 bottom extra slots
        int i = 0;
        // Only A to Z start visible; digits and extras stay empty until set.
        mColumnArr[i++] = '\0';
        mColumnArr[i++] = '\0';
        for (char c = '0'; c <= '9'; c++) {
            mColumnArr[i++] = '\0';
        }
        for (char c = 'A'; c <= 'Z'; c++) {
            mColumnArr[i++] = c;
        }
        mColumnArr[i++] = '\0';
        mColumnArr[i] = '\0';

        if (getHeight() > 0) {
            mLayoutPending = false;
            setupViews();
        } else {
            mLayoutPending = true;
        }
        addOnLayoutChangeListener(this::onLayoutChanged);
    }

    private void initStyleable(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        // Reads only android:textColor from the XML attributes, falling back to black.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.textColor});
        mTextColor = typedArray.getColor(0, DEFAULT_TEXT_COLOR);
        typedArray.recycle();
    }

    void onLayoutChanged(View v, int l, int t, int r, int b, int oldL, int oldT, int oldR, int oldB) {
        // Rows are rebuilt on the first sized layout and on any later height change; a width
        // change alone needs nothing, because onDraw centres each char from the current width.
        if (getHeight() > 0 && (mLayoutPending || b - t != oldB - oldT)) {
            mLayoutPending = false;
            setupViews();
            invalidate();
        }
    }

    private void setupViews() {
        mColumnStr = getColumnStr(mColumnArr);
        mColumnHeight = getColumnHeight(mColumnStr.length());
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Nothing to draw before setup or when every slot is empty.
        if (mColumnStr.isEmpty() || mColumnHeight <= 0)
            return;

        // Text is 70% of the row height with FONT_SIZE_MIN as the floor: a 15px row gives 10.5px
        // unless the minimum is larger.
        float charH = mColumnHeight * FONT_SIZE_PERCENT;
        if (charH < FONT_SIZE_MIN)
            charH = FONT_SIZE_MIN;
        mPaint.setTextSize(charH);

        // Centres the block of rows: with height 400 and 26 rows of 15px, the block is 390px tall
        // and starts at 5.
        float lastTop = (getHeight() - (float)mColumnHeight * mColumnStr.length()) / 2;
        // The first baseline sits half a row plus half the text size below the top, 5 + (10.5 +
        // 15) / 2 = 17.75, which roughly centres each glyph in its row.
        float startY = lastTop + (charH + mColumnHeight) / 2;

        for (int i = 0; i < mColumnStr.length(); i ++) {
            if (mColumnStr.charAt(i) == mLastChar) {
                // Each RGB channel is halved and alpha is forced to 0xCC, which dims the
                // pointed character.
                mPaint.setColor(((mTextColor >> 1) & 0x7f7f7f) | 0xcc000000);
            } else {
                mPaint.setColor(mTextColor);
            }
            float textWidth = mPaint.measureText(mColumnStr, i, i + 1);
            // Each char is centred horizontally on its own measured width.
            float startX = (getWidth() - textWidth) / 2;
            canvas.drawText(mColumnStr, i, i + 1, startX, startY, mPaint);
            startY += mColumnHeight;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are consumed and ignored until setup has run and while the view is disabled;
        // with no rows they are not consumed at all.
        if (mLayoutPending) {
            return true;
        }
        if (!isEnabled()) {
            return true;
        }
        if (mColumnHeight <= 0) {
            return false;
        }

        // Lifting or cancelling clears the highlight without notifying the listener.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            mLastChar = '\0';
            invalidate();
            return true;
        }

        float lastTop = (getHeight() - (float)mColumnHeight * mColumnStr.length()) / 2;
        // Uses the same top as onDraw; the int cast truncates toward zero, so a touch less than
        // one row above the top (-7 / 15 = -0.47) still maps to row 0.
        int index = (int)((event.getY() - lastTop) / mColumnHeight);
        if (index >= 0 && index < mColumnStr.length()) {
            char c = mColumnStr.charAt(index);
            // Moving within the same row neither notifies nor redraws, so the listener fires once
            // per row entered.
            if (c == mLastChar)
                return true;
            if (mOnLocPointedListener != null) {
                mOnLocPointedListener.onLocationPointed(c);
            }
            mLastChar = c;
            invalidate();
        } else {
            // Outside the rows, only a change away from a highlighted row triggers a redraw.
            if (mLastChar == '\0')
                return true;
            mLastChar = '\0';
            invalidate();
        }
        return true;
    }

    /**
     * Each char goes to a fixed slot: '0' to slot 2 and 'a' or 'A' to slot 12, so 'c' fills slot
     * 14 with 'C'. Passing enabled false empties the slot, and other chars are ignored. Before the
     * view has a height the rows get height 0 until the first layout rebuilds them.
     */
    public void setAlphabetChar(char[] arr, boolean enabled) {
        int p;
        for (char c : arr) {
            p = -1;
            if (c >= '0' && c <= '9')
                p = c - '0' + 2;
            else if (c >= 'a' && c <= 'z') {
                p = c - 'a' + 2 + 10;
                // Letters are stored in uppercase, so both the drawn and the reported chars are
                // uppercase.
                c = Character.toUpperCase(c);
            } else if (c >= 'A' && c <= 'Z') {
                p = c - 'A' + 2 + 10;
            }
            if (p >= 0) {
                if (enabled) {
                    mColumnArr[p] = c;
                } else {
                    mColumnArr[p] = '\0';
                }
            }
        }
        setupViews();
        invalidate();
    }

    public void setOnLocPointedListener(OnLocPointedListener l) {
        mOnLocPointedListener = l;
    }

    public void setPlusChar(int pos, char c) {
        // A '\0' char is refused, so this call cannot empty an extra slot once it is filled.
        if (c <= '\0')
            return;
        switch (pos) {
        case COLUMN_TOP_PLUS1:
            mColumnArr[0] = c;
            break;
        case COLUMN_TOP_PLUS2:
            mColumnArr[1] = c;
            break;
        case COLUMN_BOTTOM_PLUS1:
            mColumnArr[mColumnArr.length - 2] = c;
            break;
        case COLUMN_BOTTOM_PLUS2:
            mColumnArr[mColumnArr.length - 1] = c;
            break;
        // Unknown positions return without a rebuild or redraw.
        default:
            return;
        }
        setupViews();
        invalidate();
    }

    /**
     * Row sizes do not depend on color, so a redraw is enough.
     */
    public void setTextColor(int color) {
        mTextColor = color;
        invalidate();
    }
}
