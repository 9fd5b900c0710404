/*
 * Lays out a calendar with a month label, a row of seven weekday headers and a paging grid of day
 * cells (SCalendarViewPager), in month or single-week mode. Header, weekday row and pager are only
 * filled once the view has a non-zero width; until then update() does nothing, and the first
 * layout change with a width runs setupViews(). Callers must call init(EventHandler) to size the
 * pager and wire its callbacks. Page changes flow from the pager into mPageBeginDepoch and then
 * refresh the header and weekday labels, and selection changes go through select() so the client
 * handler can veto a refresh.
 */
package com.velsadex.slib.widget.calendarview;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.velsadex.slib.R;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.utils.SScreen;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class SCalendarView extends LinearLayout {
    private static final boolean DEBUG = false;
    private static final String TAG = "SCalendarView";

    /**
     * Sizes in dp used for the weekday row, the day cells and the side padding; sizing methods
     * swap a bad value for the matching DEFAULT_* constant.
     */
    public static class Dims {
        public static final float DEFAULT_W_PADDING_DP = 5.F;
        public static final float DEFAULT_WEEK_HEIGHT_DP = 34.F;
        public static final float DEFAULT_CELL_HEIGHT_DP = 55.F;

        public float weekHeightDp = DEFAULT_WEEK_HEIGHT_DP;
        public float cellHeightDp = DEFAULT_CELL_HEIGHT_DP;
        public float wPaddingDp = DEFAULT_W_PADDING_DP;
    }

    /**
     * Client callbacks. Days are passed as depoch values, which updateHeader turns into
     * milliseconds by multiplying by 86400000.
     */
    public interface EventHandler {
        void onBlankClicked(int depoch, int rowIndex, int columnIndex);
        /**
         * The return value decides whether the calendar refreshes after the selection: true
         * refreshes it, false leaves it as is.
         */
        boolean onSelected(int depoch, int rowIndex, int columnIndex);

        void onPageChanged(int pageBeginDepoch);
        void onScrollStatusChanged(boolean isScrolling);
    }

    /**
     * Read once in init(); prev/next arrow directions are swapped when this is true.
     */
    private boolean mIsRtl;

    private boolean mWeekMode = false;

    /**
     * Selected day, or -1 when nothing is selected; unSelect() resets it to -1.
     */
    private int mDepochSel = -1;

    private Dims mDims;

    private SCalendarViewPager mCalendarViewPager;

    private EventHandler mEventHandler;

    /**
     * True until the view has a non-zero width; while set, update() returns at once so nothing is
     * drawn against a zero width.
     */
    private boolean mLayoutPending;

    /**
     * First day of the page on screen, set by the pager's onPageChanged; it is 0 until the first
     * page change is reported.
     */
    private int mPageBeginDepoch = 0;

    private static void log(String txt) {
        // Debug logging is disabled.
    }

    /**
     * Hook for sizes; init() uses a default Dims whenever this returns null.
     */
    public Dims dims() {
        return null;
    }

    public SCalendarView(Context context) {
        this(context, null);
    }

    public SCalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    public SCalendarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    /**
     * The layout must be inflated before any findViewById call below, and the pager must get its
     * Dims before it is used.
     */
    private void init() {
        mIsRtl = SScreen.isRTL();

        View.inflate(getContext(), R.layout.slib_lay_calendar_view, this);

        // In a constructor the width is normally still 0, so setup is usually deferred to
        // onLayoutChanged.
        if (getWidth() > 0) {
            mLayoutPending = false;
            setupViews();
        } else {
            mLayoutPending = true;
        }

        addOnLayoutChangeListener(this::onLayoutChanged);

        if ((mDims = dims()) == null) {
            mDims = new Dims();
        }
        mCalendarViewPager = findViewById(R.id.slib_cv_cvp_pager);
        mCalendarViewPager.setDims(mDims);
        initHeader();
        initWeeks();
    }

    /**
     * Rebuilds the weekday header row: it is hidden in week mode, otherwise refilled with exactly
     * seven fresh views so repeated calls don't pile up children.
     */
    private void initWeeks() {
        final ViewGroup layWeeks = findViewById(R.id.slib_cv_lay_weeks);
        if (mWeekMode) {
            layWeeks.setVisibility(GONE);
        } else {
            layWeeks.setVisibility(VISIBLE);
            // Any negative padding falls back to the default; 0 is kept and means no padding.
            float padding = mDims.wPaddingDp < 0.F ? Dims.DEFAULT_W_PADDING_DP : mDims.wPaddingDp;
            padding = SScreen.dp2Px(padding);
            layWeeks.setPadding((int) padding, 0, (int) padding, 0);

            layWeeks.removeAllViews();
            for (int columnIndex = 0; columnIndex < 7; columnIndex ++) {
                final SCalendarWeekView weekView = newWeekView(getContext());
                weekView.setWeekMode(mWeekMode);
                weekView.setDepochSel(mDepochSel);
                // Weekday headers only show labels, so their events go to a handler that does
                // nothing.
                weekView.setEventHandler(SCalendarView::ignoreWeekEvent);
                layWeeks.addView(weekView);
            }
        }
    }

    /**
     * Runs the deferred setup once, on the first layout pass that gives a width; clearing the flag
     * first keeps later layout passes from repeating it.
     */
    public void onLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (mLayoutPending && getWidth() > 0) {
            mLayoutPending = false;
            setupViews();
        }
    }

    public static void ignoreWeekEvent(int position, int depoch) {
        // Events from the week header views are ignored.
    }

    void onPrevClicked(View v) {
        log("onPrevBtnClicked");
        onPrevBtnClicked();
    }

    void onNextClicked(View v) {
        log("onNextBtnClicked");
        onNextBtnClicked();
    }

    void onTodayClicked(View v) {
        returnToday();
    }

    /**
     * Each button is optional; a layout without one of these ids just gets no listener for it.
     */
    public void initHeader() {
        View sib = findViewById(R.id.slib_cv_sib_prev);
        if (sib != null) {
            sib.setOnClickListener(this::onPrevClicked);
        }
        sib = findViewById(R.id.slib_cv_sib_next);
        if (sib != null) {
            sib.setOnClickListener(this::onNextClicked);
        }
        sib = findViewById(R.id.slib_cv_sib_back_today);
        if (sib != null) {
            sib.setOnClickListener(this::onTodayClicked);
        }
    }

    public SCalendarCellView newCellView(Context context) {
        return new SCalendarCellView(context);
    }

    public SCalendarWeekView newWeekView(Context context) {
        return new SCalendarWeekView(context);
    }

    public void onPrevBtnClicked() {
        prevMonth();
    }

    public void onNextBtnClicked() {
        nextMonth();
    }

    public void nextMonth() {
        if (mCalendarViewPager != null) {
            // Under RTL the next page lies to the left, so the scroll direction is mirrored;
            // prevMonth does the reverse.
            mCalendarViewPager.arrowScroll(mIsRtl ? ViewPager2.FOCUS_LEFT : ViewPager2.FOCUS_RIGHT);
        }
    }

    public void prevMonth() {
        if (mCalendarViewPager != null) {
            mCalendarViewPager.arrowScroll(mIsRtl ? ViewPager2.FOCUS_RIGHT : ViewPager2.FOCUS_LEFT);
        }
    }

    public int getCurMonthBegin() {
        if (mCalendarViewPager == null) {
            return 0;
        }
        return mCalendarViewPager.getCurMonthBegin();
    }

    public int getSelectedDepoch() {
        return mDepochSel;
    }

    /**
     * Selects today (SDateTime.getDepoch(0)) and scrolls to it. With enableCallback false the
     * handler is skipped and the view always refreshes; otherwise the handler is told with row and
     * column -1, meaning no cell position, and its false return skips the refresh.
     */
    public void returnToday(boolean enableCallback) {
        mDepochSel = SDateTime.getDepoch(0);
        if (mCalendarViewPager != null) {
            mCalendarViewPager.setDepochSel(mDepochSel);
            mCalendarViewPager.scrollToDepoch(mDepochSel);
        }
        if (!enableCallback || mEventHandler == null || mEventHandler.onSelected(mDepochSel, -1, -1)) {
            update();
        }
    }

    public void returnToday() {
        returnToday(true);
    }

    /**
     * In week mode a page covers seven days from mPageBeginDepoch, so with a page start of 100 the
     * days 100 to 106 count; in month mode both days must share the same month start.
     */
    public boolean isTodayInCurPage() {
        boolean isTodayInCurPage = false;

        int today = SDateTime.getDepoch(0);
        if (mWeekMode) {
            if (today >= mPageBeginDepoch) {
                if (today < mPageBeginDepoch + 7) {
                    isTodayInCurPage = true;
                }
            }
        } else {
            if (SCalendarViewPager.getMonthBegin(mPageBeginDepoch) == SCalendarViewPager.getMonthBegin(today)) {
                isTodayInCurPage = true;
            }
        }
        return isTodayInCurPage;
    }

    public boolean isSelDateInCurPage() {
        boolean isInCurPage = false;
        if (mWeekMode) {
            // Same test as isTodayInCurPage but for the selection; with no selection (-1) the week
            // test fails for any page start above -1.
            if (mDepochSel >= mPageBeginDepoch) {
                if (mDepochSel < mPageBeginDepoch + 7) {
                    isInCurPage = true;
                }
            }
        } else {
            if (SCalendarViewPager.getMonthBegin(mPageBeginDepoch) == SCalendarViewPager.getMonthBegin(mDepochSel)) {
                isInCurPage = true;
            }
        }
        return isInCurPage;
    }

    public void scrollTo(int depoch) {
        if (mCalendarViewPager != null) {
            mCalendarViewPager.scrollToDepoch(depoch);
        }
    }

    public void setWeekMode(boolean enabled) {
        mWeekMode = enabled;
        if (mCalendarViewPager == null) {
            return;
        }
        initWeeks();
        updateViewPagerSize();
        mCalendarViewPager.setWeekMode(enabled);
    }

    public boolean isWeekMode() {
        return mWeekMode;
    }

    private static int getMonthBegin(int depoch) {
        int monthBeginEpoch = SDateTime.getMonthBegin(SDateTime.getDayBeginEpoch(depoch));
        log("epoch " + monthBeginEpoch);
        return SDateTime.getDepoch(monthBeginEpoch);
    }

    /**
     * Sizes the pager from Dims: a cell height or week height of 0 or less falls back to its
     * default before conversion to pixels.
     */
    private void updateViewPagerSize() {
        ViewGroup.MarginLayoutParams pagerLay = (MarginLayoutParams) mCalendarViewPager.getLayoutParams();
        float cellHeight = mDims.cellHeightDp <= 0.F ? Dims.DEFAULT_CELL_HEIGHT_DP : mDims.cellHeightDp;
        cellHeight = SScreen.dp2Px(cellHeight);
        if (mWeekMode) {
            float weekHeight = mDims.weekHeightDp <= 0.F ? Dims.DEFAULT_WEEK_HEIGHT_DP : mDims.weekHeightDp;
            weekHeight = SScreen.dp2Px(weekHeight);
            // Week mode shows one cell row plus a weekday strip inside the pager; with defaults
            // that is 55 dp plus 34 dp, each converted separately.
            pagerLay.height = (int) (cellHeight + weekHeight);
        } else {
            // Month mode shows SCalendarPage.ROW_TOTAL rows of cells.
            pagerLay.height = (int) (cellHeight * SCalendarPage.ROW_TOTAL);
        }
        float wPadding = mDims.wPaddingDp;
        if (wPadding < 0.F) {
            wPadding = Dims.DEFAULT_W_PADDING_DP;
        }
        // Side margins match the padding of the weekday row so the columns of the pager and the
        // headers line up.
        pagerLay.leftMargin = pagerLay.rightMargin = SScreen.dp2Px(wPadding);
        mCalendarViewPager.setLayoutParams(pagerLay);
    }

    /**
     * Sizes the seven weekday headers to one seventh of the width left after padding and refreshes
     * their labels for the current page.
     */
    private void updateWeeks() {
        ViewGroup weeksLay = findViewById(R.id.slib_cv_lay_weeks);
        // Fewer than seven children means initWeeks never filled the row, as when week mode was on
        // from the start, so there is nothing to size.
        if (weeksLay.getChildCount() < 7) {
            return;
        }

        float wPadding = mDims.wPaddingDp;
        if (wPadding < 0.F) {
            wPadding = Dims.DEFAULT_W_PADDING_DP;
        }
        wPadding = SScreen.dp2Px(wPadding);
        // For example a width of 1080 px with 15 px padding gives (1080 - 30) / 7 = 150 px per
        // column; the cast drops any fraction.
        int cellWidth = (int) ((getWidth() - wPadding * 2) / 7);

        float weekHeight = mDims.weekHeightDp;
        if (weekHeight < 0.F) {
            weekHeight = Dims.DEFAULT_WEEK_HEIGHT_DP;
        }
        weekHeight = SScreen.dp2Px(weekHeight);

        for (int columnIndex = 0; columnIndex < 7; columnIndex ++) {
            SCalendarWeekView weekView = (SCalendarWeekView) weeksLay.getChildAt(columnIndex);
            if (weekView != null) {
                ViewGroup.LayoutParams weekLay = weekView.getLayoutParams();
                weekLay.width = cellWidth;
                weekLay.height = (int) weekHeight;
                weekView.setLayoutParams(weekLay);
                weekView.update(mPageBeginDepoch, columnIndex);
            }
        }
    }

    /**
     * Deferred first setup, run once the width is known; update() comes last because it does
     * nothing while mLayoutPending is set, which is cleared just before this runs.
     */
    private void setupViews() {
        updateHeader(mPageBeginDepoch);
        updateWeeks();
        update();
    }

    /**
     * The label shows the month of the given day, formatted with the pattern from
     * slib_yyyymm_format.
     */
    public void updateHeader(int depoch) {
        TextView label = findViewById(R.id.slib_cv_tv_month);
        if (label != null) {
            SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getInstance();
            sdf.applyPattern(getContext().getString(R.string.slib_yyyymm_format));
            // The day count times 86400000 gives the millisecond time of the start of that day.
            label.setText(sdf.format(depoch * 86400000L));
        }
    }

    /**
     * Shared path for taps from the pager and for select(int); the selection is stored here and in
     * the pager before the handler is asked.
     */
    private void select(int depoch, int rowIndex, int columnIndex) {
        mDepochSel = depoch;
        if (mCalendarViewPager != null) {
            mCalendarViewPager.setDepochSel(depoch);
        }

        // The view refreshes when no handler is set, or when the handler returns true.
        if (mEventHandler == null || mEventHandler.onSelected(depoch, rowIndex, columnIndex)) {
            update();
        }
    }

    public void select(int depoch) {
        select(depoch, -1, -1);
    }

    /**
     * Clears the selection in both this view and the pager; refresh false leaves the redraw to a
     * later update().
     */
    public void unSelect(boolean refresh) {
        mDepochSel = -1;
        if (mCalendarViewPager != null) {
            mCalendarViewPager.setDepochSel(-1);
        }
        if (refresh) {
            update();
        }
    }

    public void setRange(int depochMin, int depochMax) {
        if (mCalendarViewPager != null) {
            mCalendarViewPager.setRange(depochMin, depochMax);
        }
    }

    /**
     * Must be called before the calendar is used: it sizes the pager and connects the pager's
     * callbacks, which route cell creation back to the overridable factory methods here.
     */
    public void init(EventHandler handler) {
        updateViewPagerSize();
        mEventHandler = handler;
        if (mCalendarViewPager != null) {
            mCalendarViewPager.init(new SCalendarViewPager.EventHandler() {
                @Override
                public SCalendarCellView newCellView(Context context) {
                    return SCalendarView.this.newCellView(context);
                }

                @Override
                public SCalendarWeekView newWeekView(Context context) {
                    return SCalendarView.this.newWeekView(context);
                }

                @Override
                public void onPageChanged(int pageBeginDepoch) {
                    // The new page start has to be stored before the header and weekday labels are
                    // refreshed, since both read mPageBeginDepoch.
                    mPageBeginDepoch = pageBeginDepoch;
                    updateHeader(mPageBeginDepoch);
                    updateWeeks();
                    if (mEventHandler != null) {
                        mEventHandler.onPageChanged(pageBeginDepoch);
                    }
                    update();
                }

                @Override
                public void onBlankClicked(int depoch, int rowIndex, int columnIndex) {
                    if (mEventHandler != null) {
                        mEventHandler.onBlankClicked(depoch, rowIndex, columnIndex);
                    }
                }

                @Override
                public void onSelected(int depoch, int rowIndex, int columnIndex) {
                    // Goes through select() so the client's onSelected return value decides
                    // whether the view refreshes.
                    SCalendarView.this.select(depoch, rowIndex, columnIndex);
                }

                @Override
                public void onScrollStatusChanged(boolean isScrolling) {
                    if (mEventHandler != null) {
                        mEventHandler.onScrollStatusChanged(isScrolling);
                    }
                }
            });
        }
    }

    /**
     * Redraws the month label and the pager's current page; calls made before the first layout
     * with a width are ignored, and setupViews repeats this work later.
     */
    public void update() {
        if (mLayoutPending) {
            return;
        }
        log("update");

        updateHeader(mPageBeginDepoch);

        if (mCalendarViewPager != null) {
            mCalendarViewPager.updateCurPage();
        }
    }

    /**
     * The pager reports the cell centre in its own coordinates; adding its left and top gives a
     * point in this view's coordinates.
     */
    public PointF getCenterPoint(int rowIndex, int columnIndex) {
        if (mCalendarViewPager != null) {
            PointF pt = mCalendarViewPager.getCenterPoint(rowIndex, columnIndex);
            pt.x += mCalendarViewPager.getLeft();
            pt.y += mCalendarViewPager.getTop();
            return pt;
        }
        return null;
    }

    /**
     * Keeps an enclosing ViewPager2 from intercepting touch events.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Asks the parents not to intercept while this calendar sits anywhere inside a ViewPager2,
        // so horizontal swipes reach the inner pager; returning false never takes the events for
        // this view itself.
        log("onInterceptTouchEvent");
        ViewPager2 parentViewPager = getParentViewPager();
        if (parentViewPager != null) {
            requestDisallowInterceptTouchEvent(true);
        }
        return false;
    }

    /**
     * Walks up the parent chain and returns the first ViewPager2 found, or null when the chain
     * ends or reaches a parent that is not a View.
     */
    private ViewPager2 getParentViewPager() {
        log("getParentViewPager IN");
        View v = this;
        String str;
        ViewParent parent;
        while (true) {
            if (v.getParent() == null) {
                str = "getParentViewPager FAIL2";
                break;
            }
            log("================> PARENT check");
            if (v.getParent() instanceof ViewPager2) {
                log("getParentViewPager FOUND");
                return (ViewPager2) v.getParent();
            }
            parent = v.getParent();
            // The top of a view tree can be a ViewParent that is not a View, so the walk must stop
            // before the cast below.
            if (parent == null || !(parent instanceof View)) {
                str = "getParentViewPager FAIL1";
                break;
            }
            v = (View) v.getParent();
        }
        log(str);
        return null;
    }
}
