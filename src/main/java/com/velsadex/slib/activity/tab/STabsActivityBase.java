/*
 * Hosts a set of pages in a ViewPager2 and drives the header, the top buttons, the tab navigation
 * strip and a red-dot badge from whichever page is current. A subclass supplies the page
 * descriptions through onFrameworkCreate and the page fragments through createPage. onCreate picks
 * one of three layouts from tabStyle, sizes the fragment cache and runs init, which wires the
 * pager and draws everything for homePageIndex. Page changes arrive through mPageChangeCallback:
 * during a swipe it scales the current nav item, and once a page settles onScrolledAtPage makes it
 * current, refreshes header and nav, and schedules a pop-up animation. Clicks on the title, top
 * buttons and nav items are forwarded to the current fragment or turned into pager moves.
 */
package com.velsadex.slib.activity.tab;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.core.SFragment;
import com.velsadex.slib.core.SHandler;
import com.velsadex.slib.platform.SRedDotManager;
import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.STextView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.ArrayList;
import java.util.List;

import androidx.core.content.ContextCompat;

public abstract class STabsActivityBase extends SActivityBase {
    private static final String TAG = "STabsActivityBase";
    private static final boolean DEBUG = false;

    /**
     * TAB_STYLE_NORMAL and TAB_STYLE_BOTTOM_TAB share the value 0, so every check against
     * TAB_STYLE_NORMAL also covers the bottom-tab layout chosen in onCreate's default branch.
     */
    public static final int TAB_STYLE_NORMAL = 0;

    public static final int TAB_STYLE_BOTTOM_TAB = 0;
    public static final int TAB_STYLE_ALL_TOP = 1;
    public static final int TAB_STYLE_CENTER_TOP = 2;

    /**
     * In milliseconds. navPopUp grows the item over this span, and navResume shrinks it back over
     * the integer half, 100 ms.
     */
    private static final int NAV_ANIM_DURATION = 200;
    private static final float NAV_POP_UP_SCALE = 1.2f;
    /**
     * This is the smallest scale scrollPage gives the current ALL_TOP nav item while it is dragged
     * away. At offset 0 the item stays at 1.
     */
    private static final float ALL_TOP_BASE_SCALE = 0.7f;
    private static final int TOP_ICON_MAJOR_SIZE_IN_DP = 36;
    private static final int TOP_ICON_MINOR_SIZE_IN_DP = 24;
    private static final int TOP_ICON_MARGIN_SIZE_IN_DP = 6;
    /**
     * URL_HEIGHT_IN_DP plus two URL_MARGIN_IN_DP margins gives 34 + 7 + 7 = 48 dp, the same
     * footprint as an icon button of ICON_HEIGHT_IN_DP.
     */
    private static final int URL_HEIGHT_IN_DP = 34;
    private static final int URL_MARGIN_IN_DP = 7;
    private static final int ICON_HEIGHT_IN_DP = 48;
    /**
     * Caps how many nav slots the ALL_TOP and CENTER_TOP loops in setupNav and updateNav visit.
     */
    public static final int TAB_PAGE_MAX = 6;
    public static final int TAB_PAGE_MIN = 2;

    private static final int BUFFERED_PAGE_MAX_SIZE = 2;

    /**
     * Page descriptions returned by onFrameworkCreate. Their count fixes the adapter's item count
     * and the range every index check and nav loop uses.
     */
    private STabPageInfo[] mTabPageInfoList;
    /**
     * Per-position fragment cache with the same length as mTabPageInfoList. An entry stays null
     * until the adapter creates that page or getTab finds it in the fragment manager.
     */
    private SPageFragmentBase[] mPageFragments;
    private ViewPager2 mViewPager;
    /**
     * Created lazily in onPageScrolled and dropped in onPause, which also removes any pending
     * mAnimRunnable from it.
     */
    private SHandler mHandler;
    /**
     * Holds the running nav pop-up or shrink-back animation. navPopUp and navResume treat null
     * here as meaning that no animation should continue.
     */
    private AnimatorSet mAnimatorSet;
    private boolean mIsRtl;
    /**
     * Keeps the last value from the red-dot manager, so layout retries and refreshes can redraw
     * the badge without waiting for a new update.
     */
    private boolean mRedDotShown;

    /**
     * Read only after onFrameworkCreate returns, so a subclass must set this and the other public
     * options below inside onFrameworkCreate for them to shape the layout and nav.
     */
    public int tabStyle = TAB_STYLE_NORMAL;
    public boolean showTabIcons = true;
    public boolean showHeader = true;
    public boolean centerHeader = false;
    public boolean boldTitle = false;
    public boolean gradientHeader = false;
    public int centerButtonResId = 0;
    public int homePageIndex = 0;
    /**
     * Width in dp of the drawn tab icon. updateRedDot uses it to put the badge at the icon's side
     * edge rather than at the edge of the whole icon view.
     */
    public int tabIconWidthDp = 18;
    public int faqRedDotPageIndex = -1; // Set less than zero to disable red dot
    public int faqRedDotButtonIndex = -1; // Set less than zero to disable red dot
    /**
     * Offsets in dp from the top-right corner of the chosen top button. With the defaults the
     * badge lands 16 dp left of the button's right edge and 9 dp below its top.
     */
    public float faqRedDotButtonOffsetDpX = -16, faqRedDotButtonOffsetDpY = 9;

    public class STabPagerAdapter extends FragmentStateAdapter {

        public STabPagerAdapter(SActivityBase activity) {
            super(activity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            log("createFragment position " + position);
            final SPageFragmentBase f = createPage(position);
            // Fragments are recorded here when the adapter creates them. Fragments the adapter
            // restores from saved state are looked up by getTab.
            if (position >= 0 && position < mPageFragments.length) {
                mPageFragments[position] = f;
            }
            return f;
        }

        @Override
        public int getItemCount() {
            log("getItemCount");
            // mPageFragments is sized in onCreate before init attaches this adapter, so the count
            // always matches the page descriptions.
            return mPageFragments.length;
        }
    }

    /**
     * The page that the header, nav and click forwarding treat as current. Apart from onCreate's
     * initial value and updateTitle's upper clamp, only onScrolledAtPage changes it, so it lags
     * behind setCurrentItem until the pager settles.
     */
    private int mCurPageIndex = 0;
    /**
     * Page requested through selectPage before init finished; -1 means no request is pending.
     */
    private int mToSelectPageIndex = -1;
    /**
     * Stays false while init builds the views. Until it turns true, selectPage only records its
     * index and the page callbacks ignore events.
     */
    private boolean mUpdateFinished = false;
    /**
     * Set by selectPage and nav clicks so scrollPage does not scale the nav item during that
     * programmatic move. It is cleared when a page settles or by scrollToPage.
     */
    private boolean mDoNotScroll = false;

    /**
     * Called from onCreate after super.onCreate and before the layout is chosen. It returns one
     * description per page and is the place to set tabStyle, homePageIndex and the other public
     * options.
     */
    public abstract STabPageInfo[] onFrameworkCreate(Bundle bundle);
    /**
     * Called by the adapter for each position it needs; the result is cached in mPageFragments.
     */
    public abstract SPageFragmentBase createPage(int index);

    /**
     * Hook for the NORMAL-style center button; it receives the page that is current at click time.
     */
    public void onCenterButtonClicked(int curPageIndex) {
        log("onCenterButtonClicked " + curPageIndex);
    }

    public int getCurPageIndex() {
        return mCurPageIndex;
    }

    private SPageFragmentBase getCurTab() {
        return getTab(mCurPageIndex);
    }

    /**
     * Looks up a page first in the cache, then in the fragment manager under the tag "f" + index.
     * FragmentStateAdapter uses that tag for a fragment whose item id, by default its position,
     * equals index. This finds fragments restored after recreation that createFragment never
     * recorded. Returns null for an out-of-range index or a page not yet created.
     */
    private SPageFragmentBase getTab(int index) {
        if (mPageFragments != null) {
            if (index >= 0 && index < mPageFragments.length) {
                if (mPageFragments[index] == null) {
                    final Fragment f = getSupportFragmentManager().findFragmentByTag("f" + index);
                    if (f instanceof SPageFragmentBase) {
                        mPageFragments[index] = (SPageFragmentBase) f;
                    }
                }
                return mPageFragments[index];
            }
        }
        return null;
    }

    /**
     * Returns zero until onCreate sizes the cache, so onDestroy's loop does nothing in that case.
     */
    private int getTabCount() {
        if (mPageFragments == null) {
            return 0;
        }
        return mPageFragments.length;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        passwordProtectLayResId = R.id.slib_avt_lay_password_protect;
        adNotifyBarResId = R.id.slib_avt_anb_bar;

        super.onCreate(savedInstanceState);

        log("onCreate");

        mIsRtl = SScreen.isRTL();
        mTabPageInfoList = onFrameworkCreate(savedInstanceState);

        log("tabStyle " + tabStyle);

        int layoutId;
        // Any value other than ALL_TOP or CENTER_TOP, including NORMAL and BOTTOM_TAB, selects the
        // default tab layout.
        switch (tabStyle) {
            case TAB_STYLE_ALL_TOP: {
                layoutId = R.layout.slib_activity_tab_all_top;
                break;
            }
            case TAB_STYLE_CENTER_TOP: {
                layoutId = R.layout.slib_activity_tab_center_top;
                break;
            }
            default: {
                layoutId = R.layout.slib_activity_tab;
            }
        }

        // Sized before setContentView and init, so the adapter's item count and getTab both see
        // the final page count.
        mPageFragments = new SPageFragmentBase[mTabPageInfoList.length];

        setContentView(layoutId);

        // onRedDotUpdate receives the badge state for the FAQ and auth-work codes registered on
        // the tab menu.
        redDotManager.registerMenu(SRedDotManager.RED_DOT_MENU_TAB, SRedDotManager.RED_DOT_CODE_FAQ | SRedDotManager.RED_DOT_CODE_AUTH_WORK, this::onRedDotUpdate);

        // init reads this to choose the first selected page, so homePageIndex must already have
        // been set by onFrameworkCreate.
        mCurPageIndex = homePageIndex;

        init();
    }

    @Override
    public void onDestroy() {
        // The pager callback is unregistered before the fragments are released, so page events
        // stop reaching this activity first.
        mViewPager.unregisterOnPageChangeCallback(mPageChangeCallback);
        // Iterates through getTab, so fragments restored by the fragment manager are released too,
        // not only those createFragment recorded.
        for (int i = 0; i < getTabCount(); i++) {
            final SFragment f = getTab(i);
            if (f != null) {
                f.onRelease();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Drops the pending pop-up and any running nav animation while paused. onPageScrolled
        // creates a fresh handler the next time one is needed.
        if (mHandler != null) {
            mHandler.removeCallbacks(mAnimRunnable);
            mHandler = null;
        }
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
    }

    /**
     * Called each time a page settles; it asks the red-dot manager to refresh through its
     * onResume.
     */
    public void onRdmUpdate() {
        redDotManager.onResume();
    }

    @Override
    public void onResume() {
        super.onResume();
        setupSystemBars(this, R.id.slib_avt_lay_status_bar, R.id.slib_avt_lay_navigation_bar);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (disableBackKey) {
                return true;
            }
            final SFragment f = getCurTab();
            // If the page handles back, unhandled is false and the expression returns true without
            // calling the base handler. Otherwise it returns whatever super.onKeyDown returns.
            boolean unhandled = f == null || !f.onBackPressed();
            return !(unhandled && !super.onKeyDown(keyCode, event));
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void init() {
        log("init");

        // mUpdateFinished stays false until the views are built. Any selectPage call made
        // meanwhile only overwrites mToSelectPageIndex, so the last request wins.
        mUpdateFinished = false;
        mToSelectPageIndex = mCurPageIndex;

        mViewPager = findViewById(R.id.slib_avt_vp_cont);
        // Keeps one page on each side of the visible one attached.
        mViewPager.setOffscreenPageLimit(1);
        // Registered before setAdapter, but the callback ignores scroll events until
        // mUpdateFinished becomes true at the end of init.
        mViewPager.registerOnPageChangeCallback(mPageChangeCallback);

        final STabPagerAdapter adapter = new STabPagerAdapter(this);
        mViewPager.setAdapter(adapter);

        // updateTitle runs before updateTopButton because it hides the left button, which
        // updateTopButton may show again for the current page.
        updateTitle();
        updateTopButton();
        setupNav();
        scrollPageReset();

        mUpdateFinished = true;

        // Runs with mUpdateFinished true, so the pager actually moves, either to homePageIndex or
        // to a later selectPage request.
        selectPage(mToSelectPageIndex);
    }

    /**
     * Moves with mDoNotScroll cleared, so unlike selectPage the ALL_TOP nav item scales along with
     * the swipe. Indexes at or beyond the page count are ignored.
     */
    public void scrollToPage(int index) {
        if (mTabPageInfoList != null && index < mTabPageInfoList.length) {
            mDoNotScroll = false;
            mViewPager.setCurrentItem(index);
        }
    }

    /**
     * Before init finishes, the index is only stored and then applied at the end of init.
     * Afterwards the pager moves with mDoNotScroll set, so the nav item is not scaled during the
     * move, and mCurPageIndex changes only once the pager settles.
     */
    public void selectPage(int index) {
        if (mTabPageInfoList == null || index < 0 || index >= mTabPageInfoList.length) {
            return;
        }
        log("selectPage out " + index);
        if (!mUpdateFinished) {
            mToSelectPageIndex = index;
            return;
        }

        mToSelectPageIndex = -1;
        log("selectPage in " + index);

        mDoNotScroll = true;
        mViewPager.setCurrentItem(index);
    }

    /**
     * Stores the title in the page description so later updateTitle calls use it, and redraws the
     * header text at once only for the current page. A null title falls back to titleResId, then
     * to an empty string. Nothing is stored while the header is hidden.
     */
    public void setTitle(int index, String title) {
        if (!showHeader) {
            return;
        }

        if (index < 0 || index >= mTabPageInfoList.length) {
            return;
        }

        STabPageInfo pi = mTabPageInfoList[index];
        pi.title = title;

        final STextView t = findViewById(R.id.slib_avt_stv_title);
        if (t != null && index == mCurPageIndex) {
            pi = mTabPageInfoList[index];
            String s;
            if (pi.title != null) {
                s = pi.title;
            } else if (pi.titleResId != 0) {
                s = getString(pi.titleResId);
            } else {
                s = "";
            }
            t.setText(s);
        }
    }

    /**
     * Follows the same pattern as setTitle for the drawables beside the title text; 0 on a side
     * means no drawable there.
     */
    public void setTitleDrawables(int index, int resIdLeft, int resIdRight) {
        if (!showHeader) {
            return;
        }

        if (index < 0 || index >= mTabPageInfoList.length) {
            return;
        }

        STabPageInfo pi = mTabPageInfoList[index];
        pi.titleDrawableLeftResId = resIdLeft;
        pi.titleDrawableRightResId = resIdRight;

        if (index == mCurPageIndex) {
            final STextView t = findViewById(R.id.slib_avt_stv_title);
            if (pi.titleDrawableLeftResId == 0 && pi.titleDrawableRightResId == 0) {
                t.setDrawables(0, 0);
            } else {
                t.setDrawables(pi.titleDrawableLeftResId, pi.titleDrawableRightResId);
            }
        }
    }

    /**
     * Sets both top buttons of a page. For each side a non-zero resource id wins over the URL, and
     * a 0 id with a null or empty URL hides that button. The buttons are redrawn only when index
     * is the current page.
     */
    public void setTopButton(int index, int resId, int resIdLeft, String url, String urlLeft) {
        if (index < 0 || index >= mTabPageInfoList.length) {
            return;
        }

        STabPageInfo pi = mTabPageInfoList[index];
        pi.pageTopBtnResId = resId;
        pi.pageTopBtnUrl = url;
        pi.pageTopBtnLeftResId = resIdLeft;
        pi.pageTopBtnLeftUrl = urlLeft;

        if (index == mCurPageIndex) {
            updateTopButton();
        }
    }

    /**
     * Changes only the right button's resource, leaving both URLs and the left button unchanged.
     */
    public void setTopButton(int index, int resId) {
        if (index < 0 || index >= mTabPageInfoList.length) {
            return;
        }

        STabPageInfo pi = mTabPageInfoList[index];
        pi.pageTopBtnResId = resId;

        if (index == mCurPageIndex) {
            updateTopButton();
        }
    }

    /**
     * Restores the status bar to the current page's header look, undoing setStatusBarColor. That
     * look is the gradient drawable, the page's title color, or transparent when no header is
     * shown.
     */
    public void clrStatusBarColor() {
        final View statusBar = findViewById(R.id.slib_avt_lay_status_bar);
        int color;
        if (showHeader) {
            if (gradientHeader) {
                statusBar.setBackgroundResource(R.drawable.xml_tab_header_bg);
                return;
            }
            final STabPageInfo pageInfo = mTabPageInfoList[mCurPageIndex];
            color = ContextCompat.getColor(this, pageInfo.titleColorResId);
        } else {
            color = Color.TRANSPARENT;
        }
        statusBar.setBackgroundColor(color);
    }

    public void setStatusBarColor(int color) {
        findViewById(R.id.slib_avt_lay_status_bar).setBackgroundColor(color);
    }

    public void setBgColor(int color) {
        findViewById(R.id.slib_avt_lay_body).setBackgroundColor(color);
    }

    /**
     * The update is posted rather than run directly, so onCurrentPageUpdate acts on whichever page
     * is current when the post runs.
     */
    public void updateCurrentPage() {
        new SHandler().post(this::onCurrentPageUpdate);
    }

    void onCurrentPageUpdate() {
        final SFragment f = getCurTab();
        if (f != null) {
            f.update();
        }
    }

    private final ViewPager2.OnPageChangeCallback mPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            log("onPageSelected: " + position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            log("onPageScrolled: " + position + "," + positionOffset + "," + positionOffsetPixels);
            if (!mUpdateFinished) {
                return;
            }

            // A non-zero offset means a swipe is between two pages. The nav item is scaled unless
            // the move came from selectPage or a nav click, and the offset is passed on to the
            // current page.
            if (positionOffset != 0) {
                if (!mDoNotScroll) {
                    scrollPage(position, positionOffset);
                }
                // getCurTab is read inside the posted runnable, so it returns the page that is
                // current when the runnable runs.
                new SHandler().post(() -> {
                    final SPageFragmentBase f = getCurTab();
                    if (f != null) {
                        f.onPageScroll(positionOffset);
                    }
                });
            } else {
                // An offset of 0 at a position other than mCurPageIndex means the pager has
                // settled on a new page. An offset of 0 at the current position changes nothing.
                if (position != mCurPageIndex) {
                    log("onScrolledAtPage at " + position);
                    onScrolledAtPage(position);
                    if (mHandler == null) {
                        mHandler = new SHandler();
                    }
                    // The pop-up starts 30 ms later, after onScrolledAtPage has restyled the nav
                    // for the new page. onPause removes it if it is still pending.
                    mHandler.postDelayed(mAnimRunnable, 30);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            log("onPageScrollStateChanged: " + state);
            if (!mUpdateFinished) {
                return;
            }

            if (state == ViewPager2.SCROLL_STATE_IDLE) {
                scrollPageReset();
            }
        }
    };

    /**
     * Stores the badge state and redraws the badge; later refreshes reuse mRedDotShown.
     */
    void onRedDotUpdate(boolean value) {
        log("SRedDotManager onUpdate " + value);
        mRedDotShown = value;
        updateRedDot(value);
    }

    /**
     * When position equals mCurPageIndex the pager is moving toward the next page. Otherwise
     * position is the previous page, and the offset falls from 1 toward 0 as that page comes into
     * view. Example: an offset of 0.5 gives 0.7 + 0.5 * 0.3 = 0.85 in either case, and a drag to
     * the next page at 0.9 gives 0.7 + 0.1 * 0.3 = 0.73.
     */
    private void scrollPage(int position, float positionOffset) {
        if (tabStyle != TAB_STYLE_ALL_TOP) {
            return;
        }

        final LinearLayout navLayout = findViewById(R.id.slib_avt_lay_nav);
        // In ALL_TOP, nav children match pages one to one, so mCurPageIndex doubles as the child
        // index; an out-of-range index is skipped.
        if (mCurPageIndex < 0 || mCurPageIndex >= navLayout.getChildCount()) {
            return;
        }

        final LinearLayout item = (LinearLayout) navLayout.getChildAt(mCurPageIndex);
        float scale;
        if (position == mCurPageIndex) {
            scale = ALL_TOP_BASE_SCALE + (1 - positionOffset) * (1 - ALL_TOP_BASE_SCALE);
        } else {
            scale = ALL_TOP_BASE_SCALE + positionOffset * (1 - ALL_TOP_BASE_SCALE);
        }
        item.setScaleX(scale);
        item.setScaleY(scale);
    }

    private void scrollPageReset() {
    }

    private static void log(String s) {
    }

    /**
     * Retry targets that updateRedDot posts while the nav has no size yet. Both redraw the badge
     * using the stored state.
     */
    void onRedDotRefreshDeferred() {
        updateRedDot(mRedDotShown);
    }

    void onRedDotRefresh() {
        updateRedDot(mRedDotShown);
    }

    /**
     * Places the badge view over either a nav icon or a top button, depending on tabStyle and
     * which red-dot index is set, and hides it in every other case.
     */
    private void updateRedDot(boolean show) {
        final View iv = findViewById(R.id.slib_avt_iv_red_dot);
        if (iv == null) {
            return;
        }

        if (!show) {
            iv.setVisibility(View.INVISIBLE);
            return;
        }

        final LinearLayout navLayout = findViewById(R.id.slib_avt_lay_nav);
        // Case one puts the badge on the tab icon of page faqRedDotPageIndex, and only applies in
        // NORMAL style with tab icons shown.
        if (showTabIcons && tabStyle == TAB_STYLE_NORMAL && faqRedDotPageIndex >= 0) {
            int pageIndex = faqRedDotPageIndex;
            // Pages past the first (n + 1) / 2 sit in the right half, which starts at nav slot 4
            // after the center slot 3, so their slot is page + 4 - (n + 1) / 2. Example: with 5
            // pages, page 3 maps to 3 + 4 - 3 = slot 4, while page 1 stays at slot 1.
            if (pageIndex > (mTabPageInfoList.length - 1) / 2) {
                pageIndex += 4;
                pageIndex -= (mTabPageInfoList.length + 1) / 2;
            }
            if (pageIndex < 0 || pageIndex >= navLayout.getChildCount()) {
                iv.setVisibility(View.INVISIBLE);
                return;
            }
            final LinearLayout item = (LinearLayout) navLayout.getChildAt(pageIndex);
            // Before layout the nav reports a size of 0. The badge is then hidden and placement is
            // retried 10 ms later, and this repeats until the nav has a size.
            if (navLayout.getWidth() <= 0 || navLayout.getHeight() <= 0) {
                iv.setVisibility(View.INVISIBLE);
                iv.postDelayed(this::onRedDotRefreshDeferred, 10);
                return;
            }

            iv.setVisibility(View.VISIBLE);

            float x = navLayout.getX() + item.getX();
            float y = navLayout.getY() + item.getY();
            final View icon = item.getChildAt(0);
            x += icon.getX();
            float iconOffset;
            // Assumes the drawn icon is tabIconWidthDp wide and centered in its view, so (width +
            // iconPx) / 2 is its right edge and, in RTL, (width - iconPx) / 2 its left edge.
            // Example: a 60 px view with an 18 dp icon at density 2 (36 px) gives 48 px in LTR and
            // 12 px in RTL. Half the badge width is then subtracted to center the badge on that
            // edge.
            if (mIsRtl) {
                iconOffset = icon.getWidth() - SScreen.dp2Px(tabIconWidthDp);
            } else {
                iconOffset = icon.getWidth() + SScreen.dp2Px(tabIconWidthDp);
            }
            x += iconOffset / 2;
            x += -iv.getWidth() * 0.5f;
            y += icon.getY();
            // The badge overlaps the icon's top edge, shifted up by 30% of its own height.
            y += -iv.getHeight() * 0.3f;

            iv.setX(x);
            iv.setY(y);
        } else if ((tabStyle == TAB_STYLE_NORMAL || tabStyle == TAB_STYLE_CENTER_TOP) && faqRedDotButtonIndex >= 0) {
            if (navLayout.getWidth() <= 0 || navLayout.getHeight() <= 0) {
                iv.setVisibility(View.INVISIBLE);
                iv.postDelayed(this::onRedDotRefresh, 10);
                return;
            }

            iv.setVisibility(View.VISIBLE);

            final View button = findViewById(faqRedDotButtonIndex == 0 ? R.id.slib_avt_sib_button_left : R.id.slib_avt_sib_button);
            // Starts at the button's top-right corner, measured from the nav layout's position,
            // then moves by the two dp offsets converted to pixels.
            float x = navLayout.getX() + button.getX() + button.getWidth();
            float y = navLayout.getY() + button.getY();
            x += SScreen.dpToPx(faqRedDotButtonOffsetDpX);
            y += SScreen.dpToPx(faqRedDotButtonOffsetDpY);
            iv.setX(x);
            iv.setY(y);
        } else {
            iv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Makes index the current page once the pager has settled on it and refreshes everything that
     * depends on it. The title is redrawn only in NORMAL style.
     */
    private void onScrolledAtPage(int index) {
        if (mTabPageInfoList == null || index >= mTabPageInfoList.length) {
            return;
        }

        log("onScrolledAtPage");

        onRdmUpdate();

        // Clearing mDoNotScroll ends a programmatic move, so later swipes scale the nav item
        // again.
        mDoNotScroll = false;
        mCurPageIndex = index;

        if (tabStyle == TAB_STYLE_NORMAL) {
            updateTitle();
        }
        updateTopButton();
        updateNav();
    }

    /**
     * Builds the nav once from mTabPageInfoList: it fills each slot, hides the unused ones and
     * attaches click listeners. updateNav later restyles the same slots without touching their
     * listeners.
     */
    private void setupNav() {
        if (mTabPageInfoList == null || mTabPageInfoList.length == 0) {
            return;
        }

        final LinearLayout navLayout = findViewById(R.id.slib_avt_lay_nav);
        final View line = findViewById(R.id.slib_avt_lay_line);

        if (showTabIcons) {
            navLayout.setVisibility(View.VISIBLE);
            if (line != null) {
                line.setVisibility(View.VISIBLE);
            }
        } else {
            navLayout.setVisibility(View.GONE);
            if (line != null) {
                line.setVisibility(View.GONE);
            }
            return;
        }

        // NORMAL style has a center button in slot 3. It is hidden when centerButtonResId is 0,
        // and its click calls onCenterButtonClicked.
        if (tabStyle == TAB_STYLE_NORMAL) {
            final ImageView b = findViewById(R.id.slib_avt_sib_center);
            if (centerButtonResId == 0) {
                b.setVisibility(View.GONE);
            } else {
                b.setImageResource(centerButtonResId);
                b.setVisibility(View.VISIBLE);
            }
            b.setOnClickListener(this::onCenterButtonClick);
        }

        // dOffset and dDelta turn a page index into a child index. Normally there is one child per
        // page starting at 0; in CENTER_TOP there are 2 leading children, then 3 per page (line,
        // icon, name). Example: in CENTER_TOP, page 1 uses children 5, 6 and 7.
        int dOffset = 0, dDelta = 1;

        if (tabStyle == TAB_STYLE_CENTER_TOP) {
            dOffset = 2;
            dDelta = 3;
        }

        // The loop count comes from the nav's child count, not from the page count, so every slot
        // the layout provides is either filled or hidden.
        for (int i = 0; i < (navLayout.getChildCount() - dOffset) / dDelta; i++) {
            int index;
            boolean visible;

            LinearLayout item;
            if (tabStyle == TAB_STYLE_CENTER_TOP) {
                if (i >= TAB_PAGE_MAX) {
                    break;
                }
                visible = i < mTabPageInfoList.length;
                index = i;

                // i is the page index directly; each page takes a line, an icon and a name view

                log("== i " + i);
                log("== index " + index);
                log("== visible " + visible);

                int indexDelta = i * dDelta + dOffset;
                View line_;
                line_ = navLayout.getChildAt(indexDelta);
                final ImageView iconBottom = (ImageView) navLayout.getChildAt(indexDelta + 1);
                final TextView nameBottom = (TextView) navLayout.getChildAt(indexDelta + 2);
                if (visible) {
                    setupTabItems(iconBottom, nameBottom, mTabPageInfoList[index], index);
                    line_.setVisibility(View.VISIBLE);
                    iconBottom.setVisibility(View.VISIBLE);
                    nameBottom.setVisibility(View.VISIBLE);
                    final int clickIndex = index;
                    // In CENTER_TOP, both the icon and the name of a page select that page.
                    iconBottom.setOnClickListener(v -> onNavItemClickAlt(clickIndex, v));
                    nameBottom.setOnClickListener(v -> onNavItemClickB(clickIndex, v));
                } else {
                    line_.setVisibility(View.GONE);
                    iconBottom.setVisibility(View.GONE);
                    nameBottom.setVisibility(View.GONE);
                }
            } else {
                item = (LinearLayout) navLayout.getChildAt(i);
                if (tabStyle == TAB_STYLE_NORMAL) {
                    // Slot 3 holds the center button and never a page. Slots 0 to 2 hold the first
                    // (n + 1) / 2 pages, and slots from 4 on hold the rest, with page = slot + (n
                    // + 1) / 2 - 4. Example: with 4 pages, slots 0, 1, 4 and 5 show pages 0 to 3;
                    // with 5 pages, slots 0, 1, 2, 4 and 5 show pages 0 to 4.
                    if (i == 3) {
                        if (centerButtonResId == 0) {
                            item.setVisibility(View.GONE);
                        } else {
                            item.setVisibility(View.VISIBLE);
                        }
                        continue;
                    } else if (i >= 3) {
                        visible = i <= mTabPageInfoList.length / 2 + 3;
                        index = i + (mTabPageInfoList.length + 1) / 2 - 4;
                    } else {
                        visible = i <= (mTabPageInfoList.length - 1) / 2;
                        index = i;
                    }
                } else {
                    // In ALL_TOP, slot i is page i, at most TAB_PAGE_MAX slots are visited, and
                    // slots past the page count are hidden.
                    if (tabStyle == TAB_STYLE_ALL_TOP) {
                        if (i >= TAB_PAGE_MAX) {
                            break;
                        }

                        if (i >= mTabPageInfoList.length) {
                            visible = false;
                        } else {
                            visible = true;
                        }
                    } else {
                        if (i >= mTabPageInfoList.length) {
                            visible = false;
                        } else {
                            visible = true;
                        }
                    }
                    index = i;
                }

                log("== i " + i);
                log("== index " + index);
                log("== visible " + visible);

                if (visible) {
                    final ImageView icon = (ImageView) item.getChildAt(0);
                    final TextView name = (TextView) item.getChildAt(1);
                    setupTabItems(icon, name, mTabPageInfoList[index], index);
                    item.setVisibility(View.VISIBLE);
                    final int clickIndex = index;
                    // Each item captures its own page index for its click listener.
                    item.setOnClickListener(v -> onNavItemClick(clickIndex, v));
                } else {
                    item.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Styles one nav slot as highlighted when index is the current page and as dimmed otherwise.
     * In ALL_TOP the current icon is 36 dp with no top margin and its name shown, while others are
     * 24 dp with a 6 dp top margin and no name. In CENTER_TOP the name is 18 or 15 dip. A
     * highlighted or dimmed icon id of 0 hides the icon.
     */
    private void setupTabItems(ImageView icon, TextView name, STabPageInfo tabInfo, int index) {

        final ViewGroup.MarginLayoutParams params = ((ViewGroup.MarginLayoutParams) icon.getLayoutParams());

        log("mCurPageIndex " + mCurPageIndex);
        log("mCurPageIndex i " + index);

        int color;
        if (index == mCurPageIndex) {
            if (tabStyle == TAB_STYLE_ALL_TOP) {
                params.width = SScreen.dp2Px(TOP_ICON_MAJOR_SIZE_IN_DP);
                params.height = SScreen.dp2Px(TOP_ICON_MAJOR_SIZE_IN_DP);
                params.topMargin = SScreen.dp2Px(0);
                name.setVisibility(View.VISIBLE);
            } else if (tabStyle == TAB_STYLE_CENTER_TOP) {
                name.setVisibility(View.VISIBLE);
                name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            }
            if (tabInfo.pageHiIconResId == 0) {
                icon.setVisibility(View.GONE);
            } else {
                icon.setVisibility(View.VISIBLE);
                icon.setImageResource(tabInfo.pageHiIconResId);
            }
            // If colorTabHighlight resolves to 0, which is fully transparent, the page's title
            // color is used instead.
            color = ContextCompat.getColor(this, R.color.colorTabHighlight);
            if (color == 0) {
                color = ContextCompat.getColor(this, tabInfo.titleColorResId);
            }
        } else {
            if (tabStyle == TAB_STYLE_ALL_TOP) {
                params.width = SScreen.dp2Px(TOP_ICON_MINOR_SIZE_IN_DP);
                params.height = SScreen.dp2Px(TOP_ICON_MINOR_SIZE_IN_DP);
                params.topMargin = SScreen.dp2Px(TOP_ICON_MARGIN_SIZE_IN_DP);
                name.setVisibility(View.GONE);
            } else if (tabStyle == TAB_STYLE_CENTER_TOP) {
                name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            }
            if (tabInfo.pageBgIconResId == 0) {
                icon.setVisibility(View.GONE);
            } else {
                icon.setVisibility(View.VISIBLE);
                icon.setImageResource(tabInfo.pageBgIconResId);
            }
            if (tabStyle == TAB_STYLE_CENTER_TOP) {
                name.setVisibility(View.VISIBLE);
            }
            color = ContextCompat.getColor(this, R.color.colorTabDimmed);
        }

        name.setTextColor(color);
        // Only ALL_TOP changes the icon size, so only that style reapplies the layout params.
        if (tabStyle == TAB_STYLE_ALL_TOP) {
            icon.setLayoutParams(params);
        }
        name.setText(getString(tabInfo.tabNameResId));

        // Alpha is reset to fully opaque on every call.
        icon.setAlpha(1f);
        name.setAlpha(1f);
    }

    /**
     * Runs through mAnimRunnable after a page settles. It grows the current ALL_TOP nav item from
     * 1 to 1.2 over 200 ms, and the end listener calls navResume to shrink it back.
     */
    void navPopUp() {
        if (tabStyle != TAB_STYLE_ALL_TOP) {
            return;
        }

        final LinearLayout navLayout = findViewById(R.id.slib_avt_lay_nav);
        if (mCurPageIndex < 0 || mCurPageIndex >= navLayout.getChildCount()) {
            return;
        }

        final LinearLayout item = (LinearLayout) navLayout.getChildAt(mCurPageIndex);

        // mAnimatorSet is cleared before cancel because cancelling fires onAnimationEnd. navResume
        // then sees null and returns instead of starting a shrink-back for the cancelled set.
        if (mAnimatorSet != null) {
            final AnimatorSet s = mAnimatorSet;
            mAnimatorSet = null;
            s.cancel();
        }
        mAnimatorSet = new AnimatorSet();

        List<Animator> animations = new ArrayList<>();

        ObjectAnimator animX = new ObjectAnimator();
        animX.setTarget(item);
        animX.setPropertyName("scaleX");
        animX.setFloatValues(1, NAV_POP_UP_SCALE);
        animations.add(animX);

        ObjectAnimator animY = new ObjectAnimator();
        animY.setTarget(item);
        animY.setPropertyName("scaleY");
        animY.setFloatValues(1, NAV_POP_UP_SCALE);
        animations.add(animY);

        mAnimatorSet.setInterpolator(new LinearInterpolator());
        mAnimatorSet.setDuration(NAV_ANIM_DURATION);
        mAnimatorSet.removeAllListeners();
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                navResume();
            }
        });
        mAnimatorSet.playTogether(animations);
        mAnimatorSet.start();
    }

    /**
     * Second half of the pop-up: it shrinks the item from 1.2 back to 1 over 100 ms, then clears
     * mAnimatorSet. It returns early when mAnimatorSet was already cleared, which navPopUp does
     * before cancelling an earlier set.
     */
    private void navResume() {
        if (mAnimatorSet == null) {
            return;
        }

        if (tabStyle != TAB_STYLE_ALL_TOP) {
            return;
        }

        final LinearLayout navLayout = findViewById(R.id.slib_avt_lay_nav);
        if (mCurPageIndex < 0 || mCurPageIndex >= navLayout.getChildCount()) {
            return;
        }

        final LinearLayout item = (LinearLayout) navLayout.getChildAt(mCurPageIndex);

        mAnimatorSet = new AnimatorSet();

        List<Animator> animations = new ArrayList<>();

        ObjectAnimator animX = new ObjectAnimator();
        animX.setTarget(item);
        animX.setPropertyName("scaleX");
        animX.setFloatValues(NAV_POP_UP_SCALE, 1);
        animations.add(animX);

        ObjectAnimator animY = new ObjectAnimator();
        animY.setTarget(item);
        animY.setPropertyName("scaleY");
        animY.setFloatValues(NAV_POP_UP_SCALE, 1);
        animations.add(animY);

        mAnimatorSet.setInterpolator(new LinearInterpolator());
        mAnimatorSet.setDuration(NAV_ANIM_DURATION / 2);
        mAnimatorSet.removeAllListeners();
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mAnimatorSet = null;
            }
        });
        mAnimatorSet.playTogether(animations);
        mAnimatorSet.start();
    }

    /**
     * Restyles the nav slots for the new mCurPageIndex after a page settles. Unlike setupNav, it
     * leaves the listeners alone, and in NORMAL and ALL_TOP it does not hide slots that have no
     * page.
     */
    private void updateNav() {
        if (!showTabIcons) {
            return;
        }

        if (mTabPageInfoList == null || mTabPageInfoList.length == 0) {
            return;
        }

        log("updateNav: " + mCurPageIndex);

        final LinearLayout navLayout = findViewById(R.id.slib_avt_lay_nav);
        int dOffset = 0, dDelta = 1;

        if (tabStyle == TAB_STYLE_CENTER_TOP) {
            dOffset = 2;
            dDelta = 3;
        }

        for (int i = 0; i < (navLayout.getChildCount() - dOffset) / dDelta; i++) {
            int index;
            boolean visible;
            LinearLayout item;

            if (tabStyle == TAB_STYLE_CENTER_TOP) {
                if (i >= TAB_PAGE_MAX) {
                    break;
                }
                index = i;
                visible = i < mTabPageInfoList.length;

                // i is the page index directly; each page takes a line, an icon and a name view
                int indexDelta = i * dDelta + dOffset;
                final View line = navLayout.getChildAt(indexDelta);
                final ImageView iconBottom = (ImageView) navLayout.getChildAt(indexDelta + 1);
                final TextView nameBottom = (TextView) navLayout.getChildAt(indexDelta + 2);
                if (visible) {
                    line.setVisibility(View.VISIBLE);
                    iconBottom.setVisibility(View.VISIBLE);
                    nameBottom.setVisibility(View.VISIBLE);
                    setupTabItems(iconBottom, nameBottom, mTabPageInfoList[index], index);
                } else {
                    line.setVisibility(View.GONE);
                    iconBottom.setVisibility(View.GONE);
                    nameBottom.setVisibility(View.GONE);
                }
            } else {
                item = (LinearLayout) navLayout.getChildAt(i);
                // Resets each slot's scale to 1, undoing any partial scale from scrollPage. The
                // pivot at the bottom-left corner makes later scaling by scrollPage and navPopUp
                // grow up and to the right from that corner.
                item.setPivotX(0);
                item.setPivotY(item.getHeight());
                item.setScaleX(1);
                item.setScaleY(1);

                if (tabStyle == TAB_STYLE_NORMAL) {
                    if (i == 3) {
                        if (centerButtonResId == 0) {
                            item.setVisibility(View.GONE);
                        } else {
                            item.setVisibility(View.VISIBLE);
                        }
                        continue;
                    } else if (i >= 3) {
                        visible = i <= mTabPageInfoList.length / 2 + 3;
                        index = i + (mTabPageInfoList.length + 1) / 2 - 4;
                    } else {
                        visible = i <= (mTabPageInfoList.length - 1) / 2;
                        index = i;
                    }
                } else {
                    if (tabStyle == TAB_STYLE_ALL_TOP) {
                        if (i >= TAB_PAGE_MAX) {
                            break;
                        }

                        if (i >= mTabPageInfoList.length) {
                            visible = false;
                        } else {
                            visible = true;
                        }
                    } else {
                        if (i >= mTabPageInfoList.length) {
                            visible = false;
                        } else {
                            visible = true;
                        }
                    }
                    index = i;
                }

                if (visible) {
                    final ImageView icon = (ImageView) item.getChildAt(0);
                    final TextView name = (TextView) item.getChildAt(1);
                    setupTabItems(icon, name, mTabPageInfoList[index], index);
                }
            }

            log("-- i " + i);
            log("-- index " + index);
            log("-- visible " + visible);
        }
    }

    /**
     * Kept in a single field so onPause can remove exactly the callback that onPageScrolled
     * posted.
     */
    private final Runnable mAnimRunnable = this::navPopUp;

    /**
     * Shows the right and left top buttons of the current page. A button hidden by
     * prepareTopButton comes back as null and gets no click listener.
     */
    private void updateTopButton() {
        STabPageInfo pageInfo = mTabPageInfoList[mCurPageIndex];

        final ImageView b = prepareTopButton(R.id.slib_avt_sib_button, pageInfo.pageTopBtnResId, pageInfo.pageTopBtnUrl);
        if (b != null) {
            b.setOnClickListener(this::onTopButtonClick);
        }

        final ImageView bl = prepareTopButton(R.id.slib_avt_sib_button_left, pageInfo.pageTopBtnLeftResId, pageInfo.pageTopBtnLeftUrl);
        if (bl != null) {
            bl.setOnClickListener(this::onTopButtonLeftClick);
        }
    }

    /**
     * Configures one top button. With a resource id it shows a 48 dp icon, centered and without
     * margins. With only a URL it shows a 34 dp image with 7 dp margins, loaded by Glide with a
     * corner radius of half its size, which makes it round (at density 2: 68 px with a 34 px
     * radius). With neither it hides the button and returns null.
     */
    private ImageView prepareTopButton(int buttonId, int iconResId, String url) {
        final ImageView b = findViewById(buttonId);
        if (b != null) {
            if (iconResId != 0) {
                b.setVisibility(View.VISIBLE);
                b.setScaleType(ImageView.ScaleType.CENTER);
                b.setImageResource(iconResId);
                final ViewGroup.MarginLayoutParams params = ((ViewGroup.MarginLayoutParams) b.getLayoutParams());
                params.topMargin = params.bottomMargin = params.rightMargin = params.leftMargin = 0;
                params.width = SScreen.dp2Px(ICON_HEIGHT_IN_DP);
                params.height = SScreen.dp2Px(ICON_HEIGHT_IN_DP);
                b.setLayoutParams(params);
            } else {
                if (url == null || url.isEmpty()) {
                    // In CENTER_TOP and in centered NORMAL headers, INVISIBLE keeps the button's
                    // space in the layout; in other cases GONE releases that space.
                    b.setVisibility(tabStyle == TAB_STYLE_CENTER_TOP || (tabStyle == TAB_STYLE_NORMAL && centerHeader) ? View.INVISIBLE : View.GONE);
                    b.setOnClickListener(null);
                    return null;
                }

                b.setVisibility(View.VISIBLE);
                b.setScaleType(ImageView.ScaleType.CENTER_CROP);

                final int margin = SScreen.dp2Px(URL_MARGIN_IN_DP);
                final ViewGroup.MarginLayoutParams params = ((ViewGroup.MarginLayoutParams) b.getLayoutParams());
                params.topMargin = params.bottomMargin = params.rightMargin = params.leftMargin = margin;
                params.width = SScreen.dp2Px(URL_HEIGHT_IN_DP);
                params.height = SScreen.dp2Px(URL_HEIGHT_IN_DP);
                b.setLayoutParams(params);

                // Exceptions thrown while starting the image load are caught, leaving the button
                // sized and visible.
                try {
                    int iconHalfSize = SScreen.dp2Px(URL_HEIGHT_IN_DP) / 2;
                    Glide.with(this).load(url)
                            .transform(new RoundedCorners(iconHalfSize))
                            .into(b);
                } catch (Exception e) {
                    log("Exception: " + e.getMessage());
                }
            }
        }
        return b;
    }

    /**
     * Draws the current page's header: text, bold flag, drawables, click handler, and the
     * background of both the title bar and the status bar. The whole header is hidden when
     * showHeader is false.
     */
    private void updateTitle() {
        log("updateTitle: " + mCurPageIndex);

        final View t = findViewById(R.id.slib_avt_lay_title);
        if (t == null) {
            return;
        }
        if (showHeader) {
            t.setVisibility(View.VISIBLE);
        } else {
            t.setVisibility(View.GONE);
            return;
        }

        if (mTabPageInfoList == null || mTabPageInfoList.length == 0) {
            return;
        }

        // Only the upper bound is clamped here; for example, homePageIndex 5 with 3 pages becomes
        // 2.
        if (mCurPageIndex >= mTabPageInfoList.length) {
            mCurPageIndex = mTabPageInfoList.length - 1;
        }
        final STabPageInfo pageInfo = mTabPageInfoList[mCurPageIndex];

        final STextView title = findViewById(R.id.slib_avt_stv_title);

        String s;
        if (pageInfo.title != null) {
            s = pageInfo.title;
        } else if (pageInfo.titleResId != 0) {
            s = getString(pageInfo.titleResId);
        } else {
            s = "";
        }

        title.setBold(boldTitle);
        title.setText(s);
        title.setOnClickListener(this::onTitleButtonClick);

        final View bl = findViewById(R.id.slib_avt_sib_button_left);
        final View gl = findViewById(R.id.slib_avt_v_gap_left);
        // The left button and its gap start hidden here. updateTopButton, which runs after this in
        // init and in onScrolledAtPage, shows the left button again if the page has one.
        if (bl != null) {
            int visibility = centerHeader ? View.INVISIBLE : View.GONE;
            bl.setVisibility(visibility);
            gl.setVisibility(visibility);
        }

        if (pageInfo.titleDrawableLeftResId == 0 && pageInfo.titleDrawableRightResId == 0) {
            title.setDrawables(0, 0);
        } else {
            title.setDrawables(pageInfo.titleDrawableLeftResId, pageInfo.titleDrawableRightResId);
        }

        final View statusBar = findViewById(R.id.slib_avt_lay_status_bar);
        // Status bar and title bar get the same background: either the gradient drawable or the
        // page's title color.
        if (gradientHeader) {
            statusBar.setBackgroundResource(R.drawable.xml_tab_header_bg);
            t.setBackgroundResource(R.drawable.xml_tab_header_bg);
        } else {
            final int c = ContextCompat.getColor(this, pageInfo.titleColorResId);
            statusBar.setBackgroundColor(c);
            t.setBackgroundColor(c);
        }
    }

    /**
     * The top-button, title and center-button handlers all act on the page that is current at
     * click time.
     */
    void onTopButtonLeftClick(View v) {
        final SPageFragmentBase f = getCurTab();
        if (f != null) {
            f.onTopBtnLeftClick();
        }
    }

    void onTitleButtonClick(View v) {
        final SPageFragmentBase f = getCurTab();
        if (f != null) {
            f.onTitleBtnClick();
        }
    }

    void onCenterButtonClick(View v) {
        onCenterButtonClicked(mCurPageIndex);
    }

    void onTopButtonClick(View v) {
        final SPageFragmentBase f = getCurTab();
        if (f != null) {
            f.onTopBtnClick();
        }
    }

    /**
     * All three nav click paths end in onTabItemClick. The Alt and B variants come from the icon
     * and name views of CENTER_TOP slots.
     */
    void onNavItemClickAlt(int index, View v) {
        onTabItemClick(index);
    }

    void onNavItemClickB(int index, View v) {
        onTabItemClick(index);
    }

    void onNavItemClick(int index, View v) {
        onTabItemClick(index);
    }

    /**
     * Moves with mDoNotScroll set, as selectPage does, so the nav item is not scaled during the
     * move. mCurPageIndex follows once the pager settles.
     */
    private void onTabItemClick(int index) {
        mDoNotScroll = true;
        mViewPager.setCurrentItem(index);
    }
}
