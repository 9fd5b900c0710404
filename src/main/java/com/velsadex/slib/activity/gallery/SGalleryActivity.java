/*
 * Hosts a media picker that callers start through the static startActivityForResult helpers, which
 * pack selection, grid and clip settings into intent extras that parseIntentExtra reads back once
 * storage permission is granted. A list fragment sits in one container, while a review or clip
 * fragment is laid over it in a second container and tracked in mCurFragment, so back first
 * removes that overlay. Fragment changes requested through startFragment run from a handler after
 * a 20 ms delay. confirm returns the current item, or the multi-selection, as URI strings with
 * RESULT_CODE_OK.
 */
package com.velsadex.slib.activity.gallery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.SResultCallback;
import com.velsadex.slib.android.SSysMenu;
import com.velsadex.slib.core.SHandler;
import com.velsadex.slib.dialog.SDialogBase;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.info.SMediaInfo;
import com.velsadex.slib.widget.medialib.SMediaLibView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.google.gson.Gson;

import java.util.ArrayList;

public class SGalleryActivity extends SActivityBase {
    private static final boolean DEBUG = false;
    private static final String TAG = "SGalleryActivity";
    /**
     * Intent extra keys shared by the static launchers and parseIntentExtra; the preselected items
     * travel as a JSON string array.
     */
    private static final String EXTRA_CUR_SELECTED_ARRAY = "EXTRA_CUR_SELECTED_ARRAY";
    private static final String EXTRA_SELECTION_MAX = "EXTRA_SELECTION_MAX";
    private static final String EXTRA_GRID_NUM = "EXTRA_GRID_NUM";

    private static final String EXTRA_CLIP_SUFFIX = "EXTRA_CLIP_SUFFIX";
    private static final String EXTRA_CLIP_SHAPE = "EXTRA_CLIP_SHAPE";
    private static final String EXTRA_CLIP_W = "EXTRA_CLIP_W";
    private static final String EXTRA_CLIP_H = "EXTRA_CLIP_H";
    private static final String EXTRA_CLIP_R = "EXTRA_CLIP_R";
    private static final String EXTRA_CLIP_NOTE = "EXTRA_CLIP_NOTE";

    /**
     * Result extras set by confirm: the path list holds URI strings, and the clip extra is present
     * only when confirm got a non-null clip.
     */
    public static final String EXTRA_RESULT_PATH_LIST = "EXTRA_RESULT_PATH_LIST";
    public static final String EXTRA_RESULT_CLIP = "EXTRA_RESULT_CLIP";

    /**
     * The launchers send a grid count only when it lies in GRID_MIN..GRID_MAX; otherwise
     * parseIntentExtra uses GRID_DEFAULT.
     */
    public static final int GRID_MIN = 1;
    public static final int GRID_DEFAULT = 4;
    public static final int GRID_MAX = 6;

    /**
     * parseIntentExtra also falls back to CLIP_NONE when the chosen shape lacks a positive size.
     */
    public static final int CLIP_NONE = -1;
    public static final int CLIP_SHAPE_RECT = 0;
    public static final int CLIP_SHAPE_ROUND_RECT = 1;
    public static final int CLIP_SHAPE_CIRCLE = 2;

    public static final int SELECTION_SINGLE = 1;

    /**
     * True once a list fragment has been added or found after a restore; onResume checks it before
     * requesting a list.
     */
    private boolean mListFragmentStarted = false;
    /**
     * The overlay in the frame container, review or clip; null means only the list is shown.
     */
    private Fragment mCurFragment;

    private int mSelMax = SELECTION_SINGLE;
    private String[] mSelectedArr = new String[0];
    private int mGridNum = GRID_DEFAULT;
    private int mClipShape = CLIP_NONE;
    private String mClipSuffix = "";
    private float mClipW;
    private float mClipH;
    private float mClipR;
    private String mClipNote = "";

    /**
     * While this is null, a multi-selection confirm returns an empty list and selectCurItem does
     * nothing.
     */
    private SMediaLibView mMediaLibView;

    /**
     * Item that confirm returns in single-selection mode, set from the view model or from
     * setCurMediaInfo.
     */
    private SMediaInfo mCurMediaInfo;

    /**
     * Stays -1 until setCurPos is called, and at -1 a multi-selection selectCurItem is ignored.
     */
    private int mCurPos = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already in place while the base class's
        // onCreate runs.
        passwordProtectLayResId = R.id.slib_aga_lay_password_protect;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slib_activity_gallery);
        // After a recreate the FragmentManager brings its fragments back, so both fields are
        // rebuilt from the containers instead of adding new fragments.
        if (savedInstanceState != null) {
            FragmentManager fm = getSupportFragmentManager();
            mListFragmentStarted = fm.findFragmentById(R.id.slib_aga_list_container) != null;
            mCurFragment = fm.findFragmentById(R.id.slib_aga_frame_container);
        }

        // The view model is scoped to this activity, so each setMediaInfo call on that shared
        // instance reaches updateMediaInfo while this activity's lifecycle is active.
        new ViewModelProvider(this)
                .get(MediaInfoViewModel.class)
                .getMediaInfoData().observe(this,
                        info -> updateMediaInfo(info));

        // Reset Glide's memory size multiplier
        Glide.get(this).setMemoryCategory(MemoryCategory.NORMAL);

        // Cancel is the default result; only confirm replaces it with RESULT_CODE_OK before
        // finishing.
        setResult(RESULT_CODE_CANCEL);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // An open review or clip overlay is removed through startFragment(null); the activity is
        // left only when no overlay is tracked.
        if (mCurFragment != null) {
            startFragment(null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        log("onResume");
        // Returns early while the inherited isOnResumeFinished flag is true, which skips listener
        // setup and the permission check.
        if (isOnResumeFinished) return;

        // The permission notice is hidden when storage access is granted and shown otherwise; its
        // buttons leave the activity or open the system menu.
        View lay = findViewById(R.id.slib_aga_lay_need_permission);

        findViewById(R.id.slib_aga_stb_ans_back).setOnClickListener(v -> finishActivity(v));
        findViewById(R.id.slib_aga_stb_ans_yes).setOnClickListener(v -> openSystemMenu(v));
        SAppInfo.updateStoragePermission(this);
        if (SAppInfo.hasStoragePermission()) {
            lay.setVisibility(View.INVISIBLE);
            // Extras are read only after permission is granted, so until then every field keeps
            // its initial default.
            parseIntentExtra();
            // Apart from a restore in onCreate, the flag becomes true only when the posted
            // runnable adds the list, about 20 ms later.
            if (!mListFragmentStarted) {
                startFragment(SGalleryListFragment.class);
            }
        } else {
            lay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_fade_out);
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }

    private void parseIntentExtra() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // With no extras at all, the fields stay at single selection, no preselection, four
        // columns and no clip.
        if (bundle == null) return;
        mSelMax = bundle.getInt(EXTRA_SELECTION_MAX, SELECTION_SINGLE);
        // A missing key yields "[]", which Gson turns into an empty array.
        String curSelectedArrJson = bundle.getString(EXTRA_CUR_SELECTED_ARRAY, "[]");
        mSelectedArr = new Gson().fromJson(curSelectedArrJson, String[].class);
        mGridNum = bundle.getInt(EXTRA_GRID_NUM, GRID_DEFAULT);

        mClipSuffix = bundle.getString(EXTRA_CLIP_SUFFIX, "");
        mClipShape = bundle.getInt(EXTRA_CLIP_SHAPE, CLIP_NONE);
        mClipW = bundle.getFloat(EXTRA_CLIP_W, 0);
        mClipH = bundle.getFloat(EXTRA_CLIP_H, 0);
        mClipR = bundle.getFloat(EXTRA_CLIP_R, 0);
        mClipNote = bundle.getString(EXTRA_CLIP_NOTE, "");

        // Because && binds tighter than ||, the shape is dropped for a circle with radius <= 0, or
        // for a rect or rounded rect with width or height <= 0. For example, RECT with W 300 and H
        // 0 becomes CLIP_NONE, while a rounded rect's radius is never checked.
        if (mClipShape == CLIP_SHAPE_CIRCLE && mClipR <= 0
            || (mClipShape == CLIP_SHAPE_ROUND_RECT || mClipShape == CLIP_SHAPE_RECT)
                && (mClipW <= 0 || mClipH <= 0)) mClipShape = CLIP_NONE;
    }

    void addListFragment() {
        mListFragmentStarted = true;
        SGalleryListFragment fragment = new SGalleryListFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.slib_aga_list_container, fragment);
        ft.commit();
    }

    void addReviewFragment() {
        // Replaces the tracked overlay reference; the new fragment enters the frame container
        // above the list with the zoom animation, and the same pair is used when it is removed.
        mCurFragment = new SGalleryReviewFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.anim_activity_zoom_enter, R.anim.anim_activity_zoom_exit, 0, 0);
        ft.add(R.id.slib_aga_frame_container, mCurFragment);
        ft.commit();
    }

    void addClipFragment() {
        // Like addReviewFragment, but with no custom animations.
        mCurFragment = new SGalleryClipFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.slib_aga_frame_container, mCurFragment);
        ft.commit();
    }

    private static void postDelayedFragment(SHandler handler, Runnable runnable) {
        handler.postDelayed(runnable, 20);
    }

    /**
     * null, or any class other than the three gallery fragments, selects runnableEmpty, which
     * removes the current overlay. The runnable is posted, and when that post runs it is posted
     * again with a 20 ms delay, so the transaction runs from the handler and not inside the
     * caller. Each call builds a fresh SHandler.
     */
    public void startFragment(Class<?> fragment) {
        Runnable runnable = runnableEmpty;
        if (fragment == SGalleryReviewFragment.class) {
            runnable = runnableReview;
        } else if (fragment == SGalleryClipFragment.class) {
            runnable = runnableClip;
        } else if (fragment == SGalleryListFragment.class) {
            runnable = runnableList;
        }
        SHandler handler = new SHandler();
        // Copied into an effectively final local so the lambda can capture it.
        Runnable finalRunnable = runnable;
        handler.post(()->postDelayedFragment(handler, finalRunnable));
    }

    private final Runnable runnableList = new Runnable() {
        @Override
        public void run() {
            addListFragment();
        }
    };

    private final Runnable runnableReview = new Runnable() {
        @Override
        public void run() {
            addReviewFragment();
        }
    };

    private final Runnable runnableClip = new Runnable() {
        @Override
        public void run() {
            addClipFragment();
        }
    };

    private final Runnable runnableEmpty = new Runnable() {
        @Override
        public void run() {
            // With no overlay nothing happens, so a second removal request finds null and does
            // nothing.
            if (mCurFragment != null) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.setCustomAnimations(R.anim.anim_activity_zoom_enter, R.anim.anim_activity_zoom_exit, 0, 0);
                ft.remove(mCurFragment);
                ft.commit();
                // Cleared right after the commit so onBackPressed and finishCurFragment stop
                // treating an overlay as open.
                mCurFragment = null;
            }
        }
    };

    public void confirm() {
        confirm(null);
    }

    /**
     * Single selection returns the current item's URI; multi-selection returns every item the
     * media view reports as selected, so mSelMax 3 with two items picked gives two entries. The
     * clip string is attached only when non-null, then RESULT_CODE_OK replaces the default cancel
     * and the activity finishes.
     */
    public void confirm(String clip) {
        Intent intent = new Intent();
        ArrayList<String> pathList = new ArrayList<>();
        pathList.clear();
        if (mSelMax == SELECTION_SINGLE) {
            // Relies on mCurMediaInfo having been set by the view model or by setCurMediaInfo.
            pathList.add(mCurMediaInfo.uri.toString());
        } else if (mMediaLibView != null){
            for (SMediaInfo mediaInfo : mMediaLibView.getSelectedItems()) pathList.add(mediaInfo.uri.toString());
        }
        intent.putStringArrayListExtra(EXTRA_RESULT_PATH_LIST, pathList);
        if (clip != null) intent.putExtra(EXTRA_RESULT_CLIP, clip);
        setResult(RESULT_CODE_OK, intent);
        finish();
    }

    public float getClipH() {
        return mClipH;
    }

    public String getClipNote() {
        return mClipNote;
    }

    public float getClipR() {
        return mClipR;
    }

    /**
     * CLIP_NONE after parseIntentExtra whenever the requested shape lacked a positive size.
     */
    public int getClipShape() {
        return mClipShape;
    }

    public String getClipSuffix() {
        return mClipSuffix;
    }

    public float getClipW() {
        return mClipW;
    }

    public int getGridNum() {
        return mGridNum;
    }

    public int getSelMax() {
        return mSelMax;
    }

    public String[] getSelectedArr() {
        return mSelectedArr;
    }

    public void setCurMediaInfo(SMediaInfo mediaInfo) {
        this.mCurMediaInfo = mediaInfo;
    }

    /**
     * Observer target for MediaInfoViewModel; it has the same effect as setCurMediaInfo.
     */
    void updateMediaInfo(SMediaInfo mediaInfo) {
        this.mCurMediaInfo = mediaInfo;
    }

    void openSystemMenu(View v) {
        SSysMenu.open(this);
    }

    void finishActivity(View v) {
        finish();
    }

    /**
     * Holds the current media item; setValue must be called on the main thread, and the observer
     * registered in onCreate receives each value.
     */
    public static class MediaInfoViewModel extends ViewModel {
        private final MutableLiveData<SMediaInfo> mInfoItem;

        public MediaInfoViewModel() {
            mInfoItem = new MutableLiveData<>();
        }

        public LiveData<SMediaInfo> getMediaInfoData() {
            return mInfoItem;
        }

        public void setMediaInfo(SMediaInfo mediaInfo) {
            mInfoItem.setValue(mediaInfo);
        }
    }

    /**
     * Does nothing unless target is an SActivityBase or an SDialogBase. Out-of-range values are
     * simply not sent, so the activity's defaults apply. A selectionMax of 0 or less gives single
     * selection, a gridNum outside 1..6 gives 4 columns, and null JSON preselects nothing.
     */
    public static void startActivityForResult(Object target, int selectionMax, int gridNum, String curSelectedArrJson, SResultCallback callback) {
        Context context;
        if (target instanceof SActivityBase || target instanceof SDialogBase) {
            if (target instanceof SActivityBase) {
                context = (SActivityBase) target;
            } else {
                // A dialog target supplies its context only to build the intent, and the launch
                // goes through the dialog's own startActivityForResult.
                context = ((SDialogBase) target).getContext();
            }
            Intent intent = new Intent(context, SGalleryActivity.class);
            if (selectionMax > 0) intent.putExtra(EXTRA_SELECTION_MAX, selectionMax);
            if (gridNum >= GRID_MIN && gridNum <= GRID_MAX) intent.putExtra(EXTRA_GRID_NUM, gridNum);
            if (curSelectedArrJson != null) intent.putExtra(EXTRA_CUR_SELECTED_ARRAY, curSelectedArrJson);
            if (target instanceof SActivityBase) {
                SActivityBase activity = (SActivityBase) target;
                activity.startActivityForResult(intent, callback);
                // Only the activity path sets the fade transition; dialog launches get none.
                activity.overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_fade_out);
            } else {
                SDialogBase dialog = (SDialogBase) target;
                dialog.startActivityForResult(intent, callback);
            }
        }
    }

    /**
     * Clip-mode launcher: it sends no selection maximum, so the gallery reads SELECTION_SINGLE and
     * confirm returns one item. Sizes are sent unchecked, and the receiver drops a shape whose
     * size is not positive, so CIRCLE with clipR 0 becomes CLIP_NONE. A null suffix or note is
     * left out and reads back as an empty string.
     */
    public static void startActivityForResult(Object target,
                                              int gridNum,
                                              String clipSuffix,
                                              int clipShape,
                                              float clipW,
                                              float clipH,
                                              float clipR,
                                              String clipNote,
                                              SResultCallback callback) {
        Context context;
        if (target instanceof SActivityBase || target instanceof SDialogBase) {
            if (target instanceof SActivityBase) {
                context = (SActivityBase) target;
            } else {
                context = ((SDialogBase) target).getContext();
            }
            Intent intent = new Intent(context, SGalleryActivity.class);
            if (gridNum >= GRID_MIN && gridNum <= GRID_MAX) intent.putExtra(EXTRA_GRID_NUM, gridNum);
            if (clipSuffix != null) intent.putExtra(EXTRA_CLIP_SUFFIX, clipSuffix);
            // Only the sizes each shape uses are sent: RECT omits the radius, CIRCLE omits width
            // and height, and any unknown shape value is sent as CLIP_NONE.
            switch (clipShape) {
                case CLIP_SHAPE_RECT:
                    intent.putExtra(EXTRA_CLIP_SHAPE, CLIP_SHAPE_RECT);
                    intent.putExtra(EXTRA_CLIP_W, clipW);
                    intent.putExtra(EXTRA_CLIP_H, clipH);
                    break;
                case CLIP_SHAPE_ROUND_RECT:
                    intent.putExtra(EXTRA_CLIP_SHAPE, CLIP_SHAPE_ROUND_RECT);
                    intent.putExtra(EXTRA_CLIP_W, clipW);
                    intent.putExtra(EXTRA_CLIP_H, clipH);
                    intent.putExtra(EXTRA_CLIP_R, clipR);
                    break;
                case CLIP_SHAPE_CIRCLE:
                    intent.putExtra(EXTRA_CLIP_SHAPE, CLIP_SHAPE_CIRCLE);
                    intent.putExtra(EXTRA_CLIP_R, clipR);
                    break;
                default:
                    intent.putExtra(EXTRA_CLIP_SHAPE, CLIP_NONE);
                    break;
            }
            if (clipNote != null) intent.putExtra(EXTRA_CLIP_NOTE, clipNote);

            if (target instanceof SActivityBase) {
                SActivityBase activity = (SActivityBase) target;
                activity.startActivityForResult(intent, callback);
                activity.overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_fade_out);
            } else {
                SDialogBase dialog = (SDialogBase) target;
                dialog.startActivityForResult(intent, callback);
            }
        }
    }

    /**
     * Must be set before a multi-selection confirm or selectCurItem can use the view's selection.
     */
    public void setMediaLibView(SMediaLibView mediaLibView) {
        this.mMediaLibView = mediaLibView;
    }

    public void setCurPos(int curPos) {
        this.mCurPos = curPos;
    }

    /**
     * Single selection confirms the current item at once. Multi-selection passes mCurPos to the
     * media view's selectItem, but only when a position has been set and a view is present.
     */
    public void selectCurItem() {
        if (mSelMax == SELECTION_SINGLE) {
            confirm();
        } else {
            if (mCurPos >= 0 && mMediaLibView != null) {
                log("mCurPos " + mCurPos);
                mMediaLibView.selectItem(mCurPos);
            }
        }
    }

    /**
     * Same effect as a back press while an overlay is open, but it never finishes the activity.
     */
    public void finishCurFragment() {
        if (mCurFragment != null) {
            startFragment(null);
        }
    }
}
