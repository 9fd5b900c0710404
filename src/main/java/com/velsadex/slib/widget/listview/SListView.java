/*
 * Builds a RecyclerView that owns its adapter and layout manager: public setAdapter and
 * setLayoutManager do nothing, and setupLayoutManager chooses a grid or linear manager from the
 * grid count, the orientation and whether the list is empty. The constructor reads the styled
 * attributes before init creates the adapter, because the adapter copies the empty-list settings.
 * Real layout waits until the view first has a nonzero size; the layout-change listener then runs
 * tryInitLayout, which applies the stored size and attaches the adapter. Every notify method
 * attaches the adapter on its first call and only notifies after that. Scroll events go to a
 * ScrollHandler, and touches can stop a horizontal ViewPager2 parent from taking the gesture.
 */
package com.velsadex.slib.widget.listview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.velsadex.slib.R;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.utils.SResizableFontManager;
import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.SLinearLayoutManager;

import java.util.List;

@SuppressWarnings({"unused"})
public class SListView extends RecyclerView {
    private static final String TAG = "SListView";
    private static final boolean DEBUG = false;

    public static final int LOOP_UNLIMITED = -1;
    public static final int ENTER_ANIM_DISABLED = 0;
    public static final int ENTER_ANIM_EN_SLIDE_IN_BOTTOM = 1;
    public static final int ENTER_ANIM_EN_FADE_IN = 2;

    private List<SListViewItem> mItemList;
    private SparseIntArray mLayoutResMap;

    private int mEnterAnim;
    private boolean mLayoutPending = true;
    // Example: a vertical grid is 1 + 10 = 11. The starting value of -1 matches no id, so the
    // first setup always installs a manager.
    private int mLayoutManagerId = -1; /* 0: linear, 1: grid, +10: vertical */

    private static final int GRID_NUM_MIN = 1;
    private static final int GRID_NUM_MAX = 6;

    private int mSizeDp;
    private int mLoopedCnt;
    private boolean mVertical = true;
    private int mGridNum = 0;

    // Created once in init and never replaced; setOnTouchListener, setEnterAnim, setLoopedCnt and
    // setEmptyUi forward to it.
    private SListViewAdapter mAdapter;
    // True once the adapter has been handed to RecyclerView; the notify methods and update branch
    // on it.
    private boolean mAdapterAlreadySet = false;

    private int mEmptyResId;
    private String mEmptyPhrase;
    private int mEmptyPhraseColor;
    private float mEmptyPhraseSize;

    private boolean mScrollEnabled = true;
    private final SResizableFontManager mResizableFontManager = new SResizableFontManager();

    private View.OnClickListener mOnBlankClickListener;
    private ScrollHandler mScrollHandler;

    // This sees only touches that reach this view's own onTouchEvent. onSingleTapUp returns false,
    // so the tap's ACTION_UP still reaches RecyclerView's onTouchEvent.
    public GestureDetector mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (mOnBlankClickListener != null) {
                mOnBlankClickListener.onClick(SListView.this);
            }
            return false;
        }
    });


    @SuppressWarnings("unused")
    public SListView(Context context) {
        this(context, null);
    }

    public SListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyleable(context, attrs, defStyleAttr);
        init();
    }

    // Returns null at once for a vertical list, so vertical lists never block a pager. Otherwise
    // it climbs the ancestors until it reaches a ViewPager2 or a parent that is not a View, such
    // as the window root.
    private ViewPager2 getParentViewPager() {
        if (mVertical) {
            return null;
        }
        log("getParentViewPager IN");
        View view = this;
        while (true) {
            if (view.getParent() == null) {
                log("getParentViewPager FAIL2");
                return null;
            }
            log("================> PARENT check");
            if (view.getParent() instanceof ViewPager2) {
                log("getParentViewPager FOUND");
                return (ViewPager2) view.getParent();
            }
            if (view.getParent() != null && view.getParent() instanceof View) {
                view = (View) view.getParent();
            } else {
                log("getParentViewPager FAIL1");
                return null;
            }
        }
    }

    // Runs last in the constructor, after initStyleable, because initRecycleView passes the
    // empty-list settings to the adapter.
    private void init() {
        mLayoutPending = true;
        // With a null list the configured grid count is used, since only an empty, non-null list
        // forces the linear manager.
        setupLayoutManager(null);
        mAdapterAlreadySet = false;
        initRecycleView();
        tryInitLayout();
        // Layout init stays pending until a pass gives the view some width or height. After
        // tryInitLayout clears mLayoutPending, later layout changes are ignored.
        addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            log("onLayoutChange " + getWidth() + "," + getHeight());
            if (mLayoutPending && (getWidth() > 0 || getHeight() > 0)) {
                log("onLayoutChange in");
                tryInitLayout();
            }
        });
    }

    private void initRecycleView() {
        log("initRecycleView");
        mAdapter = new SListViewAdapter(this, mEmptyResId, mEmptyPhrase,
                                        mEmptyPhraseColor, mEmptyPhraseSize);
        mAdapter.setUpdater(v -> {
            int size = SConfigsBase.getFontSize();
            mResizableFontManager.update(v, size);
        });
        // Removes any earlier scroll listeners, so this single forwarding listener is the only one
        // attached.
        super.clearOnChildAttachStateChangeListeners();
        super.clearOnScrollListeners();
        super.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                log("onScrollStateChanged " + newState);
                if (mScrollHandler != null) {
                    // Dragging and settling are both non-idle, so onStartScroll can fire more than
                    // once for one fling before the single onEndScroll.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        mScrollHandler.onEndScroll((SListView) recyclerView);
                        return;
                    }
                    mScrollHandler.onStartScroll((SListView) recyclerView);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                log("onScrolled " + dx + "," + dy);
                if (mScrollHandler != null) {
                    mScrollHandler.onScrolled((SListView) recyclerView, dx, dy);
                }
            }
        });
        if (mOnTouchListener != null) {
            /* Hand the touch listener over to the new adapter */
            mAdapter.setOnTouchListener(mOnTouchListener);
        }
    }

    private void initStyleable(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SListView, defStyleAttr, 0);

        // Clamped to the range 1 to 6: for example 0 becomes 1 and 9 becomes 6.
        mGridNum = ta.getInt(R.styleable.SListView_gridNum, 1);
        if (mGridNum <= GRID_NUM_MIN) {
            mGridNum = GRID_NUM_MIN;
        }
        if (mGridNum >= GRID_NUM_MAX) {
            mGridNum = GRID_NUM_MAX;
        }

        mEmptyResId = ta.getResourceId(R.styleable.SListView_srcEmpty, 0);
        mEmptyPhrase = ta.getString(R.styleable.SListView_textEmpty);
        mEmptyPhraseColor = ta.getColor(R.styleable.SListView_textEmptyColor, 0xFF666666);
        mEmptyPhraseSize = ta.getDimension(R.styleable.SListView_textEmptySize, SScreen.dp2Px(14.0f));

        // Without a textEmpty attribute, the library's string resource is used.
        if (mEmptyPhrase == null) {
            mEmptyPhrase = getContext().getString(R.string.slib_list_empty_phrase);
        }
        ta.recycle();
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.i(TAG, msg);
        }
    }

    // A grid manager is used only when the effective count is above 1. An empty list sets the
    // count to 0, so the placeholder item gets a full-width linear row. The manager is swapped
    // only when its id differs from the current one, so repeated calls with the same shape keep
    // the existing manager and its scroll state.
    private void setupLayoutManager(List<SListViewItem> itemList) {
        int gridNum = mGridNum;
        RecyclerView.LayoutManager layoutManager;

        if (itemList != null && itemList.isEmpty()) {
            gridNum = 0;
        }

        int layoutManagerId;
        if (gridNum > 1) {
            layoutManager = new GridLayoutManager(getContext(), gridNum);
            layoutManagerId = 1;
        } else {
            layoutManager = new SLinearLayoutManager(getContext());
            layoutManagerId = 0;
        }

        if (mVertical) {
            ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
            layoutManagerId += 10;
        } else {
            ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.HORIZONTAL);
        }

        if (mLayoutManagerId != layoutManagerId) {
            mLayoutManagerId = layoutManagerId;
            super.setLayoutManager(layoutManager);
        }
    }

    @SuppressWarnings("SameParameterValue")
    public void addResizableFontItem(@IdRes int resId, int minSize, int defSize, int maxSize) {
        mResizableFontManager.addItem(resId, minSize, defSize, maxSize);
    }

    /**
     * @return whether the current layout manager can scroll vertically.
     */
    public boolean canScrollVertically() {
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager != null) {
            return layoutManager.canScrollVertically();
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A disabled view consumes every event and hands none to its children.
        if (!isEnabled()) {
            return true;
        }

        // With scrolling off, RecyclerView's dispatch is skipped, so child views get no touches
        // and onTouchEvent only consults the stored touch listener.
        if (!mScrollEnabled) {
            return onTouchEvent(ev);
        }

        // Keep a horizontal parent view-pager from intercepting the gesture while this view is touched
        ViewPager2 pager = getParentViewPager();
        // Interception is blocked for down and move events and allowed again on up or cancel, so
        // the pager can page once the finger is lifted.
        if (pager != null) {
            int action = ev.getAction();
            getParent().requestDisallowInterceptTouchEvent(!(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL));
        }
        return super.dispatchTouchEvent(ev);
    }

    public int getGridNum() {
        return mGridNum;
    }

    public int getPosition() {
        int pos = 0;
        // The cast holds because setupLayoutManager only installs LinearLayoutManager subclasses.
        // It returns 0 when no manager is set; in a looped list the result is an adapter position,
        // not an index into the item list.
        LinearLayoutManager llm = (LinearLayoutManager) super.getLayoutManager();
        if (llm != null) {
            pos = llm.findFirstVisibleItemPosition();
        }
        return pos;
    }

    public int getPosition(View child) {
        if (child != null) {
            RecyclerView.LayoutManager llm = super.getLayoutManager();
            if (llm != null) {
                return llm.getPosition(child);
            }
        }
        return RecyclerView.NO_POSITION;
    }

    public int getVisibleCount() {
        int cnt = 0;
        RecyclerView.LayoutManager llm = super.getLayoutManager();
        if (llm != null) {
            // Counts the child views the layout manager has attached, not the size of the item
            // list.
            cnt = llm.getChildCount();
        }
        return cnt;
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public void init(List<SListViewItem> itemList, SparseIntArray layoutResMap) {
        log("init");
        mItemList = itemList;
        mLayoutResMap = layoutResMap;
        log("init in");
        // The manager is rebuilt before the adapter gets the list, so an empty list switches to
        // the linear layout before binding.
        setupLayoutManager(itemList);
        mAdapter.init(itemList, layoutResMap);
        notifyDataChange();
    }

    @SuppressWarnings("unused")
    public boolean isLooped() {
        return mAdapter.isLooped();
    }

    public boolean isScrollEnabled() {
        return mScrollEnabled;
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public boolean isVertical() {
        return mVertical;
    }

    @SuppressWarnings("unused")
    public void notifyDataChange() {
        // On the first call, setAdapter triggers a full bind, so no separate notification is sent.
        if (!mAdapterAlreadySet) {
            super.setAdapter(mAdapter);
            mAdapterAlreadySet = true;
            return;
        }

        mAdapter.notifyDataSetChanged();
    }

    // Same as notifyDataChange, but after the first call it also refreshes the drawable state.
    public void notifyDataChanged() {
        if (!mAdapterAlreadySet) {
            super.setAdapter(mAdapter);
            mAdapterAlreadySet = true;
            return;
        }

        mAdapter.notifyDataSetChanged();
        super.refreshDrawableState();
    }

    public void notifyDataChanged(int position) {
        if (!mAdapterAlreadySet) {
            super.setAdapter(mAdapter);
            mAdapterAlreadySet = true;
            return;
        }

        mAdapter.notifyItemChanged(position);
        super.refreshDrawableState();
    }

    public void notifyDataInserted(int position) {
        if (!mAdapterAlreadySet) {
            super.setAdapter(mAdapter);
            mAdapterAlreadySet = true;
            return;
        }

        mAdapter.notifyItemInserted(position);
        super.refreshDrawableState();
    }

    public void notifyDataRemoved(int position) {
        if (!mAdapterAlreadySet) {
            super.setAdapter(mAdapter);
            mAdapterAlreadySet = true;
            return;
        }

        mAdapter.notifyItemRemoved(position);
        super.refreshDrawableState();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mScrollEnabled) {
            // The detector sees each event first; RecyclerView's own handling runs whenever the
            // detector does not consume it.
            return mGestureDetector.onTouchEvent(ev) || super.onTouchEvent(ev);
        } else {
            // With scrolling disabled, RecyclerView's drag handling never runs, and the event
            // counts as consumed only if the stored touch listener returns true.
            return mOnTouchListener != null && mOnTouchListener.onTouch(this, ev);
        }
    }

    @Override
    public void setAdapter(@Nullable RecyclerView.Adapter adapter) {
        /* The adapter is managed internally. */
        Log.w(TAG, "No need to setAdapter anymore.");
    }

    // The image resource is always replaced. Text, color and size are changed only when they are
    // non-null, nonzero and positive respectively. The adapter only stores the new values, so a
    // placeholder that is already bound shows them at its next bind.
    public void setEmptyUi(int resId, String text, int color, float size) {
        mEmptyResId = resId;
        if (text != null) {
            mEmptyPhrase = text;
        }
        if (color != 0) {
            mEmptyPhraseColor = color;
        }
        if (size > 0) {
            mEmptyPhraseSize = size;
        }

        if (mAdapter != null) {
            mAdapter.updateEmptyUi(resId, mEmptyPhrase, mEmptyPhraseColor, mEmptyPhraseSize);
        }
    }

    @SuppressWarnings("unused")
    public void setEnterAnim(int enterAnim) {
        mEnterAnim = enterAnim;
        mAdapter.setEnterAnim(enterAnim);
    }

    @SuppressWarnings("unused")
    public void setItemList(List<SListViewItem> itemList) {
        mItemList = itemList;
        setupLayoutManager(itemList);
        mAdapter.setItemList(itemList);
        notifyDataChange();
    }

    @Override
    public final void setLayoutManager(RecyclerView.LayoutManager layout) {
        /* Note: the layout manager is chosen internally and cannot be replaced. */
        log("Forbidden setLayoutManager");
    }

    // LOOP_UNLIMITED makes the adapter report Integer.MAX_VALUE items. No notification is sent, so
    // the new count is used at the next notify or layout.
    public void setLoopedCnt(int loopedCnt) {
        mLoopedCnt = loopedCnt;
        mAdapter.setLoopedCnt(loopedCnt);
    }

    public void setOnBlankClickListener(OnClickListener l) {
        mOnBlankClickListener = l;
    }

    private View.OnTouchListener mOnTouchListener;

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        // The adapter may not exist yet when this is called during construction; initRecycleView
        // passes the stored listener on once it is created.
        if (mAdapter != null) {
            mAdapter.setOnTouchListener(l);
        }
        // The super method is not called, so the listener is never registered on View. It runs
        // only from onTouchEvent while scrolling is off, and from the wrapper the adapter installs
        // on each bound item view.
        mOnTouchListener = l;
    }

    @SuppressWarnings("unused")
    public void setOrientation(boolean vertical) {
        mVertical = vertical;
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        mScrollEnabled = scrollEnabled;
    }

    public void setScrollHandler(ScrollHandler handler) {
        mScrollHandler = handler;
    }

    @SuppressWarnings("unused")
    public void setSizeDp(int sizeDp) {
        log("setSizeDp");
        mSizeDp = sizeDp;
        // Before the first sized layout, the value is only stored; tryInitLayout applies it later.
        // For a vertical list it sets the height, for a horizontal one the width, e.g. 48 becomes
        // SScreen.dp2Px(48) pixels.
        if (sizeDp > 0 && !mLayoutPending) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            if (mVertical) {
                lp.height = SScreen.dp2Px(mSizeDp);
            } else {
                lp.width = SScreen.dp2Px(mSizeDp);
            }
            setLayoutParams(lp);
        }
    }

    private void tryInitLayout() {
        log("tryInitLayout");
        // Clearing mLayoutPending first lets setSizeDp apply the stored size.
        if (getWidth() > 0 || getHeight() > 0) {
            log("tryInitLayout in");
            mLayoutPending = false;
            setSizeDp(mSizeDp);
            update();
        }
    }

    private void update() {
        // Nothing happens until a list has been supplied through init or setItemList.
        if (mItemList != null) {
            if (mAdapterAlreadySet) {
                mAdapter.notifyDataSetChanged();
            } else {
                // First attach: the adapter is given the stored list, map, loop count and
                // animation, in case they were set before the adapter was attached. It is then
                // attached and notified, and the flag is set, so the trailing notifyDataChange
                // issues one more notifyDataSetChanged.
                setupLayoutManager(mItemList);
                mAdapter.init(mItemList, mLayoutResMap);
                mAdapter.setLoopedCnt(mLoopedCnt);
                mAdapter.setEnterAnim(mEnterAnim);
                super.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                mAdapterAlreadySet = true;
                notifyDataChange();
            }
        }
    }

    public interface ScrollHandler {
        void onStartScroll(SListView parent);
        void onEndScroll(SListView parent);

        void onScrolled(SListView parent, int dx, int dy);
    }
}
