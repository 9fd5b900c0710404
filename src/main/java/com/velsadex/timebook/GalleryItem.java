/*
 * A single photo cell in the gallery list. It holds the id, diary id, sn and URL that
 * DataController.getGalleryPhotos fills in, and it binds them to the item_album_picture layout.
 * Clicks go to an EventHandler set by the owner. The selected flag is kept in the item and applied
 * again to each newly bound view.
 */
package com.velsadex.timebook;

import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import com.velsadex.slib.platform.SRecord;
import com.velsadex.slib.widget.listview.SListViewItem;

public class GalleryItem extends SListViewItem {
    private static final boolean DEBUG = false;
    private static final String  TAG   = "GalleryItem";

    private static final int ITEM_TYPE_NORMAL = 1;

    private static final int CORNER_RADIUS_DP = 2;
    int id;
    int diaryId;
    int sn;
    String url;
    private boolean mSelected = false;
    private View mSelFrame;
    private GalleryItem.EventHandler mEventHandler;

    public GalleryItem() {
        ViewType = ITEM_TYPE_NORMAL;
    }

    /**
     * Maps the one view type to its layout, so the list can inflate cells.
     */
    static SparseIntArray getLayoutResMap() {
        SparseIntArray out = new SparseIntArray();
        out.put(ITEM_TYPE_NORMAL, R.layout.item_album_picture);

        return out;
    }

    @Override
    protected void setupView(View view) {
        if (view == null) {
            return;
        }

        // An item with no URL returns before a click listener, selection frame or image is
        // attached.
        if (this.url == null || this.url.isEmpty()) {
            return;
        }

        // The handler is read at click time, so a handler set after binding still receives the
        // click.
        view.setOnClickListener(v -> {
            if (mEventHandler != null) {
                mEventHandler.onClick(GalleryItem.this);
            }
        });

        // Keeps the frame of the most recently bound view and applies the stored selection to it.
        mSelFrame = view.findViewById(R.id.item_v_sel);
        setSelected(mSelected);

        ImageView iv = view.findViewById(R.id.item_iv_img);
        SRecord.showImage(iv, this.url, CORNER_RADIUS_DP, R.drawable.xml_pic_lost_bg);
    }

    void setEventHandler(GalleryItem.EventHandler handler) {
        mEventHandler = handler;
    }

    /**
     * Always records the flag. Before any view is bound, there is no frame yet, so only the flag
     * changes. INVISIBLE hides the frame but keeps its layout space.
     */
    void setSelected(boolean selected) {
        mSelected = selected;
        if (selected) {
            if (mSelFrame != null)
                mSelFrame.setVisibility(View.VISIBLE);
        } else {
            if (mSelFrame != null)
                mSelFrame.setVisibility(View.INVISIBLE);
        }
    }

    boolean isSelected() {
        return mSelected;
    }

    private static void log(String cont) {
        if (DEBUG) {
            Log.d(TAG, cont);
        }
    }

    public interface EventHandler {
        void onClick(GalleryItem item);
    }
}
