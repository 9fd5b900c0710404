/*
 * Manages a horizontal album list inside a fragment or dialog and tracks which album is current.
 * update loads the albums from DataController, puts the shared default album first, selects the
 * item whose id equals mCur and attaches click handlers before the list view is filled. A click
 * moves the selection and reports the new album through EventHandler; a long click opens editing
 * for real albums. If no item matches mCur, the first item is selected and reported, so
 * setEventHandler must be called before update for that report to arrive.
 */
package com.velsadex.timebook;

import android.app.Dialog;
import android.util.Log;
import android.view.View;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.tab.SPageFragmentBase;
import com.velsadex.slib.dialog.SDialogBase;
import com.velsadex.slib.widget.listview.SListView;
import com.velsadex.slib.widget.listview.SListViewItem;

import java.util.ArrayList;
import java.util.List;

class AlbumSel {
    private static final boolean DEBUG = false;
    private static final String TAG = "AlbumSel";

    interface EventHandler {
        void onSelChanged(Album album);
    }

    private List<SListViewItem> mAlbumList = new ArrayList<>();
    private SListView mAlbumListView;

    private SActivityBase mHost;
    private DataController mDc;

    private int mCur;
    private AlbumItem mCurAlbumItem;
    private EventHandler mEventHandler;

    /**
     * id is the list view's resource id in the fragment's view and aid the album id to select
     * first.
     */
    AlbumSel(SPageFragmentBase fragment, int id, int aid) {
        if (fragment != null) mHost = (SActivityBase) fragment.getHost();
        mCur = aid;
        if (mHost != null) mDc = DataController.getInstance(mHost);
        if (fragment != null) {
            View v = fragment.getView();
            if (v != null) {
                mAlbumListView = v.findViewById(id);
                mAlbumListView.setOrientation(false);
            }
        }
    }

    AlbumSel(SDialogBase dialog, Dialog d, int id, int aid) {
        if (dialog != null) mHost = (SActivityBase) dialog.getLifecycleActivity();
        mCur = aid;
        if (mHost != null) mDc = DataController.getInstance(mHost);
        if (d != null) {
            mAlbumListView = d.findViewById(id);
            mAlbumListView.setOrientation(false);
        }
    }

    void update() {
        log("update");
        if (mDc != null) {
            // When mDc is null this block is skipped and the previous list is shown again.
            mAlbumList = mDc.getAlbums();
            LocalImagesTask task = LocalImagesTask.getInstance(mHost);
            task.checkAlbums(mAlbumList);
            // The default album is added only when at least one real album exists, so an empty
            // result hides the list.
            if (mAlbumList.size() > 0) {
                AlbumItem item0 = new AlbumItem();
                item0.album = Album.getDefAlbum(mHost);
                mAlbumList.add(0, item0);
            }
            setupEventHandler();
        }


        if (mAlbumList.isEmpty()) {
            mCurAlbumItem = null;
            mAlbumListView.setVisibility(View.GONE);
        } else {
            mAlbumListView.setVisibility(View.VISIBLE);
            log("mAlbumListView.init " + mAlbumList.size());
            mAlbumListView.init(mAlbumList, AlbumItem.getLayoutResMap());
        }
    }

    private void setupEventHandler() {
        log("setupEventHandler");
        boolean eventSent = false;
        // Each item in mAlbumList is cast to AlbumItem, so the list must contain nothing else.
        for (SListViewItem it : mAlbumList) {
            AlbumItem item = (AlbumItem) it;
            // A match only marks the item as current; the EventHandler is not called for it.
            if (mCur == item.album.id) {
                mCurAlbumItem = item;
                item.setSelected(true);
                eventSent = true;
            } else {
                item.setSelected(false);
            }
            item.setEventHandler(new AlbumItem.EventHandler() {
                @Override
                public void onClick(AlbumItem item) {
                    if (mCurAlbumItem != null) {
                        mCurAlbumItem.setSelected(false);
                    }
                    mCurAlbumItem = item;
                    mCur = item.album.id;
                    mCurAlbumItem.setSelected(true);
                    if (mEventHandler != null) {
                        mEventHandler.onSelChanged(mCurAlbumItem.album);
                    }
                }

                @Override
                public void onLongClick(AlbumItem item) {
                    // The default album has id 0 and is excluded from editing.
                    if (item.album.id > 0) {
                        EditAlbumActivity.startActivityForResult(mHost, item.album.id, null);
                    }
                }
            });
        }
        // No item matched mCur, so the first item, the default album, becomes current and is
        // reported.
        if (mAlbumList != null && mAlbumList.size() > 0 && !eventSent) {
            mCur = 0;
            mCurAlbumItem = (AlbumItem) mAlbumList.get(0);
            mCurAlbumItem.setSelected(true);
            if (mEventHandler != null) {
                mEventHandler.onSelChanged(mCurAlbumItem.album);
            }
        }
    }

    void setEventHandler(EventHandler eventHandler) {
        mEventHandler = eventHandler;
    }

    boolean isEmpty() {
        return mCurAlbumItem == null;
    }

    Album getCurAlbum() {
        if (mCurAlbumItem == null) {
            return null;
        } else {
            return mCurAlbumItem.album;
        }
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
