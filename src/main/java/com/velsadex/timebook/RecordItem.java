/*
 * Wraps a Record as a row of the record list. It uses a single view type mapped to the
 * item_diary_cover layout. setupView fills the row with the cover, album theme and name, title,
 * content and creation date. Row clicks go to the handler set by setEventHandler.
 */
package com.velsadex.timebook;

import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.listview.SListViewItem;

public class RecordItem extends SListViewItem {
    private static final String TAG = "RecordItem";
    private static final boolean DEBUG = false;

    private static final int TOP_MARGIN_DP = 1;

    private static final int ITEM_TYPE_NORMAL = 1;

    public interface EventHandler {
        void onClick(RecordItem item);
    }

    Record record;

    private EventHandler mEventHandler;

    public RecordItem() {
        super();

        // ViewType selects the layout through the map from getLayoutResMap.
        ViewType = ITEM_TYPE_NORMAL;
    }

    /**
     * Both keys and values are ints, so this is a SparseIntArray of view type to layout resource.
     * It has one entry.
     */
    static SparseIntArray getLayoutResMap() {
        SparseIntArray map = new SparseIntArray();
        map.put(ITEM_TYPE_NORMAL, R.layout.item_diary_cover);
        return map;
    }

    @Override
    protected void setupView(View view) {
        // Rows without a view or record are left as they are.
        if (view == null || record == null) {
            return;
        }

        // Assumes the parent gives MarginLayoutParams. Only the first row gets the 1dp top margin.
        // Other rows are set to 0 explicitly so the margin does not depend on what the view showed
        // before.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.topMargin = position == 0 ? SScreen.dp2Px(TOP_MARGIN_DP) : 0;
        view.setLayoutParams(params);

        // The listener passes this item, so the handler can reach its record. It checks the
        // handler on each click, so a handler set after binding still works.
        view.setOnClickListener((v) -> {
            if (mEventHandler != null) {
                mEventHandler.onClick(this);
            }
        });

        ImageView iv = view.findViewById(R.id.item_iv_img);
        record.showCoverImage(iv);

        iv = view.findViewById(R.id.item_iv_theme);
        TextView tv = view.findViewById(R.id.item_tv_theme);
        // A record with no album shows theme 0 and the default album name.
        if (record.album != null) {
            Album.showThemeIconH(iv, record.album.theme);
            tv.setText(record.album.title);
        } else {
            Album.showThemeIconH(iv, 0);
            tv.setText(Album.getDefaultName(view.getContext()));
        }

        tv = view.findViewById(R.id.item_tv_title);
        tv.setText(record.title);

        tv = view.findViewById(R.id.item_tv_content);
        tv.setText(record.content);

        tv = view.findViewById(R.id.item_tv_date);
        tv.setText(record.getCreateDate());
    }

    void setEventHandler(EventHandler h) {
        mEventHandler = h;
    }

    private static void log(String text) {
        if (BuildConfig.DEBUG && DEBUG) {
            Log.d(TAG, text);
        }
    }

}
