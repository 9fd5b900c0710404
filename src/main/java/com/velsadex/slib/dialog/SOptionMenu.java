/*
 * Shows a dialog with an optional title over a list of options and reports which option was
 * tapped. showDialog stores the title, items, size and listener. setupViews sizes the title and
 * the main layout, then builds the list: at once if the layout already has a size, otherwise later
 * from the layout-change listener. tryInitLayout turns each Item into an SOptionItem whose click
 * reports its index and title resource and closes the dialog. mLayoutPending keeps that init to a
 * single run per setupViews.
 */
package com.velsadex.slib.dialog;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.listview.SListView;
import com.velsadex.slib.widget.listview.SListViewItem;

import java.util.ArrayList;
import java.util.List;

public class SOptionMenu extends SDialogBase {
    private static final String TAG = "SOptionMenu";
    private static final boolean DEBUG = false;

    /**
     * Fixed heights in dp: the bottom space, the title with text, the title without text, and the
     * fallback dialog height.
     */
    private static final int BOTTOM_SIZE_DP = 10;
    private static final int TITLE_SIZE_DP = 50;
    private static final int MIN_TITLE_SIZE_DP = 10;
    private static final int DEFAULT_SIZE_DP = 340;

    public interface OnEventListener {
        /**
         * index is the position in the item list. title is the item's string resource, which is 0
         * for items made from plain text.
         */
        void onClick(int index, int title);
    }

    /**
     * Describes an option and is copied field by field into an SOptionItem. The text-only
     * constructors center the text without side margins, while the icon constructor left-aligns it
     * with 15 dp margins.
     */
    public static class Item {
        public int icon;
        public int title;
        public String cont;
        public int fontSizeDp;
        public int fontColor;
        public float lineSizeDp;
        public int lineMarginDp;
        public boolean centerText;

        public Item(int title) {
            fontSizeDp = 14;
            fontColor = 0xff666666;
            lineSizeDp = 0.5f;
            this.title = title;
            this.centerText = true;
            this.lineMarginDp = 0;
        }

        public Item(String cont) {
            fontSizeDp = 14;
            fontColor = 0xff666666;
            lineSizeDp = 0.5f;
            this.title = 0;
            this.cont = cont;
            this.centerText = true;
            this.lineMarginDp = 0;
        }

        public Item(int icon, int title) {
            fontSizeDp = 14;
            fontColor = 0xff666666;
            lineSizeDp = 0.5f;
            lineMarginDp = 15;
            centerText = false;
            this.icon = icon;
            this.title = title;
        }

        public void font(int fontDpSize) {
            this.fontSizeDp = fontDpSize;
        }

        /**
         * Takes whole dp only, though the stored line height is a float.
         */
        public void line(int lineDpSize) {
            this.lineSizeDp = lineDpSize;
        }
    }

    private String mTitle;
    private List<Item> mItemList;
    private final List<SListViewItem> mOptionList = new ArrayList<>();
    private OnEventListener mOnEventListener;
    /**
     * True while the list still needs its first init. tryInitLayout clears it, so later layout
     * changes do nothing.
     */
    private boolean mLayoutPending = true;
    /**
     * Requested dialog height in dp. setupViews replaces values too small for the title and bottom
     * space with DEFAULT_SIZE_DP.
     */
    private int mSizeDp;
    private int mTitleSizeDp;
    private SListView mListView;
    private TextView mTvTitle;

    /**
     * The height the items need. Example: 3 items with a title give 3 * 48 + 10 + 50 = 204 dp, and
     * without one 3 * 48 + 10 + 10 = 174 dp. No items give 0.
     */
    public static float getItemsHeightDp(int itemCount, String title) {
        float heightDp = 0;
        if (itemCount > 0) {
            heightDp = SOptionItem.ITEM_HEIGHT_DP * itemCount + BOTTOM_SIZE_DP + (title != null && !title.isEmpty() ? TITLE_SIZE_DP : MIN_TITLE_SIZE_DP);
        }
        return heightDp;
    }

    /**
     * Only the first layout with a non-zero size leads to init. The listener stays attached, but
     * later calls find mLayoutPending false.
     */
    void handleLayoutChange(Dialog dialog, View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (mLayoutPending) {
            if (view.getWidth() > 0 && view.getHeight() > 0) {
                tryInitLayout(dialog);
            }
        }
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }

    private void setItemList(List<Item> itemList) {
        mItemList = itemList;
    }

    private void setOnEventListener(OnEventListener onEventListener) {
        mOnEventListener = onEventListener;
    }

    private void setSizeDp(int dpSize) {
        mSizeDp = dpSize;
    }

    private void setTitle(String title) {
        mTitle = title;
    }

    /**
     * dpSize is the total dialog height, including the title and the bottom space.
     */
    public static void showDialog(
            @NonNull SActivityBase parentAct,
            String title,
            List<Item> itemList, int dpSize,
            OnEventListener onEventListener) {
        showDialog(parentAct, new OnShowDialogListener() {
            @Override
            public SOptionMenu newInstance() {
                return new SOptionMenu();
            }

            @Override
            public void onShowDialog(SDialogBase dialog) {
                final SOptionMenu dlg = (SOptionMenu)dialog;
                dlg.setTitle(title);
                dlg.setItemList(itemList);
                dlg.setSizeDp(dpSize);
                dlg.setOnEventListener(onEventListener);
            }

            @Override
            public String tag() {
                return TAG;
            }
        });
    }

    private void setupItemList() {
        // Null or empty input leaves the previous options unchanged, since the list is cleared
        // only when there is something to rebuild.
        if (mItemList != null && !mItemList.isEmpty()) {
            mOptionList.clear();
            for (int i = 0; i < mItemList.size(); i++) {
                final Item item = mItemList.get(i);
                final SOptionItem optionItem = new SOptionItem();
                optionItem.icon = item.icon;
                optionItem.title = item.title;
                optionItem.cont = item.cont;
                optionItem.fontSizeDp = item.fontSizeDp;
                optionItem.fontColor = item.fontColor;
                optionItem.lineSizeDp = item.lineSizeDp;
                optionItem.lineMarginDp = item.lineMarginDp;
                optionItem.centerText = item.centerText;
                // Copied into a final local so that each lambda reports its own position.
                final int index = i;
                optionItem.setEventHandler(clickedItem -> {
                    if (mOnEventListener != null) {
                        mOnEventListener.onClick(index, clickedItem.title);
                    }
                    dismiss();
                });
                mOptionList.add(optionItem);
            }
        }
    }

    /**
     * If the list view does not exist yet, the options are only built here, and tryInitLayout
     * later passes them to it.
     */
    public void updateItemList(List<Item> itemList) {
        mItemList = itemList;
        setupItemList();
        if (mListView != null) {
            mListView.setItemList(mOptionList);
        }
    }

    private void tryInitLayout(Dialog dialog) {
        // Cleared first, so a layout change caused by initializing the list does not start a
        // second init.
        mLayoutPending = false;
        // Example: dpSize 200 with a title leaves 200 - 10 - 50 = 140 dp for the list. Without a
        // title it leaves 200 - 10 - 10 = 180 dp.
        final int sizeDp = mSizeDp - BOTTOM_SIZE_DP - mTitleSizeDp;
        mListView = dialog.findViewById(R.id.slib_dlg_om_slv_list);
        mListView.setSizeDp(sizeDp);
        if (mItemList != null && !mItemList.isEmpty()) {
            setupItemList();
        }
        mListView.init(mOptionList, SOptionItem.getLayoutResMap());
    }

    /**
     * Before setupViews, this only stores the text, which setupViews then shows.
     */
    public void updateTitle(String title) {
        mTitle = title;
        if (mTvTitle != null) {
            mTvTitle.setText(mTitle);
        }
    }

    @Override
    public int layoutResId() {
        return R.layout.slib_dialog_option_menu;
    }

    @Override
    public void setupViews(Dialog dialog) {
        mTvTitle = dialog.findViewById(R.id.slib_dlg_om_tv_title);
        if (mTitle != null && !mTitle.isEmpty()) {
            mTvTitle.setVisibility(View.VISIBLE);
            mTvTitle.setText(mTitle);
            mTitleSizeDp = TITLE_SIZE_DP;
        } else {
            // The title view stays visible when empty but shrinks to MIN_TITLE_SIZE_DP, which
            // keeps a small space in the layout.
            mTvTitle.setVisibility(View.VISIBLE);
            mTvTitle.setText("");
            mTitleSizeDp = MIN_TITLE_SIZE_DP;
        }
        ViewGroup.LayoutParams layoutParams = mTvTitle.getLayoutParams();
        layoutParams.height = SScreen.dp2Px(mTitleSizeDp);
        mTvTitle.setLayoutParams(layoutParams);

        final ViewGroup layOpd = dialog.findViewById(R.id.slib_opd_lay_main);
        // Example: with a title, a dpSize of 0 or 60 is at most 50 + 10 and becomes 340, while 61
        // is kept.
        mSizeDp = mSizeDp <= (mTitleSizeDp + BOTTOM_SIZE_DP) ? DEFAULT_SIZE_DP : mSizeDp;
        layoutParams = layOpd.getLayoutParams();
        layoutParams.height = SScreen.dp2Px(mSizeDp);
        layOpd.setLayoutParams(layoutParams);
        // The list is initialized once the main layout has a non-zero size.
        mLayoutPending = true;
        layOpd.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                handleLayoutChange(dialog, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
        // Covers a layout that already has a size, where the listener alone might not fire again.
        if (layOpd.getWidth() > 0 && layOpd.getHeight() > 0) {
            tryInitLayout(dialog);
        }
    }
}
