/*
 * One calendar cell that draws a centred text label and turns clicks into selection or blank-click
 * events. Setup waits until the view has a nonzero width, either at construction or in the first
 * layout change after it. The five-argument update works out the day label and the selected flag
 * from the page month begin, the cell's own month begin and mDepochSel. It then calls the
 * three-argument update hook, replaces the click listener and requests a redraw. onDraw calls
 * drawBg, drawTxt and drawFg in that order, so overridden hooks can paint under or over the label.
 */
package com.velsadex.slib.widget.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.utils.SScreen;

import java.util.Locale;

public class SCalendarCellView extends View {
    private static final String TAG = "SCalendarCellView";
    private static final boolean DEBUG = false;

    private static void log(String s) {
        if (DEBUG) Log.d(TAG, s);
    }

    public interface EventHandler {
        void onSelected(int depoch, int row, int col);
        void onBlankClicked(int depoch, int row, int col);
    }

    /**
     * Set only by the five-argument update. It is true when the cell shows a day (week mode or
     * same month as the page) and its depoch equals mDepochSel.
     */
    public boolean selected = false;

    private EventHandler mEventHandler;
    public TextPaint textPaint;
    /**
     * Stays true until setupViews has run once with a nonzero width, so the layout listener
     * triggers setupViews at most once.
     */
    private boolean mLayoutPending;
    private String mTxt = "";
    private boolean mWeekMode = false;
    /**
     * A bound of 0 or less means inRange does not check that side.
     */
    private int mMinDepoch = 0;
    private int mMaxDepoch = 0;
    /**
     * isSelected compares this by equality, so -1 matches only a depoch of exactly -1.
     */
    private int mDepochSel = -1;

    private final Rect mRect = new Rect();

    public SCalendarCellView(Context context) {
        this(context, null);
    }

    public SCalendarCellView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SCalendarCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SCalendarCellView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        initPaints();
        // In a constructor the view has not been laid out yet, so this branch normally sets
        // mLayoutPending and leaves setup to onLayoutChanged.
        if (getWidth() > 0) {
            mLayoutPending = false;
            setupViews();
        } else {
            mLayoutPending = true;
        }
        addOnLayoutChangeListener(this::onLayoutChanged);
    }

    public void onLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (mLayoutPending && getWidth() > 0) {
            mLayoutPending = false;
            setupViews();
        }
    }

    private void setupViews() {
    }

    public void drawBg(Canvas canvas, float cw, float ch) {
    }

    public void drawFg(Canvas canvas, float cw, float ch) {
    }

    public void drawTxt(Canvas canvas, float cw, float ch) {
        // With ascent -11, descent 3 and ch 40, the baseline is 20 - 3 + 7 = 24, so the glyph box
        // spans 13 to 27 and is centred on 20.
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Baseline that centers the text vertically in the cell
        float textBaseY = ch / 2f - fm.descent + (fm.descent - fm.ascent) / 2f;
        canvas.drawText(mTxt, cw / 2f, textBaseY, textPaint);
    }

    public boolean inFuture(int depoch) {
        // inFuture, inPast and isToday all measure against the value SDateTime.getDepoch(0)
        // returns.
        return SDateTime.getDepoch(0) < depoch;
    }

    public boolean inPast(int depoch) {
        return SDateTime.getDepoch(0) > depoch;
    }

    public boolean inRange(int depoch) {
        // With min 0 and max 100, depoch 150 fails only the max check. With min 10 and max 0,
        // every depoch of 10 or more passes.
        boolean inMin = mMinDepoch > 0 ? depoch >= mMinDepoch : true;
        boolean inMax = mMaxDepoch > 0 ? depoch <= mMaxDepoch : true;
        return inMin && inMax;
    }

    public void initPaints() {
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(SScreen.dpToPx(14f));
        textPaint.setColor(0xff4a4a4a);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // CENTER alignment is why drawTxt passes cw / 2 as the x coordinate.
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public boolean isSelected(int depoch) {
        return mDepochSel == depoch;
    }

    public boolean isToday(int depoch) {
        return SDateTime.getDepoch(0) == depoch;
    }

    public boolean isWeekMode() {
        return mWeekMode;
    }

    @Override
    public void onDraw(Canvas canvas) {
        float cw = getWidth();
        float ch = getHeight();
        drawBg(canvas, cw, ch);
        drawTxt(canvas, cw, ch);
        drawFg(canvas, cw, ch);
    }

    public boolean selectable(int depoch) {
        // Returns true here. An override returning false makes clicks on in-month cells do
        // nothing, without falling back to onBlankClicked.
        return true;
    }

    public void setDepochSel(int depoch) {
        mDepochSel = depoch;
    }

    public void setEventHandler(EventHandler eventHandler) {
        mEventHandler = eventHandler;
    }

    public void setRange(int min, int max) {
        mMinDepoch = min;
        mMaxDepoch = max;
    }

    public void setText(String txt) {
        // A null leaves the previous label in place instead of clearing it.
        if (txt != null) mTxt = txt;
    }

    public void setWeekMode(boolean weekMode) {
        // This only redraws. The label and selected flag change only on the next five-argument
        // update.
        mWeekMode = weekMode;
        invalidate();
    }

    public void update(int depoch, int pageMonthBegin, int monthBegin) {
    }

    public void update(int pageMonthBegin, int depoch, int row, int col, int monthBegin) {
        log("SCalendarPage cell mDepochSel: " + mDepochSel);
        boolean inCurrentMonth = pageMonthBegin == monthBegin;
        log("SCalendarPage cell pageMonthBegin: " + pageMonthBegin);
        log("SCalendarPage cell inCurrentMonth: " + inCurrentMonth);
        selected = mWeekMode || (inCurrentMonth);
        selected = selected && isSelected(depoch);
        String txt = "";
        if (mWeekMode || inCurrentMonth) {
            // With monthBegin 1000 and depoch 1004, day is 5 and the label is "5", formatted with
            // the default locale's digits.
            int day = depoch - monthBegin + 1;
            txt = String.format(Locale.getDefault(), "%d", day);
        }
        setText(txt);
        update(depoch, pageMonthBegin, monthBegin);
        // Each update replaces the listener, so a click reports the depoch, row, col and month
        // test from the most recent update.
        setOnClickListener(v -> {
            if (mWeekMode || inCurrentMonth) {
                if (selectable(depoch)) {
                    if (mEventHandler != null) {
                        mEventHandler.onSelected(depoch, row, col);
                    }
                }
            } else {
                // Cells outside the page's month report onBlankClicked without consulting
                // selectable.
                if (mEventHandler != null) {
                    mEventHandler.onBlankClicked(depoch, row, col);
                }
            }
        });
        invalidate();
    }
}
