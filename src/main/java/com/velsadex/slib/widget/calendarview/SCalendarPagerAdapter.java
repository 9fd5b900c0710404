/*
 * A ViewPager adapter that turns begin-depoch keys into SCalendarPage views. The keys live in a
 * SparseIntArray that keeps them in ascending order. Adapter positions map to key indices through
 * getPos, which reverses the order in RTL. instantiateItem returns the Integer key as the page
 * object, and isViewFromObject, getItemPosition and destroyItem map that key back. Created pages
 * are cached by key, and each setter stores its value for new pages and pushes it to cached ones.
 */
package com.velsadex.slib.widget.calendarview;

import android.graphics.PointF;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.velsadex.slib.utils.SScreen;

class SCalendarPagerAdapter extends PagerAdapter {
    private static final String TAG = "SCalendarPagerAdapter";
    private static final boolean DEBUG = false;

    private static void log(String s) {
        if (DEBUG) Log.d(TAG, s);
    }

    /**
     * Each key is stored as both key and value. Only the keys and their sorted index order are
     * used.
     */
    private final SparseIntArray mBegins = new SparseIntArray();
    /**
     * Pages stay cached after destroyItem and leave the cache only through remove or clear.
     */
    private final SparseArray<SCalendarPage> mPages = new SparseArray<>();
    private final SCalendarPage.EventHandler mEventHandler;
    private boolean mWeekMode = false;
    private int mDepochSel = -1;
    private int mMinDepoch = 0;
    private int mMaxDepoch = 0;

    private SCalendarView.Dims mDims;

    private final boolean mIsRtl;

    private int getPos(int position) {
        if (mBegins.size() <= 0) return 0;
        // With 5 keys in RTL, position 0 maps to index 4. With no keys, every position maps to 0.
        return mIsRtl ? mBegins.size() - 1 - position : position;
    }

    public SCalendarPagerAdapter(SCalendarPage.EventHandler eventHandler) {
        mBegins.clear();
        mPages.clear();
        mEventHandler = eventHandler;
        mIsRtl = SScreen.isRTL();
    }

    public void clear() {
        mBegins.clear();
        mPages.clear();
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        log("destroyItem position " + position);
        // Item objects come from instantiateItem as Integer keys. Any other object yields 0, and
        // nothing is removed.
        int beginDepoch = object instanceof Integer ? (Integer) object : 0;
        if (beginDepoch > 0) {
            SCalendarPage page = mPages.get(beginDepoch);
            if (page != null) {
                container.removeView(page);
            } else {
                // When the cache has no page for the key, for example after remove dropped it,
                // every SCalendarPage child that is no longer cached is removed instead.
                for (int c = container.getChildCount() - 1; c >= 0; c--) {
                    View child = container.getChildAt(c);
                    if (child instanceof SCalendarPage
                            && mPages.indexOfValue((SCalendarPage) child) < 0) {
                        container.removeView(child);
                    }
                }
            }
        }
    }

    public int getCount() {
        return mBegins.size();
    }

    public PointF getCenterPoint(int pos, int row, int col) {
        int i = getPos(pos);
        int beginDepoch = mBegins.keyAt(i);
        if (beginDepoch > 0) {
            SCalendarPage page = mPages.get(beginDepoch);
            if (page != null) {
                return page.getCenterPoint(row, col);
            }
        }
        return null;
    }

    public int getItemIndex(int beginDepoch) {
        int i = mBegins.indexOfKey(beginDepoch);
        // This applies the same mirror as getPos, so in RTL a key index of 0 in 5 gives position
        // 4.
        return mIsRtl ? mBegins.size() - 1 - i : i;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        if (object instanceof Integer) {
            int beginDepoch = (Integer)object;
            int i = mBegins.indexOfKey(beginDepoch);
            if (i >= 0) {
                log("getItemPosition " + i);
                // Mirroring is its own inverse, so getPos also converts a key index back into a
                // position.
                return getPos(i);
            } else {
                log("getItemPosition NONE ");
                // A key removed from mBegins reports POSITION_NONE, so ViewPager destroys that
                // item after notifyDataSetChanged.
                return POSITION_NONE;
            }
        }
        return POSITION_UNCHANGED;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        log("instantiateItem position " + position);
        int i = getPos(position);
        int beginDepoch = mBegins.keyAt(i);
        if (beginDepoch > 0) {
            SCalendarPage page = mPages.get(beginDepoch);
            if (page == null) {
                // A new page has no size yet, so its build waits for layout. By then the range and
                // selection set below are in place for the posted doSetupViews.
                page = new SCalendarPage(container.getContext());
                page.setDims(mDims);
                page.setWeekMode(mWeekMode);
                page.init(beginDepoch, mEventHandler);
                page.setRange(mMinDepoch, mMaxDepoch);
                page.setDepochSel(mDepochSel);
                mPages.put(beginDepoch, page);
            }
            // This runs for cached pages too, since destroyItem has already detached them from the
            // container.
            container.addView(page);
        }
        // The key is the item object. A key of 0 or less adds no view.
        return beginDepoch;
    }

    @Override
    public boolean isViewFromObject(@NonNull View v, @NonNull Object o) {
        if (o instanceof Integer) {
            int beginDepoch = (Integer) o;
            return v == mPages.get(beginDepoch);
        }
        return false;
    }

    public int indexOfKey(int beginDepoch) {
        return mBegins.indexOfKey(beginDepoch);
    }

    public int keyAt(int pos) {
        if (mBegins.size() <= 0) return -1;
        int i = getPos(pos);
        return mBegins.keyAt(i);
    }

    public void put(int beginDepoch) {
        // A key that already exists is overwritten, so the count does not grow. Nothing here
        // notifies ViewPager, so the caller must call notifyDataSetChanged.
        mBegins.append(beginDepoch, beginDepoch);
    }

    public void remove(int beginDepoch) {
        mBegins.delete(beginDepoch);
        // Dropping the cached page sends a later destroyItem for this key to the sweep branch.
        mPages.delete(beginDepoch);
    }

    public void setDepochSel(int depoch) {
        // This is only stored; pages receive it when created or through updatePage.
        mDepochSel = depoch;
    }

    public void setDims(SCalendarView.Dims dims) {
        mDims = dims;
        for (int i = 0; i < mPages.size(); i++) {
            SCalendarPage page = mPages.valueAt(i);
            if (page != null) {
                page.setDims(mDims);
            }
        }
    }

    public void setRange(int min, int max) {
        mMinDepoch = min;
        mMaxDepoch = max;
        for (int i = 0; i < mPages.size(); i++) {
            SCalendarPage page = mPages.valueAt(i);
            if (page != null) {
                page.setRange(mMinDepoch, mMaxDepoch);
            }
        }
    }

    public void setWeekMode(boolean weekMode) {
        mWeekMode = weekMode;
        for (int i = 0; i < mPages.size(); i++) {
            SCalendarPage page = mPages.valueAt(i);
            if (page != null) {
                page.setWeekMode(mWeekMode);
            }
        }
    }

    /**
     * Pushes the stored selection to the page at this position and refreshes its cells. A position
     * whose page is not cached is skipped.
     */
    public void updatePage(int pos) {
        int i = getPos(pos);
        int beginDepoch = mBegins.keyAt(i);
        if (beginDepoch > 0) {
            SCalendarPage page = mPages.get(beginDepoch);
            if (page != null) {
                log("update page");
                page.setDepochSel(mDepochSel);
                page.update();
            }
        }
    }
}
