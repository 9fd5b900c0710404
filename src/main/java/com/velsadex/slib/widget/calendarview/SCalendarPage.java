/*
 * A calendar page that builds and positions its own grid of cells. Month mode uses 6 rows of 7
 * cells. Week mode uses one row of 7 week header views followed by 7 cells. All child views come
 * from the EventHandler factory methods. setupViews runs only once both mDims and mEventHandler
 * are set, and it posts doSetupViews to run 10 ms later. doSetupViews rebuilds every child, places
 * each one with explicit pixel sizes and setX/setY, then fills the cells through update. Children
 * are indexed in insertion order: the week views take indices 0 to 6 and the cells follow, and
 * both the layout and the update code rely on that order. Cell and week events are forwarded to
 * the page's EventHandler.
 */
package com.velsadex.slib.widget.calendarview;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.utils.SScreen;

public class SCalendarPage extends RelativeLayout {
    private static final String TAG = "SCalendarPage";
    private static final boolean DEBUG = false;

    private static void log(String s) {
        if (DEBUG) Log.d(TAG, s);
    }

    public interface EventHandler {
        void onSelected(int depoch, int row, int col);
        void onBlankClicked(int depoch, int row, int col);
        SCalendarWeekView newWeekView(Context context);
        SCalendarCellView newCellView(Context context);
    }

    public static final int ROW_TOTAL = 6;

    private static final int COL_TOTAL = 7;

    /**
     * In month mode updateMonthMode uses this value directly as the current month's begin. In week
     * mode it is the depoch of column 0.
     */
    private int mBeginDepoch;
    private boolean mViewsReady;
    private boolean mWeekMode = false;
    /**
     * Read once at construction, so a later change of layout direction is not picked up.
     */
    private boolean mIsRtl;
    private int mDepochSel = -1;
    private int mMinDepoch = 0;
    private int mMaxDepoch = 0;

    private EventHandler mEventHandler;
    private SCalendarView.Dims mDims;

    private boolean mLayoutPending;

    public SCalendarPage(Context context) {
        this(context, null);
    }

    public SCalendarPage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SCalendarPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SCalendarPage(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        mIsRtl = SScreen.isRTL();
        mViewsReady = false;
        // This works the same way as the cell view: before the first layout the size is 0 and
        // setup waits for onLayoutChanged.
        if (getWidth() > 0 && getHeight() > 0) {
            mLayoutPending = false;
            setupViews();
        } else {
            mLayoutPending = true;
        }
        addOnLayoutChangeListener(this::onLayoutChanged);
    }

    public void onLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (mLayoutPending && getWidth() > 0 && getHeight() > 0) {
            mLayoutPending = false;
            setupViews();
        }
    }

    /**
     * Centre of a cell in page pixels. In RTL the column is mirrored: width 700 and col 0 give
     * visualCol 6 and x 650. In week mode the whole height counts as one row.
     */
    public PointF getCenterPoint(int row, int col) {
        int visualCol = mIsRtl ? (COL_TOTAL - 1) - col : col;
        float cw = getWidth() / (float)COL_TOTAL;
        log("getCenterPoint cw " + cw);
        float rh = getHeight() / (float) (mWeekMode ? 1 : ROW_TOTAL);
        log("getCenterPoint rh " + rh);
        float x = visualCol * cw + cw / 2f;
        log("getCenterPoint x " + x);
        float y = row * rh + rh / 2f;
        log("getCenterPoint y " + y);
        return new PointF(x, y);
    }

    private int getMonthBegin(int depoch) {
        // The depoch goes to its day-start epoch, then to that month's begin epoch, then back to a
        // depoch, so any day of a month maps to the same result.
        int epoch = SDateTime.getDayBeginEpoch(depoch);
        int monthBeginEpoch = SDateTime.getMonthBegin(epoch);
        int monthBeginDepoch =  SDateTime.getDepoch(monthBeginEpoch);
        log("epoch " + monthBeginEpoch + " -> " + monthBeginDepoch);
        return monthBeginDepoch;
    }

    public int getBeginDepoch() {
        return mBeginDepoch;
    }

    public void onWeekSelected(int col, int depoch) {
        // Week header selections are reported as row 0.
        if (mEventHandler != null) mEventHandler.onSelected(depoch, 0, col);
    }

    private void doSetupViews() {
        // Every rebuild starts from an empty page, so repeated calls from setDims or setWeekMode
        // replace the children instead of adding to them.
        removeAllViews();
        int rowOffset = 0;
        int rowCount;
        if (mWeekMode) {
            for (int i = 0; i < COL_TOTAL; i++) {
                // Only reached through setupViews, which posts this method only when mEventHandler
                // is non-null.
                SCalendarWeekView weekView = mEventHandler.newWeekView(getContext());
                weekView.setWeekMode(mWeekMode);
                weekView.setDepochSel(mDepochSel);
                weekView.setEventHandler(this::onWeekSelected);
                addView(weekView);
            }
            // rowOffset shifts cell indices past the 7 week headers.
            rowOffset = 1;
            rowCount = 1;
        } else {
            rowCount = ROW_TOTAL;
        }
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < COL_TOTAL; j++) {
                SCalendarCellView cellView = mEventHandler.newCellView(getContext());
                cellView.setWeekMode(mWeekMode);
                cellView.setDepochSel(mDepochSel);
                cellView.setEventHandler(new SCalendarCellView.EventHandler() {
                    // The page's mEventHandler is read at click time, not captured when the cell
                    // is created.
                    @Override
                    public void onSelected(int depoch, int row, int col) {
                        if (mEventHandler != null)
                            mEventHandler.onSelected(depoch, row, col);
                    }

                    @Override
                    public void onBlankClicked(int depoch, int row, int col) {
                        if (mEventHandler != null)
                            mEventHandler.onBlankClicked(depoch, row, col);
                    }
                });
                addView(cellView);
            }
        }
        // This is set before positioning so that the update() call at the end of this method is
        // not skipped.
        mViewsReady = true;
        // Integer division: a width of 705 gives cw 100, leaving 5 px unused on the right.
        int cw = getWidth() / COL_TOTAL;
        // In week mode the week header row sits above the cells
        int top = 0;
        if (mWeekMode) {
            int height = SScreen.dp2Px(mDims.weekHeightDp);
            top = height;
            for (int col = 0; col < COL_TOTAL; col++) {
                SCalendarWeekView weekView = (SCalendarWeekView) getChildAt(col);
                if (weekView != null) {
                    ViewGroup.LayoutParams params = weekView.getLayoutParams();
                    params.width = cw;
                    params.height = height;
                    weekView.setLayoutParams(params);
                    int x = col * cw;
                    // With cw 100, column 2 gets x 200 in LTR and -200 in RTL.
                    weekView.setX(mIsRtl ? -x : x);
                    weekView.setY(0);
                }
            }
        }
        int cellHeight = SScreen.dp2Px(mDims.cellHeightDp);
        for (int row = 0; row < rowCount; row++) {
            for (int col = 0; col < COL_TOTAL; col++) {
                // In week mode rowOffset is 1, so row 0, col 3 reads child index 10, just past the
                // seven week views.
                SCalendarCellView cellView = (SCalendarCellView) getChildAt((rowOffset + row) * COL_TOTAL + col);
                if (cellView == null) {
                    // This break leaves only the column loop; the row loop continues.
                    break;
                }
                ViewGroup.LayoutParams params = cellView.getLayoutParams();
                params.width = cw;
                params.height = cellHeight;
                cellView.setLayoutParams(params);
                int x = col * cw;
                cellView.setX(mIsRtl ? -x : x);
                // Cells stack at cellHeight intervals below top, so in week mode the first cell
                // row starts at the header height.
                cellView.setY(row * cellHeight + top);
            }
        }
        update();
    }

    /**
     * This public overload is separate from the private no-argument init. It sets the key and
     * handler, and builds at once only if the page is already sized; otherwise the pending layout
     * path builds it.
     */
    public void init(int beginDepoch, EventHandler eventHandler) {
        mBeginDepoch = beginDepoch;
        mEventHandler = eventHandler;
        if (getWidth() > 0 && getHeight() > 0) {
            mLayoutPending = false;
            setupViews();
        }
    }

    public void setDepochSel(int depoch) {
        mDepochSel = depoch;
    }

    public void setDims(SCalendarView.Dims dims) {
        mDims = dims;
        // Any change of dimensions triggers a full rebuild.
        setupViews();
    }

    public void setRange(int min, int max) {
        mMinDepoch = min;
        mMaxDepoch = max;
    }

    public void setWeekMode(boolean weekMode) {
        mWeekMode = weekMode;
        // While layout is still pending, only the flag changes, and the first layout builds with
        // the new mode.
        if (!mLayoutPending)
            setupViews();
    }

    public void setupViews() {
        if (mDims != null && mEventHandler != null) {
            // Each call posts its own rebuild, so several calls in a row rebuild several times.
            // The last one to run determines the children.
            postDelayed(this::doSetupViews, 10);
        }
    }

    public void update() {
        // Calls made before the first doSetupViews are ignored. doSetupViews calls update itself
        // once the children exist.
        if (!mViewsReady) return;
        if (mWeekMode) updateWeekMode();
        else updateMonthMode();
    }

    private void updateWeekMode() {
        for (int col = 0; col < COL_TOTAL; col++) {
            SCalendarWeekView weekView = (SCalendarWeekView) getChildAt(col);
            if (weekView != null) {
                weekView.setDepochSel(mDepochSel);
                weekView.update(mBeginDepoch, col);
            }
        }
        // Each cell's monthBegin is compared with this page month begin. In week mode the label is
        // shown anyway, and the day number counts from the cell's own month begin.
        int pageMonthBegin = getMonthBegin(mBeginDepoch);
        for (int col = 0; col < COL_TOTAL; col++) {
            // Cells follow the seven week views, hence the COL_TOTAL offset.
            SCalendarCellView cellView = (SCalendarCellView) getChildAt(COL_TOTAL + col);
            if (cellView != null) {
                int depoch = mBeginDepoch + col;
                int monthBegin = getMonthBegin(depoch);
                log("(w0," + col + ") depoch " + depoch);
                cellView.setDepochSel(mDepochSel);
                cellView.setRange(mMinDepoch, mMaxDepoch);
                cellView.update(pageMonthBegin, depoch, 0, col, monthBegin);
            }
        }
    }

    private void updateMonthMode() {
        // If mBeginDepoch is a month's first day, adding 31 always lands in the next month,
        // because no month is longer than 31 days. Subtracting 1 lands on the last day of the
        // previous month.
        int nextMonthBegin = getMonthBegin(mBeginDepoch + 31);
        int prevMonthBegin = getMonthBegin(mBeginDepoch - 1);
        log("SCalendarPage update " + mBeginDepoch + " p" + prevMonthBegin + " n" + nextMonthBegin);
        for (int row = 0; row < ROW_TOTAL; row++) {
            for (int col = 0; col < COL_TOTAL; col++) {
                SCalendarCellView cellView = (SCalendarCellView) getChildAt(row * COL_TOTAL + col);
                if (cellView != null) {
                    int depochWeekday = SDateTime.getDepochWeekday(mBeginDepoch);
                    // The grid starts depochWeekday days before mBeginDepoch. With weekday 3, row
                    // 0 col 0 is mBeginDepoch - 3 and row 0 col 3 is mBeginDepoch.
                    int depoch = row * COL_TOTAL + col + mBeginDepoch - depochWeekday;
                    // Days before the page begin take the previous month's begin, days from the
                    // next month's begin onward take that begin, and every other day takes
                    // mBeginDepoch. Only that last group matches pageMonthBegin in the cell and
                    // gets a label.
                    int monthBegin = depoch < mBeginDepoch ? prevMonthBegin : (depoch >= nextMonthBegin ? nextMonthBegin : mBeginDepoch);
                    log("(" + row + "," + col + ") depoch " + depoch);
                    cellView.setDepochSel(mDepochSel);
                    cellView.setRange(mMinDepoch, mMaxDepoch);
                    cellView.update(mBeginDepoch, depoch, row, col, monthBegin);
                }
            }
        }
    }
}
