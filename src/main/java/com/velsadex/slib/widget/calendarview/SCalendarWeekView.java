/*
 * Draws one weekday header cell as centred text on a calendar page and, in week mode, lets it act
 * as a selectable day. update(weekBegin, position) sets the cell's day number, label and selected
 * flag from the mode and mDepochSel, and it installs or clears the click listener. The static
 * forwardSelection hands a click to handleSelection, which passes the position and day to the
 * EventHandler. onDraw calls drawBg, drawTxt and drawFg in that order; setupViews and the
 * background and foreground hooks draw nothing here. Setup waits for the first layout with a
 * non-zero width if the view has none yet.
 */
package com.velsadex.slib.widget.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.velsadex.slib.R;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.LayoutChangeDispatcher;
import com.velsadex.slib.widget.OptionClickListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import androidx.core.content.ContextCompat;

public class SCalendarWeekView extends View {
    private static final String TAG = "SCalendarWeekView";
    private static final boolean DEBUG = false;

    private boolean mLayoutPending;
    private boolean mWeekMode;
    private EventHandler mEventHandler;
    private int mDepochSel;
    private String mTxt;

    /**
     * Day number this cell shows, set by update as weekBegin + position.
     */
    public int depoch;
    public final Rect rect = new Rect();
    public TextPaint textPaint;
    /**
     * True only in week mode, when depoch equals mDepochSel.
     */
    public boolean selected = false;

    public SCalendarWeekView(Context context) {
        this(context, null);
    }

    public SCalendarWeekView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SCalendarWeekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTxt = "";
        mWeekMode = false;
        // -1 matches no day until setDepochSel is called.
        mDepochSel = -1;
        init();
    }

    public SCalendarWeekView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mTxt = "";
        mWeekMode = false;
        mDepochSel = -1;
        init();
    }

    private static void log(String msg) {
    }

    public static void forwardSelection(SCalendarWeekView view, int position, View clicked) {
        view.handleSelection(position, clicked);
    }

    public static void forwardLayoutChange(SCalendarWeekView view, View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        view.handleLayoutChange(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
    }

    /**
     * If the view already has a width, setupViews runs now; otherwise mLayoutPending defers it to
     * handleLayoutChange.
     */
    private void init() {
        initPaints();
        if (getWidth() > 0) {
            mLayoutPending = false;
            setupViews();
        } else {
            mLayoutPending = true;
        }
        addOnLayoutChangeListener(new LayoutChangeDispatcher(21, this));
    }

    /**
     * Runs setupViews once, at the first layout change with a non-zero width, and clears the
     * pending flag so later layouts skip it.
     */
    private void handleLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (mLayoutPending && getWidth() > 0) {
            mLayoutPending = false;
            setupViews();
        }
    }

    private void handleSelection(int position, View clicked) {
        if (mEventHandler != null) {
            mEventHandler.onSelected(position, depoch);
        }
    }

    private void setupViews() {
    }

    public void drawBg(Canvas canvas, float w, float h) {
    }

    public void drawFg(Canvas canvas, float w, float h) {
    }

    /**
     * Centres the text in the height below the top margin. Example: h 40, margin 4, ascent -10,
     * descent 3 gives v 6.5 and baseline y 25.5, so the glyph box spans 15.5 to 28.5 with its
     * centre at 22, which is 4 + 36/2.
     */
    public void drawTxt(Canvas canvas, float w, float h) {
        String text = mTxt;
        if (text != null && !text.isEmpty()) {
            float margin = getTxtMarginTop();
            float contentHeight = h - margin;
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            float v = (fontMetrics.descent - fontMetrics.ascent) / 2;
            float y = margin + contentHeight/2 + v - fontMetrics.descent;
            canvas.drawText(mTxt, w/2, y, textPaint);
        }
    }

    /**
     * Positions outside 0..6 give an empty string. For zh-cn and zh-tw the labels come from string
     * resources; other languages use the default locale's abbreviated day name.
     */
    public String getShortWeekString(int position) {
        if (position < 0 || position >= 7) {
            return "";
        }
        String lang = SAppInfo.getLang();
        if (lang.equals("zh-cn") || lang.equals("zh-tw")) {
            switch (position) {
                case 0:
                    return getContext().getString(R.string.slib_w0);
                case 1:
                    return getContext().getString(R.string.slib_w1);
                case 2:
                    return getContext().getString(R.string.slib_w2);
                case 3:
                    return getContext().getString(R.string.slib_w3);
                case 4:
                    return getContext().getString(R.string.slib_w4);
                case 5:
                    return getContext().getString(R.string.slib_w5);
                case 6:
                    return getContext().getString(R.string.slib_w6);
                default:
                    return "";
            }
        }
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("EE", Locale.getDefault());
        Calendar c = Calendar.getInstance();
        // Calendar months are zero-based, so this is day position + 1 of the third month of a
        // fixed year; consecutive positions give consecutive weekdays.
        c.set(2020, 2, position + 1);
        return simpleDateformat.format(c.getTimeInMillis());
    }

    public String getText() {
        return mTxt;
    }

    public float getTxtMarginTop() {
        return SScreen.dpToPx(4f);
    }

    public String getWeekString(int position) {
        if (position < 0 || position >= 7) {
            return "";
        }
        // Same day mapping as getShortWeekString, but with the EEE pattern and without the
        // language branch.
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEE", Locale.getDefault());
        Calendar c = Calendar.getInstance();
        c.set(2020, 2, position + 1);
        return simpleDateformat.format(c.getTimeInMillis());
    }

    public boolean inFuture(int depoch) {
        return SDateTime.getDepoch(0) < depoch;
    }

    public boolean inPast(int depoch) {
        return SDateTime.getDepoch(0) > depoch;
    }

    public void initPaints() {
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(SScreen.dpToPx(12f));
        int textColor = ContextCompat.getColor(getContext(), R.color.colorCalWeekText);
        textPaint.setColor(textColor);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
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

    @Override // android.view.View
    public void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        drawBg(canvas, w, h);
        drawTxt(canvas, w, h);
        drawFg(canvas, w, h);
    }

    public boolean selectable() {
        return mWeekMode;
    }

    public void setDepochSel(int depochSel) {
        mDepochSel = depochSel;
    }

    public void setEventHandler(EventHandler eventHandler) {
        mEventHandler = eventHandler;
    }

    /**
     * A null text is ignored and the previous text is kept.
     */
    public void setText(String text) {
        if (text != null) {
            mTxt = text;
        }
    }

    public void setWeekMode(boolean weekMode) {
        mWeekMode = weekMode;
        invalidate();
    }

    /**
     * Hook that update(weekBegin, position) calls after setting the label; it is empty here.
     */
    public void update(int position) {
    }

    /**
     * Example: weekBegin 700 and position 3 give depoch 703; in week mode the cell is selected if
     * mDepochSel is 703, and in month mode it never is.
     */
    public void update(int weekBegin, int position) {
        depoch = weekBegin + position;
        String text;
        if (mWeekMode) {
            text = getShortWeekString(position);
            selected = isSelected(depoch);
        } else {
            text = getWeekString(position);
            selected = false;
        }
        setText(text);
        update(position);
        // Only week mode gets a click listener; in month mode any earlier listener is removed by
        // passing null.
        setOnClickListener(selectable() ? new OptionClickListener(this, position, 1) : null);
        invalidate();
    }

    public interface EventHandler {
        void onSelected(int position, int depoch);
    }
}
