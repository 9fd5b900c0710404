/*
 * Shows media from a device library as a scrolling grid, with click, long-click, blank-area and
 * selection handling. The constructor reads XML attributes into fields and installs a
 * GridLayoutManager. initLoader then starts a LoaderManager loader that delivers an SMediaLibrary
 * to onLoadFinished. initRecycleView builds a fresh adapter and preloader from that library and
 * the current folder, but only once the view has a width. Until then, a pending flag lets
 * onLayoutChanged retry. Listeners, selection and grid settings are kept in fields and applied
 * again to every new adapter, so setters work before or after loading.
 */
package com.velsadex.slib.widget.medialib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.info.SMediaInfo;
import com.velsadex.slib.media.SMediaLibrary;
import com.velsadex.slib.media.SMediaLibraryLoader;
import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.LayoutChangeDispatcher;

import java.util.ArrayList;
import java.util.List;

public class SMediaLibView extends RecyclerView implements LoaderManager.LoaderCallbacks {

    private static final String TAG = SMediaLibView.class.getSimpleName();
    private static final boolean DEBUG = false;

    private static final int GRID_NUM_MIN = 1;
    private static final int GRID_NUM_MAX = 6;
    private static final int SELECTION_MAX_VAL_MIN = 0;
    private static final int SELECTION_MAX_VAL_MAX = 16;
    private static final int PRELOAD_MAX_PER_GRID = 6;

    public static final float DEFAULT_GRID_MARGIN = 2f;

    public static String getLastTakePhotoFileName() {
        return SMediaLibViewAdapter.getLastTakePhotoFileName();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Log.i(TAG, "dispatchTouchEvent " + ev.getAction());
        // A disabled view consumes every event without passing any to its children.
        if (!isEnabled()) {
            return true;
        }
        if (mScrollEnabled) {
            return super.dispatchTouchEvent(ev);
        }

        // When scrolling is off, child dispatch is skipped and the event goes straight to this
        // view's own onTouchEvent, which reports a blank click.
        boolean d = onTouchEvent(ev);
        Log.i(TAG, "d result " + d);
        return d;
    }

    public SMediaLibView(@NonNull Context context) {
        this(context, null);
    }

    public SMediaLibView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SMediaLibView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyleable(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        log("init");
        Context context = getContext();

        // setup() can call init again, so each call installs a new layout manager built from the
        // current column count and orientation.
        GridLayoutManager layManager = new GridLayoutManager(context, mGridNum);
        layManager.setOrientation(mVertical ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL);
        setLayoutManager(layManager);

        setHasFixedSize(true);

        // An empty path is the starting folder. When the library has no list for a path,
        // initRecycleView falls back to the full media list.
        mCurFolderPath = "";
        mLayoutPending = true;
        tryInitLayout();
        // The null check stops a second layout listener from being added when setup() runs init
        // again.
        if (mLayoutListener == null) {
            addOnLayoutChangeListener(mLayoutListener = new LayoutChangeDispatcher(23, this));
        }
    }

    private void initRecycleView() {
        if (mMediaLibrary != null) {
            List<SMediaInfo> mediaList = mMediaLibrary.getMediaInfoList(mCurFolderPath);
            if (mediaList == null) {
                // This fallback covers the initial empty path and any unknown folder by showing
                // every item.
                mediaList = mMediaLibrary.mediaInfoList;
            }

            // If an adapter already exists, the new one is swapped in with swapAdapter and its
            // second argument set to true, so the old item views are removed and recycled.
            boolean refresh = mAdapter != null;
            mAdapter = new SMediaLibViewAdapter(mOwner, mediaList, (int) mGridMargin, mSelMax);
            if (mSelList != null) {
                mAdapter.setSelectedItems(mSelList);
            }
            mAdapter.setOnClickListener(mOnClickListener);
            mAdapter.setOnLongClickListener(mOnLongClickListener);
            mAdapter.setOnTouchListener(mOnTouchListener);
            // The cell size runs across the scroll direction. In a vertical grid with no
            // gridHeight, 3 columns and a width of 1080, each cell is 360. An explicit gridHeight
            // or gridWidth overrides the division, and a column count of zero or less uses the
            // full width or height.
            float grid = mVertical ?
                    (mGridHeight > 0 ? mGridHeight : (mGridNum > 0 ? (float) getWidth() / mGridNum : getWidth())) :
                    (mGridWidth > 0 ? mGridWidth : (mGridNum > 0 ? (float) getHeight() / mGridNum : getHeight()));
            mAdapter.setupViewSize(mVertical, grid);
            // The old preloader is taken off before a new one is added, so rebuilding never leaves
            // two listeners preloading. Three columns give a preload limit of 18 items.
            removeOnScrollListener(mPreloader);
            addOnScrollListener((mPreloader = new SMediaLibPreloader(getContext(), mAdapter, mGridNum * PRELOAD_MAX_PER_GRID)));

            if (refresh) {
                swapAdapter(mAdapter, true);
            } else {
                setAdapter(mAdapter);
            }
        }
    }

    private void initStyleable(Context ctx, AttributeSet attrs, int defStyleAttr) {
        TypedArray ta = ctx.obtainStyledAttributes(attrs, R.styleable.SMediaLibView, defStyleAttr, 0);
        // Column counts are clamped to 1–6 and selection limits to 0–16; the defaults are 1 column
        // and 0 selections.
        mGridNum = ta.getInt(R.styleable.SMediaLibView_gridMax, 1);
        if (mGridNum < GRID_NUM_MIN)
            mGridNum = GRID_NUM_MIN;
        if (mGridNum > GRID_NUM_MAX)
            mGridNum = GRID_NUM_MAX;
        mGridWidth = ta.getFloat(R.styleable.SMediaLibView_gridWidth, 0f);
        mGridHeight = ta.getFloat(R.styleable.SMediaLibView_gridHeight, 0f);
        mGridMargin = ta.getDimension(R.styleable.SMediaLibView_gridMargin, SScreen.dp2Px(DEFAULT_GRID_MARGIN));
        mSelMax = ta.getInt(R.styleable.SMediaLibView_selectionMax, 0);
        if (mSelMax <= SELECTION_MAX_VAL_MIN)
            mSelMax = SELECTION_MAX_VAL_MIN;
        if (mSelMax >= SELECTION_MAX_VAL_MAX)
            mSelMax = SELECTION_MAX_VAL_MAX;

        ta.recycle();

        // Orientation comes from a separate styleable, and the default is horizontal.
        ta = ctx.obtainStyledAttributes(attrs, R.styleable.Orientation, defStyleAttr, 0);
        mVertical = ta.getBoolean(R.styleable.Orientation_vertical, false);
        ta.recycle();
    }

    public static void dispatchLayoutChange(SMediaLibView v, View view, int left, int top, int right, int bottom,
                                            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        v.onLayoutChanged(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
    }

    private void onLayoutChanged(View view, int left, int top, int right, int bottom, int oldLeft,
                                 int oldTop, int oldRight, int oldBottom) {
        // Both dimensions must be positive here, while tryInitLayout itself checks only the width.
        if (mLayoutPending && getWidth() > 0 && getHeight() > 0) {
            tryInitLayout();
        }
    }

    private static void log(String s) {
        if (DEBUG) {
            Log.i(TAG, s);
        }
    }

    private void tryInitLayout() {
        if (getWidth() > 0) {
            // The pending flag is cleared before the library is known. If no data has loaded yet,
            // the adapter is later built by onLoadFinished rather than by a layout change.
            mLayoutPending = false;
            initRecycleView();
        }
    }

    public interface OnClickListener {
        void onClick(SMediaInfo info, int pos);
    }

    public interface OnLongClickListener {
        boolean onLongClick(SMediaInfo info, boolean result);
    }

    public List<SMediaInfo> getSelectedItems() {
        // Without an adapter, this returns a new empty list rather than null.
        return mAdapter != null ? mAdapter.getSelectedItems() : new ArrayList<>();
    }

    public void initLoader(SActivityBase owner, String folderPath, int type, SMediaLibView.OnLoadFinished listener) {
        mOwner = owner;
        // Without an owner the call does nothing. restartLoader also depends on the owner stored
        // here.
        if (mOwner != null) {
            mOnLoadFinished = listener;
            Bundle bundle = new Bundle();
            bundle.putString("folderPath", folderPath);
            bundle.putInt("loadType", type);
            LoaderManager.getInstance(mOwner).initLoader(R.id.slib_media_lib_loader_id, bundle, this);
        }
    }

    public void restartLoader(String folderPath, int type) {
        if (mOwner != null) {
            // The lists of the library already shown are emptied before the new load.
            mMediaLibrary.mediaFolderList.clear();
            mMediaLibrary.mediaInfoList.clear();
            Bundle bundle = new Bundle();
            bundle.putString("folderPath", folderPath);
            bundle.putInt("loadType", type);
            LoaderManager.getInstance(mOwner).restartLoader(R.id.slib_media_lib_loader_id, bundle, this);
        }
    }

    public boolean isScrollEnabled() {
        return mScrollEnabled;
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, @Nullable Bundle args) {
        int type = 0;
        // The load type is read only for this view's loader id; otherwise it stays 0.
        if (id == R.id.slib_media_lib_loader_id) {
            type = args.getInt("loadType", 0);
        }
        return new SMediaLibraryLoader(getContext(), type);
    }

    public void onLoadFinished(@NonNull Loader loader, SMediaLibrary data) {
        log("onLoadFinished");
        mMediaLibrary = data;
        // Every load result rebuilds the adapter, but only if the view already has a width.
        initRecycleView();
        if (mOnLoadFinished != null) {
            mOnLoadFinished.onLoadFinished(data);
        }
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        // The raw LoaderCallbacks interface delivers an Object, so this overload casts it and
        // forwards.
        onLoadFinished(loader, (SMediaLibrary) data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (mScrollEnabled) {
            // The detector goes first. Its tap handler returns false, so RecyclerView's own
            // handling still receives the event.
            return mGestureDetector.onTouchEvent(e) || super.onTouchEvent(e);
        } else {
            if (mOnBlankClickListener != null) {
                // The blank listener is called for every event that reaches this point, not just
                // taps. Returning false leaves the gesture unclaimed.
                mOnBlankClickListener.onClick(this);
            }
            return false;
        }
    }

    public void refreshTo(String folderPath) {
        if (mAdapter != null) {
            // Existing child views are dropped before the adapter is rebuilt for the new folder. A
            // null path keeps the current folder.
            removeAllViews();
            if (folderPath != null) {
                mCurFolderPath = folderPath;
            }
            initRecycleView();
        }
    }

    public void selectItem(int pos) {
        if (mAdapter != null) {
            mAdapter.selectItem(pos);
        }
    }

    public void setOnBlankClickListener(View.OnClickListener l) {
        mOnBlankClickListener = l;
    }

    public void setOnClickListener(SMediaLibView.OnClickListener l) {
        mOnClickListener = l;
        if (mAdapter != null) {
            mAdapter.setOnClickListener(mOnClickListener);
        }
    }

    public void setOnLongClickListener(SMediaLibView.OnLongClickListener l) {
        mOnLongClickListener = l;
        if (mAdapter != null) {
            mAdapter.setOnLongClickListener(mOnLongClickListener);
        }
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener l) {
        if (mAdapter != null) {
            mAdapter.setOnTouchListener(l);
        }
        mOnTouchListener = l;
    }

    public void setScrollEnabled(boolean b) {
        mScrollEnabled = b;
    }

    public void setSelectedItems(List<Uri> ids) {
        if (mAdapter != null) {
            mAdapter.setSelectedItems(ids);
            // An adapter that exists takes the ids at once, and the stored list is cleared.
            // Otherwise the ids are kept until initRecycleView builds an adapter.
            ids = null;
        }
        mSelList = ids;
    }

    public void setup(int gridMax, int selMax, boolean vertical) {
        // These values are stored as given. The clamping done in initStyleable is not applied, and
        // init then rebuilds the layout manager.
        mGridNum = gridMax;
        mSelMax = selMax;
        mVertical = vertical;
        init();
    }

    public interface OnLoadFinished {
        void onLoadFinished(SMediaLibrary mediaLibrary);
    }

    private SMediaLibrary mMediaLibrary;
    private View.OnTouchListener mOnTouchListener;
    private SMediaLibView.OnLoadFinished mOnLoadFinished;
    /**
     * The initial values here are overwritten by initStyleable during construction.
     */
    private boolean mVertical = false;
    private SMediaLibView.OnClickListener mOnClickListener;
    private SMediaLibView.OnLongClickListener mOnLongClickListener;
    private View.OnClickListener mOnBlankClickListener;
    private int mSelMax = 0;
    private int mGridNum = 0;
    private float mGridWidth = 0;
    private float mGridHeight = 0;
    private float mGridMargin = 0;
    private String mCurFolderPath;
    private boolean mLayoutPending = true;
    private boolean mScrollEnabled = true;
    private List<Uri> mSelList;
    private SMediaLibViewAdapter mAdapter;
    private SMediaLibPreloader mPreloader;
    private SActivityBase mOwner;
    private View.OnLayoutChangeListener mLayoutListener;

    /**
     * Field initializers run after the RecyclerView constructor returns, so getContext() already
     * has a value here.
     */
    public GestureDetector mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(@NonNull MotionEvent e) {
            if (mOnBlankClickListener != null) {
                mOnBlankClickListener.onClick(SMediaLibView.this);
            }
            return false;
        }
    });
}
