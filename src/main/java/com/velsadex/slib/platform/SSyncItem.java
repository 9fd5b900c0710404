/*
 * Represents one local record row in the sync list: it holds an id, a description and a selection
 * flag, and setupView binds them to the row layout when the list draws it. Taps on the row body go
 * to an EventHandler set by the owner. The item never flips mSelected itself; the owner calls
 * setSelected and requests a redraw. getLayoutResMap maps the item's view type to the record
 * layout used by SListView.init.
 */
package com.velsadex.slib.platform;

import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.widget.listview.SListViewItem;

public class SSyncItem extends SListViewItem {
    private static final boolean DEBUG = false;
    private static final String TAG = "SSyncItem";

    private static final int ITEM_TYPE_RECORD = 1;

    public interface EventHandler {
        void onClick(SSyncItem item);
    }

    private final int mId;
    private String mDesc;
    private boolean mSelected;
    private EventHandler mEventHandler;

    public int getId() {
        return mId;
    }

    /**
     * A null description is stored as an empty string, so setupView never passes null to setText.
     */
    public void setDesc(String desc) {
        mDesc = desc;
        if (mDesc == null)
            mDesc = "";
        log("setDesc: " + mDesc);
    }

    public void setSelected(boolean selected) {
        this.mSelected = selected;
        log("setSelected: " + this.mSelected);
    }


    /**
     * ViewType is set to the record type so that it matches the key in getLayoutResMap.
     */
    public SSyncItem(int id) {
        super();
        mId = id;
        mDesc = "";
        mSelected = false;
        ViewType = ITEM_TYPE_RECORD;
    }

    public void setEventHandler(EventHandler handler) {
        mEventHandler = handler;
    }

    public static SparseIntArray getLayoutResMap() {
        SparseIntArray map = new SparseIntArray();
        map.put(ITEM_TYPE_RECORD, R.layout.slib_item_sync_recrod);
        return map;
    }

    @Override
    public void setupView(View view) {
        if (view == null)
            return;

        // The listener is set on every bind, so a tap reaches whichever item the view currently
        // shows.
        View body = view.findViewById(R.id.item_lay_body);
        if (body != null)
            body.setOnClickListener(this::onItemBodyClick);

        TextView tvDesc = view.findViewById(R.id.item_tv_desc);
        if (tvDesc != null)
            tvDesc.setText(mDesc);

        ImageView ivSelected = view.findViewById(R.id.item_iv_selected);
        if (ivSelected != null) {
            ivSelected.setImageResource(mSelected ? R.drawable.img_sync_selected : R.drawable.img_sync_unselected);
        }
    }

    /**
     * With no handler set, the tap is ignored.
     */
    private void onItemBodyClick(View view) {
        if (mEventHandler != null)
            mEventHandler.onClick(this);
    }

    private static void log(String msg) {
        if (!DEBUG) return;
        Log.d(TAG, msg == null ? "null" : msg);
    }
}
