/*
 * Represents one row of an option list. It holds an icon resource, a title resource or plain text,
 * and style values, and it binds them to a row view when setupView is called. The constructor sets
 * the defaults and the view type that getLayoutResMap maps to the row layout. A click on the row
 * is passed to the event handler together with the item itself.
 */
package com.velsadex.slib.dialog;

import android.util.Log;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.listview.SListViewItem;

class SOptionItem extends SListViewItem {
    private static final String TAG = "SOptionItem";
    private static final boolean DEBUG = false;

    public interface EventHandler {
        void onClick(SOptionItem item);
    }

    /**
     * This is the only view type. Both the constructor and getLayoutResMap use it, so every item
     * resolves to the option layout.
     */
    private static final int ITEM_TYPE_OPTION = 1;

    /**
     * Full row height. setupView gives the text this height minus the line height, so the text and
     * the divider together fill the row.
     */
    public static final float ITEM_HEIGHT_DP = 48f;

    /**
     * Drawable resource. Zero hides the icon view.
     */
    public int icon;
    /**
     * String resource. When non-zero, it takes precedence over cont.
     */
    public int title;
    public String cont;
    public int fontSizeDp;
    public int fontColor;
    public float lineSizeDp;
    public int lineMarginDp;
    public boolean centerText;

    private EventHandler mEventHandler;

    void handleClick(View view) {
        if (mEventHandler != null) {
            mEventHandler.onClick(this);
        }
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }

    public static SparseIntArray getLayoutResMap() {
        final SparseIntArray map = new SparseIntArray();
        map.put(ITEM_TYPE_OPTION, R.layout.slib_item_option);
        return map;
    }

    public SOptionItem() {
        fontSizeDp = 14;
        fontColor = 0xff666666;
        lineSizeDp = 0.5f;
        lineMarginDp = 15;
        centerText = false;
        ViewType = ITEM_TYPE_OPTION;
    }

    public void setEventHandler(EventHandler eventHandler) {
        log("setEventHandler");
        mEventHandler = eventHandler;
    }

    @Override
    public void setupView(View view) {
        log("setupView");
        // A null view is skipped without any effect.
        if (view != null) {
            final View item = view.findViewById(R.id.slib_item_option);
            item.setOnClickListener(v -> handleClick(v));

            final View lineView = view.findViewById(R.id.slib_lay_item_line);
            final ViewGroup.MarginLayoutParams lineLayoutParams = (ViewGroup.MarginLayoutParams) lineView.getLayoutParams();
            lineLayoutParams.height = SScreen.dp2Px(lineSizeDp);
            lineLayoutParams.leftMargin = SScreen.dp2Px(lineMarginDp);
            lineLayoutParams.rightMargin = SScreen.dp2Px(lineMarginDp);
            lineView.setLayoutParams(lineLayoutParams);

            final TextView tvTxt = view.findViewById(R.id.slib_iv_item_title);
            final ViewGroup.MarginLayoutParams txtLayoutParams = (ViewGroup.MarginLayoutParams) tvTxt.getLayoutParams();
            txtLayoutParams.height = SScreen.dp2Px(ITEM_HEIGHT_DP - lineSizeDp);
            txtLayoutParams.leftMargin = SScreen.dp2Px(lineMarginDp);
            txtLayoutParams.rightMargin = SScreen.dp2Px(lineMarginDp);
            tvTxt.setLayoutParams(txtLayoutParams);

            final String text;
            if (title != 0) {
                text = view.getContext().getString(title);
            } else {
                text = cont;
            }
            // centerText centers the text both ways. Otherwise the text is only vertically
            // centered and starts at the margin.
            tvTxt.setGravity(centerText ? Gravity.CENTER : Gravity.CENTER_VERTICAL);
            tvTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSizeDp);
            tvTxt.setTextColor(fontColor);
            tvTxt.setText(text);

            final ImageView ivIc = view.findViewById(R.id.slib_iv_item_icon);
            if (icon == 0) {
                ivIc.setVisibility(View.GONE);
            } else {
                ivIc.setVisibility(View.VISIBLE);
                ivIc.setImageResource(this.icon);
            }
        }
    }
}
