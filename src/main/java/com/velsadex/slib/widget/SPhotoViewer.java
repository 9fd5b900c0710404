/*
 * A LinearLayout that inflates a ViewPager2 and pages through a list of image URLs with one
 * fragment per URL, once init(host, list, handler) supplies an activity or fragment host. Each
 * page fragment reads its position and URL from its arguments and, on start and resume, shows the
 * image, a storage-permission notice or a missing-image notice. Clicks go out through
 * EventHandler. The adapter keeps a position-to-fragment map so the viewer can route touches to
 * the current page's SPhotoView before the pager gets them. setCurPos and getCurPos do nothing
 * useful until init has set up the pager.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.utils.SFileManager;

import java.util.List;

public class SPhotoViewer extends LinearLayout {
    private static final String TAG = "SPhotoViewer";
    private static final boolean DEBUG = false;

    /**
     * Created through newInstance so position and URL live in the arguments bundle and survive
     * recreation; the handler is not in the bundle, so a recreated fragment gets it again from the
     * adapter's bindFragment.
     */
    public static class SPhotoViewerFragment extends Fragment {
        private static final String ARG_URL = "url";
        private static final String ARG_POS = "pos";

        /**
         * Stays null until the adapter sets it; both click methods check for null before calling
         * it.
         */
        private EventHandler mEventHandler;
        private int mPos = 0;
        /**
         * Starts empty and is only replaced in onCreate from the arguments; update returns early
         * on null or empty, so such a page stays blank.
         */
        private String mUrl = "";

        @SuppressWarnings("deprecation")
        public SPhotoViewerFragment() {
            super(R.layout.slib_fragment_photo_viewer);
        }

        /**
         * Runs from onStart because getView is null before the view exists; a missing child view
         * just leaves that listener unset.
         */
        private void init() {
            View view = getView();
            if (view == null) return;
            View spv = view.findViewById(R.id.slib_fgm_pvr_spv_image);
            if (spv != null) {
                spv.setOnClickListener(this::onImageClick);
            }
            View stb = view.findViewById(R.id.slib_fgm_pvr_stb_to_turn_on);
            if (stb != null) {
                stb.setOnClickListener(this::onSysMenuClick);
            }
        }

        void onImageClick(View view) {
            if (mEventHandler != null) mEventHandler.onClick(mPos, mUrl);
        }

        void onSysMenuClick(View view) {
            if (mEventHandler != null) mEventHandler.toGoSysMenu();
        }

        public static SPhotoViewerFragment newInstance(int pos, String url) {
            SPhotoViewerFragment fgm = new SPhotoViewerFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_POS, pos);
            // A null URL is stored as "" so update later treats it as having no image rather than
            // failing.
            args.putString(ARG_URL, url == null ? "" : url);
            fgm.setArguments(args);
            return fgm;
        }

        /**
         * Chooses one of three states: permission needed and not granted, image present, or image
         * missing. The image-present branch returns before setText, so the info text keeps
         * whatever it last held but stays hidden.
         */
        private void update() {
            if (mUrl == null || mUrl.isEmpty()) return;
            View root = getView();
            if (root == null) return;
            SPhotoView spv = root.findViewById(R.id.slib_fgm_pvr_spv_image);
            ImageView iv = root.findViewById(R.id.slib_fgm_pvr_iv_pic_info);
            TextView tv = root.findViewById(R.id.slib_fgm_pvr_tv_pic_info);
            View vPermission = root.findViewById(R.id.slib_fgm_pvr_lay_permission);
            String msg;
            // The permission check comes first, so a URL that needs storage permission shows the
            // permission notice even if the file exists.
            if (SFileManager.needStoragePermission(mUrl) && !SAppInfo.hasStoragePermission()) {
                vPermission.setVisibility(View.VISIBLE);
                spv.setVisibility(View.INVISIBLE);
                iv.setVisibility(View.VISIBLE);
                tv.setVisibility(View.VISIBLE);
                iv.setBackgroundColor(ContextCompat.getColor(iv.getContext(), R.color.colorPicPermissionBg));
                iv.setImageResource(R.drawable.img_pic_permission);
                msg = tv.getContext().getString(R.string.slib_pic_permission);
                tv.setTextColor(ContextCompat.getColor(tv.getContext(), R.color.colorPicPermissionText));
            } else {
                vPermission.setVisibility(View.INVISIBLE);
                if (SFileManager.imageExists(getContext(), mUrl)) {
                    spv.setVisibility(View.VISIBLE);
                    iv.setVisibility(View.INVISIBLE);
                    tv.setVisibility(View.INVISIBLE);
                    spv.setImage(mUrl);
                    return;
                }
                spv.setVisibility(View.INVISIBLE);
                iv.setVisibility(View.VISIBLE);
                tv.setVisibility(View.VISIBLE);
                iv.setBackgroundColor(ContextCompat.getColor(iv.getContext(), R.color.colorPicLostBg));
                iv.setImageResource(R.drawable.img_pic_lost);
                msg = tv.getContext().getString(R.string.slib_pic_lost);
                tv.setTextColor(ContextCompat.getColor(tv.getContext(), R.color.colorPicLostText));
            }
            tv.setText(msg);
        }

        /**
         * Not a Fragment override; SPhotoViewer calls it for the current page. It returns false
         * when the view or SPhotoView is missing, which lets the caller fall back to the pager.
         */
        public boolean dispatchTouchEvent(MotionEvent ev) {
            View root = getView();
            if (root != null) {
                SPhotoView spv = root.findViewById(R.id.slib_fgm_pvr_spv_image);
                if (spv != null) {
                    log("spv.dispatchTouchEvent");
                    return spv.dispatchTouchEvent(ev);
                }
                log("spv LOST!!!!! " + mUrl);
            } else {
                log("root LOST!!!!!" + mUrl);
            }
            return false;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            log("onCreate");
            super.onCreate(savedInstanceState);
            Bundle args = getArguments();
            if (args != null) {
                mPos = args.getInt(ARG_POS);
                mUrl = args.getString(ARG_URL);
            }
        }

        /**
         * Re-running update here means a permission granted or a file restored while the page was
         * paused is shown when it resumes.
         */
        @Override
        public void onResume() {
            log("onStart");
            super.onResume();
            update();
        }

        @Override
        public void onStart() {
            log("onStart");
            super.onStart();
            // Listeners are bound before update so the image view is clickable as soon as it
            // becomes visible.
            init();
            update();
        }

        public void setEventHandler(EventHandler eventHandler) {
            mEventHandler = eventHandler;
        }
    }

    public static class SPhotoViewerAdapter extends FragmentStateAdapter {
        private final List<String> mPhotoList;
        private final EventHandler mEventHandler;
        /**
         * Keyed by page position; a later put for the same position replaces the earlier fragment.
         */
        private final SparseArray<SPhotoViewerFragment> mFragments = new SparseArray<>();
        private final FragmentManager mFragmentManager;
        private final FragmentManager.FragmentLifecycleCallbacks mLifecycleCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @Nullable Bundle savedInstanceState) {
                // Fragments the manager creates itself, such as restored ones, never pass through
                // createFragment, so this is where they get the handler and enter the map.
                if (f instanceof SPhotoViewerFragment) bindFragment((SPhotoViewerFragment) f);
            }
        };

        private void bindFragment(SPhotoViewerFragment fgm) {
            Bundle args = fgm.getArguments();
            // Without arguments the position is unknown, so the fragment is neither bound nor
            // recorded.
            if (args == null) return;
            // The fragment checks its handler for null, so the adapter's handler can be set as is.
            fgm.setEventHandler(mEventHandler);
            mFragments.put(args.getInt(SPhotoViewerFragment.ARG_POS), fgm);
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            // With recursive set to false, only direct children of this manager are reported. The
            // loop that follows covers fragments that already existed before the callback was
            // registered.
            mFragmentManager.registerFragmentLifecycleCallbacks(mLifecycleCallbacks, false);
            for (Fragment f : mFragmentManager.getFragments()) {
                if (f instanceof SPhotoViewerFragment) bindFragment((SPhotoViewerFragment) f);
            }
        }

        @Override
        public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
            mFragmentManager.unregisterFragmentLifecycleCallbacks(mLifecycleCallbacks);
            super.onDetachedFromRecyclerView(recyclerView);
        }

        /**
         * Uses the activity's support fragment manager, the same one the FragmentStateAdapter
         * activity constructor works with.
         */
        public SPhotoViewerAdapter(List<String> photoList, EventHandler handler, @NonNull SActivityBase activity) {
            super(activity);
            mFragmentManager = activity.getSupportFragmentManager();
            mPhotoList = photoList;
            mEventHandler = handler;
        }

        /**
         * Uses the fragment's child manager for both the adapter and the lifecycle callbacks, so
         * the pages are nested under that fragment.
         */
        public SPhotoViewerAdapter(List<String> photoList, EventHandler handler, @NonNull Fragment fragment) {
            super(fragment.getChildFragmentManager(), fragment.getLifecycle());
            mFragmentManager = fragment.getChildFragmentManager();
            mPhotoList = photoList;
            mEventHandler = handler;
        }

        @Override
        public int getItemCount() {
            log("getItemCount");
            return mPhotoList.size();
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            log("createFragment position " + position + " in " + mPhotoList.size());
            SPhotoViewerFragment fgm = SPhotoViewerFragment.newInstance(position, mPhotoList.get(position));
            fgm.setEventHandler(new EventHandler() {
                @Override
                public void onClick(int pos, String url) {
                    if (mEventHandler != null) mEventHandler.onClick(pos, url);
                }

                @Override
                public void toGoSysMenu() {
                    if (mEventHandler != null) mEventHandler.toGoSysMenu();
                }
            });
            mFragments.put(position, fgm);
            return fgm;
        }

        /**
         * Returns null for a position with no recorded fragment.
         */
        public SPhotoViewerFragment getFragment(int pos) {
            return mFragments.get(pos);
        }
    }

    public interface EventHandler {
        void onClick(int pos, String url);
        void toGoSysMenu();
    }

    /**
     * True while the view has no size yet, so that setupViews waits for the first layout with a
     * positive width and height.
     */
    private boolean mLayoutPending;
    private ViewPager2 mViewPager;

    public SPhotoViewer(Context context) {
        this(context, null, 0);
    }

    public SPhotoViewer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SPhotoViewer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SPhotoViewer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private static void log(String msg) {
    }

    private void setupViews() {
    }

    /**
     * Runs from every constructor. setupViews runs now if the view already has a size, otherwise
     * from onLayoutChanged.
     */
    private void init() {
        inflate(getContext(), R.layout.slib_lay_photo_viewer, this);
        if (getWidth() <= 0 || getHeight() <= 0) {
            mLayoutPending = true;
        } else {
            mLayoutPending = false;
            setupViews();
        }
        addOnLayoutChangeListener(this::onLayoutChanged);
    }

    /**
     * Fires on every layout, but the pending flag limits setupViews to the first layout with a
     * positive size.
     */
    void onLayoutChanged(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
        if (mLayoutPending && getWidth() > 0 && getHeight() > 0) {
            mLayoutPending = false;
            setupViews();
        }
    }

    private final ViewPager2.OnPageChangeCallback mPageChangeCallback = new ViewPager2.OnPageChangeCallback() {

        @Override
        public void onPageScrollStateChanged(int state) { log("onPageScrollStateChanged: " + state); }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { log("onPageScrolled: " + position + "," + positionOffset + "," + positionOffsetPixels); }

        @Override
        public void onPageSelected(int position) { log("onPageSelected: " + position); }
    };

    /**
     * The cast relies on the adapter having been set by init(host, list, handler). It returns null
     * before init or when the current position has no recorded fragment.
     */
    private SPhotoViewerFragment getCurFragment() {
        if (mViewPager == null) return null;
        int pos = mViewPager.getCurrentItem();
        SPhotoViewerAdapter adapter = (SPhotoViewerAdapter) mViewPager.getAdapter();
        if (adapter == null) return null;
        return adapter.getFragment(pos);
    }

    /**
     * Walks up the parents until it finds a ViewPager2. It returns null at the root or at a parent
     * that is not a View.
     */
    private ViewPager2 getParentViewPager() {
        log("getParentViewPager IN");
        View parent = this;
        while (true) {
            if (parent.getParent() == null) { log("getParentViewPager FAIL2"); return null; }
            log("================> PARENT check");
            if (parent.getParent() instanceof ViewPager2) { log("getParentViewPager FOUND"); return (ViewPager2) parent.getParent(); }
            if (parent.getParent() == null || !(parent.getParent() instanceof View)) { log("getParentViewPager FAIL1"); return null; }
            parent = (View) parent.getParent();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        SPhotoViewerFragment fgm = getCurFragment();
        if (fgm != null && mViewPager != null) {
            log("fragment.dispatchTouchEvent");
            return fgm.dispatchTouchEvent(ev) || mViewPager.dispatchTouchEvent(ev);
        }
        log("dispatchTouchEvent");
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When nested inside an outer ViewPager2, it asks the ancestors not to intercept, so the
        // outer pager does not take gestures from the photo pages. It never intercepts itself.
        if (getParentViewPager() != null) {
            requestDisallowInterceptTouchEvent(true);
        }
        return false;
    }

    public void init(Object fragHandler, List<String> photoList, EventHandler handler) {
        int size = photoList == null ? 0 : photoList.size();
        // An empty or null list, or a host that is neither SActivityBase nor Fragment, returns
        // before mViewPager is set, so the other public methods do nothing.
        if (size <= 0) return;
        SPhotoViewerAdapter adapter;
        if (fragHandler instanceof SActivityBase) {
            adapter = new SPhotoViewerAdapter(photoList, handler
                    , (SActivityBase) fragHandler);
        } else if (fragHandler instanceof Fragment) {
            adapter = new SPhotoViewerAdapter(photoList, handler
                    , (Fragment) fragHandler);
        } else {
            return;
        }
        mViewPager = findViewById(R.id.slib_pvr_vp_pager);
        // Keeps up to five pages on each side of the current one alive, so their fragments stay in
        // the adapter's map.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.registerOnPageChangeCallback(mPageChangeCallback);
        mViewPager.setAdapter(adapter);
    }

    /**
     * Only unregisters the page callback; the adapter and the pager stay as they are.
     */
    public void onRelease() {
        if (mViewPager != null) {
            mViewPager.unregisterOnPageChangeCallback(mPageChangeCallback);
        }
    }

    public void setCurPos(int pos) {
        if (mViewPager != null) {
            // ViewPager2's single-argument setCurrentItem animates the scroll to the new page.
            mViewPager.setCurrentItem(pos);
        }
    }

    public int getCurPos() {
        if (mViewPager != null) {
            return mViewPager.getCurrentItem();
        }
        // Returns -1 when init has not set up the pager.
        return -1;
    }
}
