/*
 * Runs a paged, full-screen guide: a subclass reports the page count and builds each page, and
 * this class hosts them in a ViewPager2 with an optional header, footer and skip/next buttons.
 * onCreate calls onFrameworkCreate, sizes the fragment array and calls init, which wires the pager
 * and buttons and then selects the starting page. When the pager settles, the current index,
 * button label and page content are refreshed. Finishing or skipping stores the page count as the
 * guide step id, which needToShow and check compare against.
 */
package com.velsadex.slib.activity.tab;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.SIgnoreResumeCheck;
import com.velsadex.slib.core.SFragment;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.STextButton;

public abstract class SGuideActivityBase extends SActivityBase implements SIgnoreResumeCheck {
    private static final String TAG = "SGuideActivityBase";
    private static final boolean DEBUG = false;

    public static final float DEF_BUTTON_AREA_HEIGHT_DP = 145.0F;

    /**
     * Zero keeps the layout's own background; any other value is applied to the root view in
     * onCreate.
     */
    public int backgroundRes = 0;
    public boolean showHeader = true;
    public boolean showDefButton = true;
    /**
     * The footer is shown only when this is above zero, at this height converted to pixels. These
     * public options are read in onCreate and init right after onFrameworkCreate returns, so
     * setting them later does not change the layout.
     */
    public float footerHeightDp = 0;
    private static final String EXTRA_PAGE_NUM = "EXTRA_PAGE_NUM";

    private SPageFragmentBase[] mPageFragments;

    private ViewPager2 mViewPager;
    private int mCurPageIndex = 0;
    /**
     * A page index waiting to be shown until init finishes; -1 means none is pending.
     */
    private int mToSelectPageIndex = -1;
    /**
     * Stays false while init wires the pager, so selectPage defers its request and scroll
     * callbacks are ignored.
     */
    private boolean mUpdateFinished = false;
    private boolean mDoNotScroll = false;

    public interface EventHandler {
        void onStepOver();
    }
    /**
     * Notified only when nextStep leaves the last page, not on skip.
     */
    private EventHandler mEventHandler;

    private final ViewPager2.OnPageChangeCallback mPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            log("onPageScrolled: " + position + "," + positionOffset + "," + positionOffsetPixels);
            if (!mUpdateFinished) {
                return;
            }

            // An offset of 0 means the pager has settled on a page
            if (positionOffset == 0f) {
                onScrolledAtPage(position);
            }
        }

        @Override
        public void onPageSelected(int position) {
            log("onPageSelected: " + position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            log("onPageScrollStateChanged: " + state);
        }
    };

    private void init() {
        log("init");

        // While the flag is false, selectPage only records its request. The starting page,
        // normally 0, is therefore held until the adapter and buttons are ready and is applied at
        // the end of init.
        mUpdateFinished = false;
        mToSelectPageIndex = mCurPageIndex;

        View lay_header = findViewById(R.id.slib_atg_lay_header);
        if (showHeader) {
            lay_header.setVisibility(View.VISIBLE);
        } else {
            lay_header.setVisibility(View.GONE);
        }

        View lay_footer = findViewById(R.id.slib_atg_lay_footer);
        if (footerHeightDp > 0) {
            lay_footer.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams lp = lay_footer.getLayoutParams();
            lp.height = SScreen.dp2Px(footerHeightDp);
            lay_footer.setLayoutParams(lp);
        } else {
            lay_footer.setVisibility(View.GONE);
        }

        mViewPager = findViewById(R.id.slib_atg_vp_cont);
        mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mViewPager.registerOnPageChangeCallback(mPageChangeCallback);
        SGuidePagerAdapter adapter = new SGuidePagerAdapter(this);
        mViewPager.setAdapter(adapter);

        STextButton btn_skip = findViewById(R.id.slib_atg_stb_skip);
        STextButton btn_next = findViewById(R.id.slib_atg_stb_button);
        if (showDefButton) {
            btn_skip.setVisibility(View.VISIBLE);
            btn_next.setVisibility(View.VISIBLE);
        } else {
            btn_skip.setVisibility(View.GONE);
            btn_next.setVisibility(View.GONE);
        }

        btn_skip.setOnClickListener(new GuideButtonListener(this,0));
        btn_next.setOnClickListener(new GuideButtonListener(this,1));
        mUpdateFinished = true;
        selectPage(mToSelectPageIndex);
    }

    private static void log(String msg) {
    }

    private void onSkipClicked(View v) {
        skip();
    }

    private void onNextClicked(View v) {
        nextStep();
    }

    public static void dispatchSkip(SGuideActivityBase activity, View v) {
        activity.onSkipClicked(v);
    }

    public static void dispatchNextStep(SGuideActivityBase activity, View v) {
        activity.onNextClicked(v);
    }

    /**
     * Called in onCreate before the layout is set. It returns the number of pages, which fixes
     * both the fragment array and the adapter's item count; a negative result makes creating the
     * array throw.
     */
    public abstract int onFrameworkCreate(Bundle savedInstanceState);
    /**
     * Called by the adapter whenever the pager needs the page at an index; the result is stored so
     * the activity can reach that page later.
     */
    public abstract SPageFragmentBase createPage(int index);

    private void onScrolledAtPage(int position) {
        if (mPageFragments == null || position >= mPageFragments.length) {
            return;
        }
        log("onScrolledAtPage " + position);
        mDoNotScroll = false;
        // With three pages, settling on position 2 labels the button as the start action, and
        // positions 0 and 1 label it as next step.
        mCurPageIndex = position;
        ((TextView)findViewById(R.id.slib_atg_stb_button)).setText(getString(
            mCurPageIndex == mPageFragments.length - 1 ? R.string.slib_start_now : R.string.slib_next_step));
        SPageFragmentBase fragment = mPageFragments[mCurPageIndex];
        // The slot stays null until the adapter has created that page, so no update happens before
        // then.
        if (fragment != null) {
            fragment.update();
        }
    }

    /**
     * Moves forward one page and asks the pager to show it; the index is set at once and set again
     * when the pager settles. With three pages at index 2, it notifies the handler, stores 3 as
     * the step id and finishes.
     */
    public void nextStep() {
        if (mCurPageIndex < mPageFragments.length - 1) {
            mCurPageIndex ++;
            selectPage(mCurPageIndex);
        } else  if (mCurPageIndex == mPageFragments.length - 1) {
            if (mEventHandler != null) {
                mEventHandler.onStepOver();
            }
            SConfigsBase.setGuideStepId(mPageFragments.length);
            finish();
        }
    }

    /**
     * Ends the guide from any page, storing the same step id as a normal finish but without
     * notifying the handler.
     */
    public void skip() {
        SConfigsBase.setGuideStepId(mPageFragments.length);
        finish();
    }

    /**
     * Out-of-range indexes are dropped. Until init completes the index is only remembered and init
     * applies it later; after that the pager moves to it immediately.
     */
    public void selectPage(int index) {
        if (mPageFragments == null || index < 0 || index >= mPageFragments.length) {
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

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a page extra sent by showPage reselects its page each time the
        // activity comes back.
        parseIntentExtra();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (disableBackKey) {
                return true;
            }
            // The current page may consume the back key first
            SFragment fragment = mPageFragments[mCurPageIndex];
            if (fragment != null && fragment.onBackPressed()) {
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
    }

    public int getCurPageIndex() {
        return mCurPageIndex;
    }

    /**
     * Moves the pager without deferring and without setting mCurPageIndex; the index catches up
     * when the pager settles and onScrolledAtPage runs.
     */
    public void scrollToPage(int index) {
        if (mPageFragments == null || index >= mPageFragments.length) {
            return;
        }
        mDoNotScroll = false;
        mViewPager.setCurrentItem(index);
    }

    public void previousStep() {
        if (mCurPageIndex > 0) {
            mCurPageIndex --;
            selectPage(mCurPageIndex);
        }
    }

    public void updateCurrentPage() {
        SPageFragmentBase fragment = mPageFragments[mCurPageIndex];
        if (fragment != null) {
            fragment.update();
        }
    }

    public void setTitle(SPageFragmentBase fragment, String title) {
        log("setTitle " + title);
        // Only the fragment on the current page may change the title; before the array exists, any
        // caller may.
        if (mPageFragments != null && fragment != mPageFragments[mCurPageIndex]) {
            return;
        }
        log("setTitle IN " + title);
        TextView tv = findViewById(R.id.slib_atg_tv_title);
        if (tv != null) {
            tv.setText(title);
        }
    }

    public void setSubTitle(SPageFragmentBase fragment, String subTitle) {
        if (mPageFragments != null && fragment != mPageFragments[mCurPageIndex]) {
            return;
        }
        TextView tv = findViewById(R.id.slib_atg_tv_sub_title);
        if (tv != null) {
            tv.setText(subTitle);
        }
    }

    /**
     * True while the stored step id is below stepId. For example, a stored 0 and stepId 3 give
     * true, and after a three-page guide stores 3 the result is false.
     */
    public static boolean needToShow(int stepId) {
        return SConfigsBase.getGuideStepId() < stepId;
    }

    /**
     * Launches cls with a fade-in only when an activity is given and the stored step id is below
     * stepId.
     */
    public static void check(SActivityBase activity, Class<?> cls, int stepId) {
        if (SConfigsBase.getGuideStepId() < stepId) {
            if (activity != null) {
                Intent intent = new Intent(activity, cls);
                activity.startActivityForResult(intent, null);
                activity.overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_stay_put);
            }
        }
    }

    /**
     * Opens the guide regardless of the stored step id; the page travels as an intent extra that
     * parseIntentExtra reads.
     */
    public static void showPage(SActivityBase activity, Class<?> cls, int page) {
        if (activity != null) {
            Intent intent = new Intent(activity, cls);
            intent.putExtra(EXTRA_PAGE_NUM, page);
            activity.startActivityForResult(intent, null);
            activity.overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_stay_put);
        }
    }

    public void parseIntentExtra() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // When extras exist but carry no page number, page 0 is selected.
            int page = bundle.getInt(EXTRA_PAGE_NUM, 0);
            selectPage(page);
        }
    }

    /**
     * fullscreen and the two resource ids are assigned before super.onCreate runs. The page array
     * is sized from onFrameworkCreate's result before init builds the adapter that reads its
     * length.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        fullscreen = true;
        passwordProtectLayResId = R.id.slib_atg_lay_password_protect;
        adNotifyBarResId = R.id.slib_atg_anb_bar;

        super.onCreate(savedInstanceState);

        log("onCreate");
        int pageCount = onFrameworkCreate(savedInstanceState);
        setContentView(R.layout.slib_activity_tab_guide);

        View rootView = findViewById(R.id.slib_activity_tab_guide);
        if (backgroundRes != 0) {
            rootView.setBackgroundResource(backgroundRes);
        }

        mPageFragments = new SPageFragmentBase[pageCount];
        mCurPageIndex = 0;
        init();
    }

    @Override
    public void onDestroy() {
        // Removes the page callback that init registered, before the base class tears down.
        mViewPager.unregisterOnPageChangeCallback(mPageChangeCallback);
        super.onDestroy();
    }

    public void setEventHandler(EventHandler handler) {
        mEventHandler = handler;
    }

    /**
     * Builds pages on demand through createPage and records each one in mPageFragments; when the
     * pager recreates a page, the new fragment replaces the old one in its slot.
     */
    public class SGuidePagerAdapter extends FragmentStateAdapter {

        public SGuidePagerAdapter(SActivityBase activity) {
            super(activity);
        }

        @Override
        public Fragment createFragment(int position) {
            log("createFragment position " + position);
            SPageFragmentBase fragment = createPage(position);
            if (position >= 0 && position < mPageFragments.length) {
                mPageFragments[position] = fragment;
            }
            return fragment;
        }

        @Override
        public int getItemCount() {
            log("getItemCount");
            return mPageFragments.length;
        }
    }
}
