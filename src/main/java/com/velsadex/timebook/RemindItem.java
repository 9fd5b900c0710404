/*
 * Binds one Remind to a list row and reports taps on that row. The list inflates the row from the
 * layout map built here, keyed by the view type set in the constructor. setupView then sets the
 * row's top margin and fills in the title, date and icon. Each click is forwarded to whichever
 * EventHandler is set at the moment of the click.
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

public class RemindItem extends SListViewItem {
    private static final boolean DEBUG = false;
    private static final String TAG = "RemindItem";

    private static final int TOP_MARGIN_DP = 7;

    private static final int ITEM_TYPE_NORMAL = 1;

    public interface EventHandler {
        void onClick(RemindItem remindItem);
    }

    Remind remind;
    private EventHandler mEventHandler;

    public RemindItem() {
        ViewType = ITEM_TYPE_NORMAL;
    }

    /**
     * Only ITEM_TYPE_NORMAL is mapped, to item_remind, which matches the ViewType every RemindItem
     * is given.
     */
    static SparseIntArray getLayoutResMap() {
        SparseIntArray map = new SparseIntArray();
        map.put(ITEM_TYPE_NORMAL, R.layout.item_remind);

        return map;
    }

    @Override
    protected void setupView(View v) {
        // A missing view or Remind leaves the row untouched.
        if (v == null || remind == null)
            return;

        {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            // Row 0 gets a 7 dp top margin and every other row gets 0, so a view that earlier
            // showed row 0 loses that margin when it is reused.
            layoutParams.topMargin = position == 0 ? SScreen.dp2Px(TOP_MARGIN_DP) : 0;
            v.setLayoutParams(layoutParams);
        }

        v.setOnClickListener(v1 -> {
            // The handler is read when the click happens, so a handler set after setupView still
            // receives it.
            if (mEventHandler != null)
                mEventHandler.onClick(this);
        });

        TextView textView = v.findViewById(R.id.item_tv_title);
        textView.setText(remind.title);

        textView = v.findViewById(R.id.item_tv_date);
        textView.setText(remind.getDateString());

        ImageView ivIcon = v.findViewById(R.id.item_iv_icon);
        remind.showIcon(ivIcon);
    }

    void setEventHandler(EventHandler handler) {
        mEventHandler = handler;
    }

    private static void log(String text) {
        if (DEBUG) {
            Log.d(TAG, text);
        }
    }
}
