/*
 * Lists media from an SMediaLibView grid and lets the user switch folder through a list that
 * slides down from under the title. setupViews wires the title, buttons and grid, plus a
 * placeholder folder list holding only the "all pictures" entry. On each onResume the media
 * library is loaded through the grid's loader, and the loader callback buildFolderList replaces
 * the folder entries. Picking a folder refreshes the grid to that folder's path. Tapping a photo
 * stores it in the activity-scoped MediaInfoViewModel fetched in onStart and opens the review
 * fragment. Whether the folder list is open lives in mFolderShown, and its position lives in
 * translationY, which folderAnim animates.
 */
package com.velsadex.slib.activity.gallery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.velsadex.slib.R;
import com.velsadex.slib.info.SMediaFolderInfo;
import com.velsadex.slib.info.SMediaInfo;
import com.velsadex.slib.media.SMediaLibrary;
import com.velsadex.slib.widget.STextView;
import com.velsadex.slib.widget.listview.SListView;
import com.velsadex.slib.widget.listview.SListViewItem;
import com.velsadex.slib.widget.medialib.SMediaLibView;

import java.util.ArrayList;
import java.util.List;

public class SGalleryListFragment extends Fragment {
    private static final boolean DEBUG = false;
    private static final String TAG = "SGalleryListFragment";

    private List<SListViewItem> mFolderItemList;
    private SListView mFolderList;
    private SMediaLibView mMediaLibView;
    private STextView mStvTitle;
    /**
     * Stays true until the first layout pass with a nonzero width. Before that pass the folder
     * list's height is 0 and cannot be used to hide it.
     */
    private boolean mLayoutPending = true;
    private boolean mFolderShown = false;
    private AnimatorSet mAnimatorSet;
    /**
     * Position of the selected folder entry; entry 0 is the "all pictures" entry.
     */
    private int mCurFolderIndex = 0;
    private SGalleryActivity.MediaInfoViewModel mViewModel;

    /**
     * Loader callback. Entry 0 gets the total count and, as its cover, the first item of the first
     * non-empty folder. Empty folders are skipped, so indexes stay contiguous: folders holding 3,
     * 0 and 5 items give entries 0 (8), 1 (3) and 2 (5). Selection resets to entry 0. A null
     * folder list leaves everything unchanged.
     */
    void buildFolderList(SMediaLibrary mediaLibrary) {
        log("onLoadFinished");
        if (mediaLibrary.mediaFolderList != null) {
            log("onLoadFinished mediaFolderList " + mediaLibrary.mediaFolderList.size());
            int folderIndex = 0;
            int totalNum = 0;
            Uri totalUri = null;
            mFolderItemList = new ArrayList<>();
            mFolderItemList.add(new SGalleryFolderItem(folderIndex++, "", getString(R.string.slib_aga_all_pic), 0, null));

            for (SMediaFolderInfo item: mediaLibrary.mediaFolderList) {
                if (item.mediaList.size() > 0) {
                    if (totalUri == null) {
                        totalUri = item.mediaList.get(0).uri;
                    }
                    totalNum += item.mediaList.size();
                    mFolderItemList.add(new SGalleryFolderItem(folderIndex++, item.path, item.getName(), item.mediaList.size(), item.mediaList.get(0).uri));
                }
            }
            mCurFolderIndex = 0;
            SGalleryFolderItem folderItem = (SGalleryFolderItem)mFolderItemList.get(0);
            folderItem.selected = true;
            folderItem.num = totalNum;
            folderItem.uri = totalUri;
            mStvTitle.setText(folderItem.name);
            setupEventHandler();
            mFolderList.setItemList(mFolderItemList);
        }
    }

    /**
     * Clears the old entry and marks the new one, notifying both positions so both rows redraw.
     * Picking the entry that is already selected only collapses the list.
     */
    void selectFolderItem(SGalleryFolderItem item) {
        if (!item.selected) {
            SGalleryFolderItem oldItem = ((SGalleryFolderItem) mFolderItemList.get(mCurFolderIndex));
            oldItem.selected = false;
            mFolderList.notifyDataChanged(mCurFolderIndex);

            item.selected = true;
            mCurFolderIndex = item.index;
            mFolderList.notifyDataChanged(mCurFolderIndex);

            mStvTitle.setText(item.name);
            mMediaLibView.refreshTo(item.path);
        }
        if (mFolderShown) {
            setFolderShown(false);
        }
    }

    private void collapseFolder(View view) {
        if (mFolderShown) {
            setFolderShown(false);
        }
    }

    /**
     * While the folder list is open, a tap only closes it. Otherwise the item is stored in the
     * view model before the fragment switch, so the next fragment observing it receives the item.
     */
    void handlePhotoClick(SGalleryActivity activity, SMediaInfo item, int pos) {
        if (mFolderShown) {
            setFolderShown(false);
        } else {
            if (item != null) {
                mViewModel.setMediaInfo(item);

                activity.setCurPos(pos);
                activity.startFragment(SGalleryReviewFragment.class);
            }
        }
    }

    /**
     * Registers buildFolderList as the loader callback, then refreshes the grid with a null path.
     */
    private void load(SGalleryActivity activity) {
        mMediaLibView.initLoader(activity, "", 1, this::buildFolderList);
        mMediaLibView.refreshTo(null);
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }

    /**
     * Grid scrolling is off while the list is open, and the list slides from minus its height down
     * to 0. On close, the animation runs only if the list is not already fully up. In setupViews
     * both height and translationY are 0, so 0 > -0 is false and nothing animates.
     */
    private void setFolderShown(boolean shown) {
        mFolderShown = shown;
        if (mFolderShown) {
            mMediaLibView.setScrollEnabled(false);
            mStvTitle.setDrawables(0, R.drawable.img_pullup);
            folderAnim(-mFolderList.getHeight(), 0);
        } else {
            mMediaLibView.setScrollEnabled(true);
            mStvTitle.setDrawables(0, R.drawable.img_pulldown);
            if (mFolderList.getTranslationY() > -mFolderList.getHeight()) {
                folderAnim(0, -mFolderList.getHeight());
            }
        }
    }

    private void setupEventHandler() {
        for (SListViewItem item : mFolderItemList) {
            ((SGalleryFolderItem)item).setEventHandler(this::selectFolderItem);
        }
    }

    /**
     * Placeholder list holding only the "all pictures" entry, shown until buildFolderList supplies
     * the real folders.
     */
    private void setupFolderList() {
        mFolderItemList = new ArrayList<>();
        mFolderItemList.add(new SGalleryFolderItem(0, "", getString(R.string.slib_aga_all_pic), 0, null));
        ((SGalleryFolderItem)mFolderItemList.get(mCurFolderIndex)).selected = true;
        setupEventHandler();
        mFolderList.init(mFolderItemList, SGalleryFolderItem.getLayoutResMap());
        mFolderList.setOnBlankClickListener(this::collapseFolder);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupPhotoList(View root, SGalleryActivity activity) {
        activity.setMediaLibView(mMediaLibView = root.findViewById(R.id.smv_photo));

        int gridNum = activity.getGridNum();
        String[] initSel = activity.getSelectedArr();
        int selMax = activity.getSelMax();
        mMediaLibView.setup(gridNum, selMax, true);
        ArrayList<Uri> initSelArr = new ArrayList<>();
        // The activity supplies the initial selection as strings, which are parsed into Uris for
        // the grid.
        if (initSel != null) {
            for (String sel: initSel) {
                Uri uri = Uri.parse(sel);
                if (uri != null) {
                    initSelArr.add(uri);
                }
            }
        }
        mMediaLibView.setSelectedItems(initSelArr);

        // Any ACTION_UP on the grid closes the folder list. Returning false leaves the touch
        // unconsumed, so the grid still scrolls and handles clicks.
        mMediaLibView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setFolderShown(false);
            }
            return false;
        });
        mMediaLibView.setOnBlankClickListener(view -> setFolderShown(false));
        mMediaLibView.setOnClickListener((item, pos) -> handlePhotoClick(activity, item, pos));
    }

    /**
     * Any running set is cancelled first so that two animations do not fight over translationY.
     * The move overshoots with tension 1.8 over 300 ms, and the end listener only calls super.
     */
    private void folderAnim(float start, float end) {
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
        mAnimatorSet = new AnimatorSet();

        ArrayList<Animator> animatorList = new ArrayList<>();
        ObjectAnimator objAnim = new ObjectAnimator();
        objAnim.setTarget(mFolderList);
        objAnim.setPropertyName("translationY");
        objAnim.setFloatValues(start, end);
        animatorList.add(objAnim);

        mAnimatorSet.setInterpolator(new OvershootInterpolator(1.8f));
        mAnimatorSet.setDuration(300);
        mAnimatorSet.removeAllListeners();
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                super.onAnimationEnd(animation);
            }
        });

        mAnimatorSet.playTogether(animatorList);
        mAnimatorSet.start();
    }

    private void setupViews(View root) {
        final SGalleryActivity activity = (SGalleryActivity) getActivity();
        if (activity == null) {
            return;
        }

        mLayoutPending = true;
        RelativeLayout layout = root.findViewById(R.id.slib_fragment_gallery_list);
        // hide the folder list above the view once the first layout is done
        layout.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // The width check skips layout passes made before the view has a size. The flag makes
            // the list get pushed up only once.
            if (mLayoutPending && v.getWidth() > 0) {
                mLayoutPending = false;
                mFolderShown = false;
                mFolderList.setTranslationY(-mFolderList.getHeight());
            }
        });

        RelativeLayout titleLay = root.findViewById(R.id.lay_title);
        titleLay.setOnClickListener(view -> setFolderShown(false));
        titleLay.bringToFront();
        View sibBack = root.findViewById(R.id.sib_back);
        sibBack.setOnClickListener(view -> activity.finish());

        View sibDone = root.findViewById(R.id.sib_done);
        sibDone.setOnClickListener(view -> activity.confirm());
        // The done button is shown only when more than one item may be selected.
        if (activity.getSelMax() > 1) {
            sibDone.setVisibility(View.VISIBLE);
        } else {
            sibDone.setVisibility(View.GONE);
        }

        mStvTitle = root.findViewById(R.id.stv_title);
        mStvTitle.setOnClickListener(view -> toggleFolderShown());
        mFolderList = root.findViewById(R.id.slv_folder);

        // Both setupPhotoList and the folder-list lookup must come before setFolderShown, which
        // uses mMediaLibView and mFolderList.
        setupPhotoList(root, activity);
        setupFolderList();
        setFolderShown(false);
    }

    private void toggleFolderShown() {
        setFolderShown(!mFolderShown);
    }

    private void update(SGalleryActivity activity) {
        log("update");
        load(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        log("onCreate");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        log("onCreateView");

        View root = inflater.inflate(R.layout.slib_fragment_gallery_list, container, false);

        setupViews(root);

        return root;
    }

    @Override
    public void onPause() {
        super.onPause();

        log("onPause");

        // Stops any slide in progress when the fragment pauses.
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
    }

    @Override
    public void onResume() {
        // Reloads on every resume, so buildFolderList rebuilds the folder entries and selection
        // returns to entry 0.
        super.onResume();

        log("onResume");

        SGalleryActivity activity = (SGalleryActivity) getActivity();
        if (activity != null) {
            update(activity);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // handlePhotoClick relies on mViewModel, which is fetched here from the activity scope so
        // that it is shared with the other gallery fragments.
        ViewModelProvider provider = new ViewModelProvider(requireActivity());
        mViewModel = provider.get(SGalleryActivity.MediaInfoViewModel.class);
    }
}
