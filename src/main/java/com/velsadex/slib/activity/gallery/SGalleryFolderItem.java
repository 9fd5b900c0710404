/*
 * One row of the gallery's folder picker. It holds a folder's index, path, display name, picture
 * count, cover uri and selection flag, and binds them into the layout that getLayoutResMap maps to
 * its single view type. setupView loads the cover with Glide, adds a singular or plural unit to
 * the count and tints the row when selected. A click on the row goes to the EventHandler the list
 * fragment sets.
 */
package com.velsadex.slib.activity.gallery;

import android.net.Uri;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.velsadex.slib.R;
import com.velsadex.slib.widget.listview.SListViewItem;

class SGalleryFolderItem extends SListViewItem {
    private static final boolean DEBUG = false;
    private static final String TAG = "SGalleryFolderItem";

    private static final int ITEM_TYPE_NORMAL = 1;

    /**
     * The list fragment uses index both as the position in its item list and as the position it
     * notifies, so it must match the item's place in that list.
     */
    public int index;
    public String path, name;
    public int num;
    public Uri uri;
    public boolean selected;
    private EventHandler mEventHandler;
    public interface EventHandler {
        void onClick(SGalleryFolderItem item);
    }

    public SGalleryFolderItem(int index, String path, String name, int num, Uri uri) {
        this.index = index;
        this.path = path;
        this.name = name;
        this.num = num;
        this.uri = uri;
        selected = false;
        ViewType = ITEM_TYPE_NORMAL;
    }

    public static SparseIntArray getLayoutResMap() {
        SparseIntArray res = new SparseIntArray();
        res.put(ITEM_TYPE_NORMAL, R.layout.slib_item_gal_folder);
        return res;
    }

    public void setEventHandler(EventHandler handler) {
        log("setEventHandler");

        mEventHandler = handler;
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }

    @Override
    public void setupView(View view) {
        if (view == null) {
            return;
        }

        log("setupView");
        view.findViewById(R.id.item_lay_item).setOnClickListener(this::handleClick);
        Glide.with(view.getContext()).load(uri)
                .into((ImageView)view.findViewById(R.id.slib_aga_iv_folder_img));
        ((TextView)view.findViewById(R.id.slib_aga_tv_folder_name)).setText(name);
        String format;
        // Counts above 1 take the plural unit and 0 or 1 take the singular one; 1 renders as "1"
        // followed by the singular unit.
        if (num > 1) {
            format = "%d" + view.getContext().getString(R.string.slib_aga_pic_unit_s);
        } else {
            format = "%d" + view.getContext().getString(R.string.slib_aga_pic_unit);
        }
        ((TextView)view.findViewById(R.id.slib_aga_tv_folder_num)).setText(String.format(format, num));

        // Both branches set the background on every bind, so a reused view never keeps an old
        // tint. The mask keeps the primary color's RGB and sets alpha to 0x18, about 9% opacity.
        if (selected) {
            // translucent tint of the primary color
            view.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.colorPrimary) & 0x00FFFFFF | 0x18000000);
        } else {
            view.setBackgroundColor(0);
        }
    }

    /**
     * Without a handler the click is ignored.
     */
    void handleClick(View view) {
        if (mEventHandler != null) {
            mEventHandler.onClick(this);
        }
    }
}
