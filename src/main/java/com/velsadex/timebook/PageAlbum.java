/*
 * Shows the gallery photos of the album picked in the selector and opens the full view for a
 * tapped photo. init builds the selector and stores the DataController. The selector's callback
 * records the chosen album id and rebuilds the list. updateList reloads the photos, lets
 * LocalImagesTask resolve their urls and wires tap handlers. It then switches between the list and
 * the empty state.
 */
package com.velsadex.timebook;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.velsadex.slib.activity.tab.SPageFragmentBase;
import com.velsadex.slib.widget.listview.SListView;
import com.velsadex.slib.widget.listview.SListViewItem;

import java.util.ArrayList;
import java.util.List;

public class PageAlbum extends SPageFragmentBase {
    private static final String TAG = "PageAlbum";
    private static final boolean DEBUG = false;

    private List<SListViewItem> mItemList;

    private AlbumSel mAlbumSel;
    /**
     * Album id passed to the selector and to getGalleryPhotos; it starts at 0 and changes only
     * when the selector reports a choice.
     */
    private int mCurAlbumId;
    private DataController mDc;

    public PageAlbum() {
        super(R.layout.page_album);
        mItemList = new ArrayList<>();
        mCurAlbumId = 0;
    }

    @Override
    protected void init() {
        if (DEBUG) {
            log("init");
        }

        MainActivity activity = (MainActivity) getHost();
        if (activity != null) {
            mDc = DataController.getInstance(activity);
        }

        mAlbumSel = new AlbumSel(this, R.id.slv_album_sel, mCurAlbumId);
        mAlbumSel.setEventHandler(album -> {
            mCurAlbumId = album.id;
            if (DEBUG) {
                log("mCurAlbumId " + mCurAlbumId);
            }
            updateList();
        });
    }

    @Override
    public void update() {
        if (DEBUG) {
            log("update");
        }
        updateList();
    }

    @Override
    public void onTopBtnClick() {
        MainActivity activity = (MainActivity) getHost();
        if (activity != null) {
            EditAlbumActivity.startActivityForResult(activity, -1, null);
        }
    }

    private void updateList() {
        MainActivity activity = (MainActivity) getHost();
        // mDc is null if the host was missing during init; then the previous mItemList is kept and
        // shown again.
        if (mDc != null) {
            mItemList = mDc.getGalleryPhotos(mCurAlbumId, 0);
            // checkPhotos may rewrite item urls in place, and it runs before slv.init so the list
            // binds the rewritten values.
            LocalImagesTask.getInstance(activity).checkPhotos(mItemList);
            setupEventHandler();
        }

        // mAlbumSel is created in init, so update must not run before init.
        mAlbumSel.update();

        if (activity != null) {
            activity.showAlbumTopButton(true);
        }

        View layAlbumSel = (View) findViewById(R.id.lay_album_sel);
        if (mAlbumSel.isEmpty()) {
            layAlbumSel.setVisibility(View.GONE);
        } else {
            layAlbumSel.setVisibility(View.VISIBLE);
        }

        SListView slv = (SListView) findViewById(R.id.slv_album_list);
        ImageView ivAlbumPointing = (ImageView) findViewById(R.id.iv_album_pointing);
        View layAlbumEmpty = (View) findViewById(R.id.lay_album_empty);
        if (DEBUG) {
            log("mItemList.size() " + mItemList.size());
        }
        // The empty view and pointer appear only when there are no albums to select and no photos;
        // an empty photo list with albums present still shows the list.
        if (mAlbumSel.isEmpty() && mItemList.isEmpty()) {
            layAlbumEmpty.setVisibility(View.VISIBLE);
            ivAlbumPointing.setVisibility(View.VISIBLE);
            slv.setVisibility(View.GONE);
        } else {
            layAlbumEmpty.setVisibility(View.GONE);
            ivAlbumPointing.setVisibility(View.GONE);
            slv.setVisibility(View.VISIBLE);

            if (DEBUG) {
                log("init mItemList.size() " + mItemList.size());
            }
            slv.init(mItemList, GalleryItem.getLayoutResMap());
        }
    }

    private void setupEventHandler() {
        // Every item is cast to GalleryItem; a tap opens FullViewActivity with that photo's
        // diaryId and sn.
        for (SListViewItem item : mItemList) {
            ((GalleryItem) item).setEventHandler(item1 -> {
                MainActivity activity = (MainActivity) getHost();
                if (activity != null) {
                    FullViewActivity.startActivityForResult(activity, item1.diaryId, item1.sn, true);
                }
            });
        }
    }

    private static void log(final String txt) {
        if (DEBUG) {
            Log.d(TAG, txt);
        }
    }
}
