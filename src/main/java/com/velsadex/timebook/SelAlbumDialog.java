/*
 * Shows a dialog that pairs an album selector with a list of photos from the selected album.
 * showDialog creates the dialog through the base class and passes the starting album id and
 * handler to the new instance via its private setters. readyToShow fetches the DataController,
 * builds the AlbumSel and loads the first list. Each selection reloads the list and notifies the
 * handler. Selecting the album that is already current closes the dialog.
 */
package com.velsadex.timebook;

import android.app.Dialog;
import android.util.Log;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.dialog.SDialogBase;
import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.listview.SListView;
import com.velsadex.slib.widget.listview.SListViewItem;

import java.util.ArrayList;
import java.util.List;

public class SelAlbumDialog extends SDialogBase {
    private static final boolean DEBUG = false;
    private static final String TAG = "SelAlbumDialog";

    private static final int PICTURE_MAX = 9;

    public interface EventHandler {
        void onSelChanged(Album gp);
    }

    private DataController mDc;

    private AlbumSel mAlbumSel;

    /**
     * Stays 0 unless showDialog sets another id; AlbumSel receives it as the starting selection.
     */
    private int mCurAlbumId;

    private List<SListViewItem> mItemList;

    private EventHandler mEventHandler;

    public SelAlbumDialog() {
        mItemList = new ArrayList<>();

        mCurAlbumId = 0;
    }

    @Override
    protected int layoutResId() {
        return R.layout.dialog_sel_album;
    }

    @Override
    protected int styleResId() {
        return R.style.SelAlbumDialog;
    }

    @Override
    protected int windowAt() {
        return 0;
    }

    @Override
    protected void setupViews(Dialog dialog) {
        log("setupViews");
        setWindowWidth(dialog, SScreen.dp2Px(30.0f));
    }

    @Override
    protected void readyToShow(Dialog dialog) {
        SActivityBase activity = (SActivityBase) getLifecycleActivity();
        if (activity != null) {
            // If there is no activity, mDc stays null and updateList keeps the current item list.
            mDc = DataController.getInstance(activity);
        }

        mAlbumSel = new AlbumSel(this, dialog, R.id.slv_album_sel, mCurAlbumId);
        mAlbumSel.setEventHandler(als -> {
            // The old id is saved before it is overwritten, so a tap on the current album can be
            // detected. In that case the handler is still notified and the dialog is then
            // dismissed.
            int last = mCurAlbumId;
            mCurAlbumId = als.id;
            log("mCurAlbumId " + mCurAlbumId);
            updateList(dialog);

            if (mEventHandler != null) {
                mEventHandler.onSelChanged(als);
            }
            if (last == mCurAlbumId) { //this is just touch, not changed
                this.dismiss();
            }
        });

        updateList(dialog);
    }

    private void updateList(Dialog dialog) {
        if (mDc != null) {
            // Fetches at most PICTURE_MAX (9) photos for the current album. The items are then
            // passed to LocalImagesTask.checkPhotos.
            mItemList = mDc.getGalleryPhotos(mCurAlbumId, PICTURE_MAX);
            SActivityBase activity = (SActivityBase) getLifecycleActivity();
            if (activity != null) {
                LocalImagesTask.getInstance(activity).checkPhotos(mItemList);
            }
        }

        // The selector is refreshed first, and then the photo list is rebuilt in full with the
        // GalleryItem layout map.
        mAlbumSel.update();

        SListView listView = dialog.findViewById(R.id.slv_album_list);
        listView.init(mItemList, GalleryItem.getLayoutResMap());
    }

    private void setAlbumId(int albumId) {
        mCurAlbumId = albumId;
    }

    private void setEventHandler(EventHandler handler) {
        mEventHandler = handler;
    }

    /**
     * The setters are private, so callers can supply the album id and handler only through this
     * method. The listener's onShowDialog hands both values to the instance.
     */
    public static void showDialog(SActivityBase activity, final int albumId, final EventHandler handler) {
        log("showDialog");
        showDialog(activity, new SDialogBase.OnShowDialogListener() {
            @Override
            public String tag() {
                return TAG;
            }

            @Override
            public SelAlbumDialog newInstance() {
                return new SelAlbumDialog();
            }

            @Override
            public void onShowDialog(SDialogBase dialogBase) {
                SelAlbumDialog dialog = (SelAlbumDialog) dialogBase;

                dialog.setAlbumId(albumId);
                dialog.setEventHandler(handler);
            }
        });
    }

    private static void log(String text) {
        if (DEBUG) {
            Log.d(TAG, text);
        }
    }
}
