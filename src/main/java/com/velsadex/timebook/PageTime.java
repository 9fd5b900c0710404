/*
 * Shows a page of diary records for the current album, with an album picker bar that slides down
 * over the list from the title button. init places the bar and wires the picker. update and the
 * picker's selection both call updateList. updateList reloads records from DataController,
 * refreshes the picker and the title, and switches between the list and the empty screen.
 * hideAlbumBar and showAlbumBar animate the bar and the list together. They share one AnimatorSet,
 * the end offset in mTargetY and the mAlbumBarHideAlready flag. updateTitle reads that flag to
 * pick the pull-up or pull-down arrow.
 */
package com.velsadex.timebook;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.velsadex.slib.activity.tab.SPageFragmentBase;
import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.listview.SListView;
import com.velsadex.slib.widget.listview.SListViewItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PageTime extends SPageFragmentBase {
    private static final String TAG = "PageTime";
    private static final boolean DEBUG = false;

    private static final int ALBUM_SEL_BAR_HEIGHT_DP = 94;

    /**
     * Stays null if there was no host activity during init. updateList then keeps the previous
     * item list instead of reloading.
     */
    private DataController mDc;

    private List<SListViewItem> mItemList = new ArrayList<>();
    /**
     * 0 is the starting value. onTopBtnClick treats only positive ids as a real album, and
     * updateList shows the empty screen only when this is 0.
     */
    private int mCurAlbumId = 0;

    /**
     * At most one bar animation is kept here. Starting a new one cancels the previous one first.
     */
    private AnimatorSet mAnimatorSet;
    /**
     * Final translationY of the bar for the animation in flight. The end listener reads it to snap
     * both views into place.
     */
    private float mTargetY;
    /**
     * Starts true, so the bar begins hidden above the list.
     */
    private boolean mAlbumBarHideAlready = true;

    private View mViewAlbumBar = null;
    private View mViewBody = null;
    private AlbumSel mAlbumSel;

    public PageTime() {
        super(R.layout.page_time);
    }

    @Override
    protected void init() {
        log("init");

        MainActivity activity = (MainActivity) getHost();
        if (activity != null) {
            mDc = DataController.getInstance(activity);
        }
        mViewAlbumBar = findViewById(R.id.slv_time_album);
        mViewBody = findViewById(R.id.slv_time_list);
        // Sets the starting layout with no animation. Hidden puts the bar 94dp above its slot and
        // the list at 0. Shown puts the bar at 0 and pushes the list down 94dp so the bar does not
        // cover it.
        if (mAlbumBarHideAlready) {
            mViewAlbumBar.setTranslationY(-SScreen.dp2Px(ALBUM_SEL_BAR_HEIGHT_DP));
            mViewBody.setTranslationY(0);
        } else {
            mViewAlbumBar.setTranslationY(0);
            mViewBody.setTranslationY(SScreen.dp2Px(ALBUM_SEL_BAR_HEIGHT_DP));
        }
        // Must run before updateList, which calls mAlbumSel.update() without a null check.
        mAlbumSel = new AlbumSel(this, R.id.slv_time_album, mCurAlbumId);
        // The bar hides before the new album id is stored. The list reload then reads the new id.
        mAlbumSel.setEventHandler(album -> {
            hideAlbumBar();
            mCurAlbumId = album.id;
            log("mCurAlbumId " + mCurAlbumId);
            updateList();
        });
    }

    @Override
    public void update() {
        log("update");

        updateList();
    }

    @Override
    public void onTopBtnClick() {
        MainActivity activity = (MainActivity) getHost();
        if (activity != null) {
            String albumTitle = "";
            if (mCurAlbumId > 0) {
                Album album = mDc.getAlbum(mCurAlbumId);
                if (album != null) {
                    albumTitle = album.title;
                }
            }
            SearchActivity.startActivityForResult(activity, mCurAlbumId, albumTitle);
        }
    }

    @Override
    public void onTitleBtnClick() {
        // With no albums to pick from, the bar is only marked hidden and the title refreshed, with
        // no animation. The arrow icon then disappears.
        if (mAlbumSel == null || mAlbumSel.isEmpty()) {
            mAlbumBarHideAlready = true;
            updateTitle();
            return;
        }
        if (mAlbumBarHideAlready) {
            showAlbumBar();
        } else {
            hideAlbumBar();
        }
    }

    private void updateTitle() {
        MainActivity activity = (MainActivity) getHost();
        if (activity != null) {
            String titleText = null;
            // 0 means no arrow icon. This stays 0 when the picker is missing or empty.
            int titleIconRes = 0;
            if (mAlbumSel != null && !mAlbumSel.isEmpty()) {
                if (!mAlbumBarHideAlready) {
                    titleIconRes = R.drawable.img_pullup;
                } else {
                    titleIconRes = R.drawable.img_pulldown;
                }
                Album album = mAlbumSel.getCurAlbum();
                // A null or empty album title leaves titleText null, which is passed to setTitle.
                if (album != null && album.title != null && !album.title.isEmpty()) {
                    titleText = album.title;
                }
            }
            activity.setTitleDrawables(0, 0, titleIconRes);
            activity.setTitle(0, titleText);
        }
    }

    private void updateList() {
        if (mDc != null) {
            // The empty string goes in as getRecords' first argument. The second argument filters
            // the records by the selected album.
            mItemList = mDc.getRecords("", mCurAlbumId);

            MainActivity activity = (MainActivity) getHost();
            if (activity != null) {
                LocalImagesTask.getInstance(activity).checkRecords(mItemList);
            }
            // Handlers are reattached on every reload because getRecords supplies a new list of
            // items.
            setupEventHandler();
        }
        mAlbumSel.update();
        updateTitle();

        SListView listView = findViewById(R.id.slv_time_list);
        ImageView pointingView = findViewById(R.id.iv_time_pointing);
        View emptyView = findViewById(R.id.lay_time_empty);
        // The empty screen and its pointer appear only when there are no records and no album is
        // selected. An album with no records still shows the list, just with nothing in it.
        if (mItemList.isEmpty() && mCurAlbumId == 0) {
            emptyView.setVisibility(View.VISIBLE);
            pointingView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            pointingView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            // The list is reinitialised with the fresh items and the single item layout map on
            // every reload.
            listView.init(mItemList, RecordItem.getLayoutResMap());
            // Tapping blank space in the list or starting a scroll closes the album bar.
            listView.setOnBlankClickListener((btn) -> hideAlbumBar());
            listView.setScrollHandler(new SListView.ScrollHandler() {
                @Override
                public void onStartScroll(SListView listView) {
                    hideAlbumBar();
                }

                @Override
                public void onEndScroll(SListView listView) {
                }

                @Override
                public void onScrolled(SListView listView, int x, int y) {
                }
            });
        }
    }

    private void setupEventHandler() {
        // Assumes every item from getRecords is a RecordItem. Any other item type would throw
        // ClassCastException here.
        for (SListViewItem item : mItemList) {
            ((RecordItem) item).setEventHandler(i -> {
                if (i.record != null) {
                    // Items without a record ignore the click.
                    ViewActivity.startActivityForResult((MainActivity) getHost(), i.record.id);
                }
            });
        }
    }

    public void hideAlbumBar() {
        // Runs only when the bar is currently shown. The title is still refreshed either way.
        if (mViewAlbumBar != null && !mAlbumBarHideAlready) {
            mAlbumBarHideAlready = true;

            if (mAnimatorSet != null) {
                // Listeners are removed before cancel because cancelling fires onAnimationEnd. The
                // old listener would otherwise snap both views to the old mTargetY before the new
                // animation starts from their current positions.
                mAnimatorSet.removeAllListeners();
                mAnimatorSet.cancel();
                mAnimatorSet = null;
            }

            mAnimatorSet = new AnimatorSet();

            Collection<Animator> animatorCollection = new ArrayList<>();

            ObjectAnimator titleYAnimation = new ObjectAnimator();
            titleYAnimation.setTarget(mViewAlbumBar);
            titleYAnimation.setPropertyName("translationY");
            // With the 94dp height in px as H, the bar goes to -H and the list to -H + H = 0. Both
            // animations start from the current offsets, so an interrupted animation continues
            // smoothly.
            mTargetY = -SScreen.dpToPx(ALBUM_SEL_BAR_HEIGHT_DP);
            titleYAnimation.setFloatValues(mViewAlbumBar.getTranslationY(), mTargetY);
            animatorCollection.add(titleYAnimation);

            ObjectAnimator bodyYAnimation = new ObjectAnimator();
            bodyYAnimation.setTarget(mViewBody);
            bodyYAnimation.setPropertyName("translationY");
            bodyYAnimation.setFloatValues(mViewBody.getTranslationY(), mTargetY + SScreen.dpToPx(ALBUM_SEL_BAR_HEIGHT_DP));
            animatorCollection.add(bodyYAnimation);

            mAnimatorSet.setInterpolator(new DecelerateInterpolator(1.5f));
            mAnimatorSet.setDuration(500);

            mAnimatorSet.removeAllListeners();
            // Sets the exact final offsets once the animation ends.
            mAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    mViewAlbumBar.setTranslationY(mTargetY);
                    mViewBody.setTranslationY(mTargetY + SScreen.dpToPx(ALBUM_SEL_BAR_HEIGHT_DP));
                }
            });

            mAnimatorSet.playTogether(animatorCollection);
            mAnimatorSet.start();
        }
        updateTitle();
    }

    public void showAlbumBar() {
        if (mViewAlbumBar != null && mAlbumBarHideAlready) {
            mAlbumBarHideAlready = false;

            if (mAnimatorSet != null) {
                mAnimatorSet.removeAllListeners();
                mAnimatorSet.cancel();
                mAnimatorSet = null;
            }

            mAnimatorSet = new AnimatorSet();

            Collection<Animator> animatorCollection = new ArrayList<>();

            ObjectAnimator titleYAnimation = new ObjectAnimator();
            titleYAnimation.setTarget(mViewAlbumBar);
            titleYAnimation.setPropertyName("translationY");
            // Showing puts the bar at 0 and the list at H, 94dp below its own slot. This mirrors
            // the shown case in init.
            mTargetY = 0;
            titleYAnimation.setFloatValues(mViewAlbumBar.getTranslationY(), mTargetY);
            animatorCollection.add(titleYAnimation);

            ObjectAnimator bodyYAnimation = new ObjectAnimator();
            bodyYAnimation.setTarget(mViewBody);
            bodyYAnimation.setPropertyName("translationY");
            bodyYAnimation.setFloatValues(mViewBody.getTranslationY(), mTargetY + SScreen.dpToPx(ALBUM_SEL_BAR_HEIGHT_DP));
            animatorCollection.add(bodyYAnimation);

            mAnimatorSet.setInterpolator(new DecelerateInterpolator(1.5f));
            mAnimatorSet.setDuration(500);

            mAnimatorSet.removeAllListeners();
            mAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    mViewAlbumBar.setTranslationY(mTargetY);
                    mViewBody.setTranslationY(mTargetY + SScreen.dpToPx(ALBUM_SEL_BAR_HEIGHT_DP));
                }
            });

            mAnimatorSet.playTogether(animatorCollection);
            mAnimatorSet.start();

            updateTitle();
        }
    }

    private static void log(String text) {
        // DEBUG is false, so nothing is logged even in debug builds.
        if (BuildConfig.DEBUG && DEBUG) {
            Log.d(TAG, text);
        }
    }
}
