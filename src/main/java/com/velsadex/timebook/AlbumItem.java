/*
 * Binds one album to a list row with the item_album_sel layout: title, cover, theme icon and photo
 * count, plus a selection frame. Clicks and long clicks are forwarded to the EventHandler set by
 * the owner. The selection flag can be set before setupView runs and is applied once the views are
 * found. The photo count is filled in by a short delayed task rather than during binding.
 */
package com.velsadex.timebook;

import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsadex.slib.core.SHandler;
import com.velsadex.slib.widget.listview.SListViewItem;

public class AlbumItem extends SListViewItem {
    private static final boolean DEBUG = false;
    private static final String TAG = "AlbumItem";

    private static final int ITEM_TYPE_NORMAL = 1;

    Album album;

    public interface EventHandler {
        void onClick(AlbumItem item);
        void onLongClick(AlbumItem item);
    }

    private EventHandler mEventHandler;
    private View mSelFrame;
    private ImageView mIvTheme;
    private TextView mTvNum;
    private boolean mSelected = false;

    public AlbumItem() {
        // Must match the key used in getLayoutResMap so the list picks the item_album_sel layout.
        ViewType = ITEM_TYPE_NORMAL;
    }

    static SparseIntArray getLayoutResMap() {
        SparseIntArray layoutResMap = new SparseIntArray();
        layoutResMap.put(ITEM_TYPE_NORMAL, R.layout.item_album_sel);
        return layoutResMap;
    }

    @Override
    protected void setupView(View view) {
        // The view references are cached here so later setSelected calls can change their
        // visibility.
        if (view == null || album == null) return;

        view.setOnClickListener(v -> {
            if (mEventHandler != null) {
                mEventHandler.onClick(AlbumItem.this);
            }
        });

        // Returning true consumes the long press, so the click handler does not also run.
        view.setOnLongClickListener(v -> {
            if (mEventHandler != null) {
                mEventHandler.onLongClick(AlbumItem.this);
            }
            return true;
        });

        mSelFrame = view.findViewById(R.id.item_v_sel);
        mIvTheme = view.findViewById(R.id.item_iv_theme);
        mTvNum = view.findViewById(R.id.item_tv_num);
        // Applies a selection made before this view existed.
        setSelected(mSelected);
        album.showThemeIconW(mIvTheme);
        updateAlbumPhotoNum();

        ImageView iv = view.findViewById(R.id.item_iv_img);
        album.showCoverImage(iv);

        TextView tv = view.findViewById(R.id.item_tv_title);
        String title = album.title;
        if (title == null || title.isEmpty()) {
            title = Album.getDefaultName(view.getContext());
        }
        tv.setText(title);
    }

    /**
     * Reads mTvNum and album when it runs, not when it is posted, and does nothing if no view has
     * been bound.
     */
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mTvNum == null) {
                return;
            }
            DataController dc = DataController.getInstance(mTvNum.getContext());
            log("album " + album);
            String num = "" + dc.getGalleryPhotoNum(album);
            log("num " + num);
            mTvNum.setText(num);
        }
    };

    private void updateAlbumPhotoNum() {
        (new SHandler()).postDelayed(mRunnable, 20);
    }

    void setEventHandler(EventHandler eventHandler) {
        mEventHandler = eventHandler;
    }

    /**
     * INVISIBLE keeps the frame, icon and count in the layout, so deselecting does not change the
     * row size.
     */
    void setSelected(boolean selected) {
        mSelected = selected;
        if (mSelected) {
            if (mSelFrame != null) mSelFrame.setVisibility(View.VISIBLE);
            if (mIvTheme != null) mIvTheme.setVisibility(View.VISIBLE);
            if (mTvNum != null) mTvNum.setVisibility(View.VISIBLE);
        } else {
            if (mSelFrame != null) mSelFrame.setVisibility(View.INVISIBLE);
            if (mIvTheme != null) mIvTheme.setVisibility(View.INVISIBLE);
            if (mTvNum != null) mTvNum.setVisibility(View.INVISIBLE);
        }
    }

    boolean isSelected() {
        return mSelected;
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
