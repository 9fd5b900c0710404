/*
 * Shows a calendar as swipeable pages, each keyed by the day number (depoch) of a month or week
 * begin, and keeps loaded pages around the displayed one. The public setters store the range,
 * dims, selection and mode in fields, and push them into the attached SCalendarPagerAdapter when
 * there is one. doInit rebuilds that adapter from those fields, so reset and setWeekMode keep this
 * state across a rebuild. Selecting a page updates mDepochBegin, and near either end of the loaded
 * pages it schedules deferred work through tryCreatePage. createPages clamps to the range and
 * fills in missing neighbours, and the static triggerCreatePages lets other classes run it. Page
 * changes, scroll state, clicks and creation of the pages' cell views are passed to the
 * EventHandler.
 */
package com.velsadex.slib.widget.calendarview;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.velsadex.slib.core.SHandler;
import com.velsadex.slib.login.IndexedRunnable;
import com.velsadex.slib.utils.SDateTime;

import androidx.viewpager.widget.ViewPager;

public class SCalendarViewPager extends ViewPager {
    private static final String TAG = "SCalendarViewPager";
    private static final boolean DEBUG = false;

    private static void log(String msg) {
    }

    // There will be PAGE_PRELOAD_SPAN pages after and before the displayed ones, including the display ones.
    private static final int PAGE_PRELOAD_SPAN = 6;
    // When the PAGE_PRELOAD_EDGE-th page is displayed, there will be a check to decide whether create some pages.
    private static final int PAGE_PRELOAD_EDGE = 4;

    /**
     * When true, onPageSelected skips pageChanged; init sets it to false.
     */
    private boolean mHandlingPages;
    private boolean mIsWeekMode;
    /**
     * Selected day number, 0 until set; setWeekMode treats values of 0 or below as no selection
     * when switching into week mode.
     */
    private int mDepochSel;
    private SCalendarView.Dims mDims;
    private EventHandler mEventHandler;
    /**
     * Range bounds in day numbers; a value of 0 or less leaves that side unbounded, as the > 0
     * checks here and in notInRange show.
     */
    private int mMinDepoch;
    private int mMaxDepoch;

    // mDepochBegin is a month/week begin
    private int mDepochBegin;

    public SCalendarViewPager(Context context) {
        this(context, null);
    }

    public SCalendarViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Static entry that lets code outside this class run the private createPages on a given pager.
     */
    public static void triggerCreatePages(SCalendarViewPager pager) {
        pager.createPages();
    }

    /**
     * Returns null when no adapter is attached; otherwise the adapter gives the cell centre on the
     * current page.
     */
    public PointF getCenterPoint(int row, int column) {
        SCalendarPagerAdapter adapter = (SCalendarPagerAdapter) getAdapter();
        if (adapter != null) {
            return adapter.getCenterPoint(getCurrentItem(), row, column);
        }
        return null;
    }

    /**
     * Key of the current page, a month or week begin depending on the mode; 0 when no adapter is
     * attached.
     */
    public int getCurMonthBegin() {
        int monthBegin = 0;
        SCalendarPagerAdapter adapter = (SCalendarPagerAdapter) getAdapter();
        if (adapter != null) {
            monthBegin = adapter.keyAt(getCurrentItem());
        }
        return monthBegin;
    }

    /**
     * The handler is stored before doInit so that the new adapter's callbacks and the first
     * onPageChanged reach it.
     */
    public void init(EventHandler handler) {
        log("init");
        mEventHandler = handler;
        doInit();
    }

    /**
     * Does nothing before the first init. The pager is detached from the old adapter before its
     * pages are cleared, and doInit then builds a fresh adapter from the stored fields.
     */
    public void reset() {
        SCalendarPagerAdapter adapter = (SCalendarPagerAdapter) getAdapter();
        if (adapter == null) {
            return;
        }

        setAdapter(null);
        adapter.clear();
        doInit();
    }

    /**
     * Rounds depoch down to the begin of its month or week in the current mode, and moves to the
     * adapter index of that key.
     */
    public void scrollToDepoch(int depoch) {
        SCalendarPagerAdapter adapter = (SCalendarPagerAdapter) getAdapter();
        if (adapter == null) {
            return;
        }

        mDepochBegin = getPageBegin(depoch);
        setCurrentItem(adapter.getItemIndex(mDepochBegin));
    }

    public void setDepochSel(int depochSel) {
        mDepochSel = depochSel;

        SCalendarPagerAdapter adapter = (SCalendarPagerAdapter) getAdapter();
        if (adapter != null) {
            adapter.setDepochSel(mDepochSel);
        }
    }

    public void setDims(SCalendarView.Dims dims) {
        mDims = dims;
        SCalendarPagerAdapter adapter = (SCalendarPagerAdapter) getAdapter();
        if (adapter == null) {
            return;
        }

        adapter.setDims(mDims);
    }

    /**
     * The bounds are stored even without an adapter, so that doInit applies them later.
     */
    public void setRange(int minDepoch, int maxDepoch) {
        mMinDepoch = minDepoch;
        mMaxDepoch = maxDepoch;
        SCalendarPagerAdapter adapter = (SCalendarPagerAdapter) getAdapter();
        if (adapter == null) {
            return;
        }

        adapter.setRange(minDepoch, maxDepoch);

        boolean needDataChange = false;
        int minBegin = 0;
        if (mMinDepoch > 0) {
            minBegin = getPageBegin(mMinDepoch);
            // Clamp the current page begin to the range
            if (mDepochBegin < minBegin) {
                mDepochBegin = minBegin;
                needDataChange = true;
            }
        }

        int maxBegin = 0;
        if (mMaxDepoch > 0) {
            maxBegin = getPageBegin(mMaxDepoch);
            // Clamp the current page begin to the range
            if (mDepochBegin > maxBegin) {
                mDepochBegin = maxBegin;
                needDataChange = true;
            }
        }

        // Walks the indices downward so that removing a key does not shift entries still to be
        // visited. minBegin is the begin of the page that holds mMinDepoch, so with a minimum on
        // the 15th the page for that month stays.
        for (int i = getPageCount() - 1; i >= 0; i--) {
            int curDepoch = adapter.keyAt(i);
            if (notInRange(curDepoch, minBegin, maxBegin)) {
                adapter.remove(curDepoch);
                needDataChange = true;
            } else {
                log("begin: " +curDepoch);
            }
        }

        // A single notify covers all clamps and removals made above.
        if (needDataChange) {
            log("notifyDataSetChanged 2");
            adapter.notifyDataSetChanged();
        }
    }

    public void setWeekMode(boolean isWeekMode) {
        // An unchanged mode returns early, so the adapter is not rebuilt.
        if (mIsWeekMode == isWeekMode) {
            return;
        }
        mIsWeekMode = isWeekMode;
        int targetDepoch;
        if (mIsWeekMode) {
            // Show the selected day's week if it is in the displayed month, else the displayed month's first week.
            targetDepoch = mDepochBegin;
            if (mDepochSel > 0 && getMonthBegin(targetDepoch) == getMonthBegin(mDepochSel)) {
                targetDepoch = mDepochSel;
            }
        } else {
            // Show the month of the selected day if it is in the displayed week, else the month of the week's last day.
            targetDepoch = mDepochSel;
            // selWeekBegin is the week begin of the displayed page, compared with the selection's
            // week.
            int selWeekBegin = SDateTime.getWeekBeginDepoch(mDepochBegin);
            if (selWeekBegin != SDateTime.getWeekBeginDepoch(mDepochSel)) {
                // Example: the displayed week begins on day 1000 and the selection is in another
                // week, so the target becomes 1006, the week's last day, and its month is shown.
                targetDepoch =selWeekBegin + 6;
            }
        }
        // getPageBegin already sees the new mode, so the target rounds to a week begin when
        // entering week mode and to a month begin when leaving it.
        mDepochBegin = getPageBegin(targetDepoch);
        SCalendarPagerAdapter adapter = (SCalendarPagerAdapter) getAdapter();
        if (adapter != null) {
            adapter.setWeekMode(mIsWeekMode);
        }
        // reset rebuilds the adapter, seeds it with mDepochBegin and reports that page through
        // onPageChanged.
        reset();
    }

    public void updateCurPage() {
        log("updateCurPage");
        update(getCurrentItem());
    }

    /**
     * Adds begin to the adapter only when it lies within the bounds, and returns whether it was
     * added; callers notify the adapter themselves.
     */
    private boolean createPage(int begin, int minBegin, int maxBegin) {
        boolean created = false;
        SCalendarPagerAdapter adapter = (SCalendarPagerAdapter) getAdapter();
        if (adapter == null) {
            return false;
        }

        log("createPage within " + minBegin + " ~ " + maxBegin);
        if (notInRange(begin, minBegin, maxBegin)) {
            log("createPage FAILED " + begin);
        } else {
            log("createPage " + begin);
            adapter.put(begin);
            created = true;
        }

        return created;
    }

    /**
     * Keeps the current page plus preloaded neighbours. With PAGE_PRELOAD_SPAN 6, nextPageBegin
     * walks forward 6 pages and prevPageBegin walks back over the current page and 5 earlier
     * ones, giving at most 12 pages. The adapter is notified only if something changed.
     */
    private void createPages() {
        boolean changed = false;
        SCalendarPagerAdapter adapter = (SCalendarPagerAdapter) getAdapter();
        if (adapter == null) {
            return;
        }

        log("==========================");
        log("mMinDepoch " + mMinDepoch);
        log("mMaxDepoch " + mMaxDepoch);
        int oldDepochBegin = mDepochBegin;
        int minBegin = 0;
        if (mMinDepoch > 0) {
            minBegin = getPageBegin(mMinDepoch);
            // Clamp the current page begin to the range
            if (mDepochBegin < minBegin) {
                mDepochBegin = minBegin;
                changed = true;
            }
        }

        int maxBegin = 0;
        if (mMaxDepoch > 0) {
            maxBegin = getPageBegin(mMaxDepoch);
            // Clamp the current page begin to the range
            if (mDepochBegin > maxBegin) {
                mDepochBegin = maxBegin;
                changed = true;
            }
        }

        // When the current begin was clamped, the out-of-range page it pointed to is removed and
        // the handler is told of the new current page.
        if (changed) {
            removePage(oldDepochBegin);
            if (mEventHandler != null) {
                mEventHandler.onPageChanged(mDepochBegin);
            }
        }

        log("minBegin " + minBegin);
        log("maxBegin " + maxBegin);
        log("getPageCount " + getPageCount());
        if (adapter.indexOfKey(mDepochBegin) < 0) {
            // createPage sits on the left of || so that it still runs when changed is already
            // true.
            changed = createPage(mDepochBegin, minBegin, maxBegin) || changed;
        }
        log("changed 1 " + changed);
        int nextPageBegin = mDepochBegin;
        int prevPageBegin = mDepochBegin;
        for (int i = 0; i < PAGE_PRELOAD_SPAN; i++) {
            nextPageBegin = getNextPageBegin(nextPageBegin);
            log("[i] " + i);
            log("nextBegin " + nextPageBegin);
            if (adapter.indexOfKey(prevPageBegin) < 0) {
                changed = createPage(prevPageBegin, minBegin, maxBegin) || changed;
            }
            log("changed 2 " + changed);
            // getPrevPageBegin subtracts one more day, so a begin minus 2 days falls in the
            // previous month or week and rounds to that begin.
            prevPageBegin = getPrevPageBegin(prevPageBegin - 1);
            if (adapter.indexOfKey(nextPageBegin) < 0) {
                changed = createPage(nextPageBegin, minBegin, maxBegin) || changed;
            }
            log("changed 3 " + changed);
        }
        log("mCreateRunnable " + changed);
        log("==========================");
        if (changed) {
            log("notifyDataSetChanged 1");
            adapter.notifyDataSetChanged();
        }
    }

    private void doInit() {
        // Wraps mEventHandler so that pages fall back to default cell and week views when no
        // handler is set; clicks are forwarded only if a handler exists.
        SCalendarPagerAdapter adapter = new SCalendarPagerAdapter(
                new SCalendarPage.EventHandler() {
            @Override
            public SCalendarCellView newCellView(Context context) {
                SCalendarCellView ret;
                if (mEventHandler != null) {
                    ret = mEventHandler.newCellView(context);
                } else {
                    ret = new SCalendarCellView(context);
                }
                return ret;
            }

            @Override
            public SCalendarWeekView newWeekView(Context context) {
                SCalendarWeekView ret;
                if (mEventHandler != null) {
                    ret = mEventHandler.newWeekView(context);
                } else {
                    ret = new SCalendarWeekView(context);
                }
                return ret;
            }

            @Override
            public void onBlankClicked(int depoch, int row, int column) {
                if (mEventHandler != null) {
                    mEventHandler.onBlankClicked(depoch, row, column);
                }
            }

            @Override
            public void onSelected(int depoch, int row, int column) {
                if (mEventHandler != null) {
                    mEventHandler.onSelected(depoch, row, column);
                }
            }
        });
        // The adapter is configured and seeded with the current page before it is attached, so
        // getItemIndex below can find mDepochBegin.
        adapter.setDims(mDims);
        adapter.setRange(mMinDepoch, mMaxDepoch);
        adapter.setWeekMode(mIsWeekMode);
        adapter.setDepochSel(mDepochSel);
        adapter.put(mDepochBegin);
        setAdapter(adapter);
        if (mEventHandler != null) {
            mEventHandler.onPageChanged(mDepochBegin);
        }
        // Only the current page is in the adapter at this point; further pages are left to the
        // runnable posted by tryCreatePage.
        tryCreatePage();
        setCurrentItem(adapter.getItemIndex(mDepochBegin));
    }

    /**
     * Adding 31 days to a month begin always lands in the next month: the 1st of a 31-day month
     * plus 31 is the 1st of the next, and the 1st of a 28-day month plus 31 is the 4th of the
     * month after. Both round to that month's begin, and in week mode 7 days is exactly one week.
     */
    private int getNextPageBegin(int depoch) {
        depoch += mIsWeekMode ? 7 : 31;
        return getPageBegin(depoch);
    }

    /**
     * Rounds a day down to the begin of its week or its month, according to the current mode.
     */
    private int getPageBegin(int depoch) {
        int ret;
        if (mIsWeekMode) {
            ret = SDateTime.getWeekBeginDepoch(depoch);
        } else {
            ret = getMonthBegin(depoch);
        }
        return ret;
    }

    private int getPageCount() {
        int ret = 0;
        SCalendarPagerAdapter adapter = (SCalendarPagerAdapter) getAdapter();
        if (adapter != null) {
            ret = adapter.getCount();
        }
        return ret;
    }

    private int getPrevPageBegin(int depoch) {
        return getPageBegin(depoch - 1);
    }

    /**
     * Runs from the constructor while mIsWeekMode is still false, so the first page begin is the
     * month begin of SDateTime.getDepoch(0).
     */
    private void init() {
        mHandlingPages = false;
        mDepochBegin = getPageBegin(SDateTime.getDepoch(0));
        addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                log("onPageScrolled: " + position + "," + positionOffset + "," + positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                log("onPageSelected: " + position);
                if (mHandlingPages) {
                    return;
                }
                pageChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                log("onPageScrollStateChanged: " + state);
                if (mEventHandler != null) {
                    // ViewPager reports idle as 0 and dragging or settling as positive values, so
                    // any non-idle state counts as scrolling.
                    mEventHandler.onScrollStatusChanged(state > 0);
                }
            }
        });
    }

    /**
     * Converts the day number to an epoch at day begin, takes that epoch's month begin, and
     * converts it back to a day number.
     */
    public static int getMonthBegin(int depoch) {
        int monthBegin =  SDateTime.getMonthBegin(SDateTime.getDayBeginEpoch(depoch));
        log("epoch " + monthBegin);
        return SDateTime.getDepoch(monthBegin);
    }

    /**
     * A bound of 0 or less disables that side; for example, with min 100 and max 0, 99 is out
     * while any value from 100 up is in.
     */
    private static boolean notInRange(int depoch, int minDepoch, int maxDepoch) {
        return  ((minDepoch > 0) && (depoch < minDepoch)) ||
                ((maxDepoch > 0) && (depoch > maxDepoch));
    }

    private void pageChanged() {
        SCalendarPagerAdapter adapter = (SCalendarPagerAdapter) getAdapter();
        if (adapter != null) {
            int position = getCurrentItem();
            int begin = adapter.keyAt(position);
            // A key of 0 or less is not taken as the current begin and is not reported.
            if (begin > 0) {
                mDepochBegin = begin;
                if (mEventHandler != null) {
                    mEventHandler.onPageChanged(begin);
                }
            }

            // Within PAGE_PRELOAD_EDGE pages of either end, more pages are requested; with 12
            // pages loaded, positions 0 to 3 and 8 to 11 trigger it.
            if (position < PAGE_PRELOAD_EDGE || position >= getPageCount() - PAGE_PRELOAD_EDGE) {
                tryCreatePage();
            }
        }
    }

    private void removePage(int begin) {
        SCalendarPagerAdapter adapter = (SCalendarPagerAdapter) getAdapter();
        if (adapter == null) {
            return;
        }
        adapter.remove(begin);
    }

    private void tryCreatePage() {
        SHandler handler = new SHandler();
        handler.postDelayed(new IndexedRunnable(3, this), 10);
    }

    /**
     * Positions outside the adapter's count are ignored.
     */
    private void update(int position) {
        SCalendarPagerAdapter adapter = (SCalendarPagerAdapter) getAdapter();
        if (adapter != null) {
            if ((position >= 0) && (position < adapter.getCount())) {
                log("update: " + position);
                adapter.updatePage(position);
            }
        }
    }

    /**
     * Callbacks from the pager: the two factories supply the views each page builds, and the rest
     * report clicks, page changes and scroll state.
     */
    public interface EventHandler {
        SCalendarCellView newCellView(Context context);
        SCalendarWeekView newWeekView(Context context);
        void onBlankClicked(int depoch, int row, int column);
        void onPageChanged(int depochBegin);
        void onScrollStatusChanged(boolean isScrolling);
        void onSelected(int depoch, int row, int column);
    }
}
