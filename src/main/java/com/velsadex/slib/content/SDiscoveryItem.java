/*
 * Models one row of the discovery list in three forms: an article card, a time header or the
 * bottom status row. Each form is bound to its own layout through getLayoutResMap. setupView fills
 * whichever of the expected views the inflated layout contains, and a click on the row body goes
 * through ClickDispatcher to the handler set with setEventHandler.
 */
package com.velsadex.slib.content;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.listview.SListViewItem;

class SDiscoveryItem extends SListViewItem {
    private static final String TAG = "SDiscoveryItem";
    private static final boolean DEBUG = false;

    private static void log(String msg) {}

    public static void handleBodyClick(SDiscoveryItem item, View view) {
        item.handleClick(view);
    }

    /**
     * View type ids; they are the keys of getLayoutResMap, and the constructor that is called
     * decides which one an item gets.
     */
    private static final int ITEM_TYPE_CARD = 1;
    private static final int ITEM_TYPE_TIMESTAMP = 2;
    private static final int ITEM_TYPE_BOTTOM = 3;

    public static SparseIntArray getLayoutResMap() {
        SparseIntArray map = new SparseIntArray();
        map.put(ITEM_TYPE_CARD, R.layout.slib_item_dsc_card);
        map.put(ITEM_TYPE_TIMESTAMP, R.layout.slib_item_dsc_timestamp);
        map.put(ITEM_TYPE_BOTTOM, R.layout.slib_item_dsc_bottom);
        return map;
    }

    public interface EventHandler {
        void onClick(SDiscoveryItem item);
    }

    /**
     * Passing null disables clicks; the activity does this on the bottom item after each
     * successful load.
     */
    public void setEventHandler(EventHandler handler) {
        mEventHandler = handler;
    }

    private static final int TOP_MARGIN_DP = 14;

    public SArticle article;
    private EventHandler mEventHandler;
    private String text;

    public SDiscoveryItem(SArticle article) {
        this.article = article;
        ViewType = ITEM_TYPE_CARD;
    }

    public SDiscoveryItem(String text) {
        this.text = text;
        ViewType = ITEM_TYPE_TIMESTAMP;
    }

    public SDiscoveryItem() {
        ViewType = ITEM_TYPE_BOTTOM;
    }

    /**
     * Changes only the stored text; the activity follows each call with a list notification so
     * that the row is redrawn.
     */
    public void setText(String txt) {
        text = txt;
    }

    private void handleClick(View v) {
        if (mEventHandler != null) {
            mEventHandler.onClick(this);
        }
    }

    @Override
    public void setupView(View view) {
        if (view != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            // Only the row at position 0 gets a 14 dp top margin; every other row is set to 0
            // explicitly.
            layoutParams.topMargin = position == 0 ? SScreen.dp2Px(TOP_MARGIN_DP) : 0;
            view.setLayoutParams(layoutParams);

            View body = view.findViewById(R.id.item_lay_body);
            if (body != null) {
                // Kind 0 sends the click back to this item's handleClick, which calls the current
                // handler if one is set.
                body.setOnClickListener(new ClickDispatcher(0, this));
            }

            TextView nameTv = view.findViewById(R.id.item_tv_name);
            if (nameTv != null) {
                // Cards show the article name, while headers and the bottom row show text, which
                // stays null on a bottom item that was never given text.
                nameTv.setText((article != null ? article.name : text));
            }

            ImageView cover = view.findViewById(R.id.item_iv_cover);
            // Only cards load a cover, and showCover does nothing when the layout has no cover
            // ImageView.
            if (article != null) {
                article.showCover(view.getContext(), cover);
            }
        }
    }
}
