/*
 * Lists reminders from DataController and opens the reminder editor, either for a new reminder
 * from the add and top buttons or for a tapped item's id. updateList reloads the list on each
 * update and toggles between the list and the empty view.
 */
package com.velsadex.timebook;

import android.util.Log;
import android.view.View;

import com.velsadex.slib.activity.tab.SPageFragmentBase;
import com.velsadex.slib.widget.listview.SListView;
import com.velsadex.slib.widget.listview.SListViewItem;

import java.util.ArrayList;
import java.util.List;

public class PageRemind extends SPageFragmentBase {
    private static final String TAG = "PageRemind";
    private static final boolean DEBUG = false;

    private List<SListViewItem> mItemList;
    private DataController mDc;

    public PageRemind() {
        super(R.layout.page_remind);
    }

    @Override
    protected void init() {
        if (DEBUG) {
            log("init");
        }

        MainActivity activity = (MainActivity) getHost();
        if (activity != null) {
            mDc = DataController.getInstance(activity);
            // The add button gets its listener only when a host exists at init.
            findViewById(R.id.stb_remind_add).setOnClickListener(arg0 -> EditRemindActivity.startActivityForResult(activity, -1));
        }
    }

    @Override
    public void update() {
        if (DEBUG) {
            log("update");
        }
        updateList();
    }

    @Override
    public void onTopBtnClick() {
        MainActivity activity = (MainActivity) getHost();
        if (activity != null) {
            EditRemindActivity.startActivityForResult(activity, -1);
        }
    }

    private void updateList() {
        // Without a DataController the page shows as empty rather than failing.
        if (mDc == null) {
            mItemList = new ArrayList<>();
        } else {
            mItemList = mDc.getReminds();
            setupEventHandler();
        }

        MainActivity activity = (MainActivity) getHost();
        if (activity != null) {
            // The top button is shown only while at least one reminder exists.
            activity.showRemindTopButton(mItemList.size() > 0);
        }

        SListView slv = (SListView) findViewById(R.id.slv_remind_list);
        View layRemindEmpty = (View) findViewById(R.id.lay_remind_empty);
        if (mItemList.isEmpty()) {
            layRemindEmpty.setVisibility(View.VISIBLE);
            slv.setVisibility(View.GONE);
        } else {
            layRemindEmpty.setVisibility(View.GONE);
            slv.setVisibility(View.VISIBLE);

            if (DEBUG) {
                log("slv.init");
            }
            // slv.init is skipped for an empty list, so the hidden list view keeps whatever it
            // last held.
            slv.init(mItemList, RemindItem.getLayoutResMap());
        }
    }

    private void setupEventHandler() {
        for (SListViewItem item : mItemList) {
            ((RemindItem) item).setEventHandler(item1 -> {
                if (item1.remind != null) {
                    EditRemindActivity.startActivityForResult((MainActivity) getHost(), item1.remind.id);
                }
            });
        }
    }

    private static void log(final String txt) {
        if (DEBUG) {
            Log.d(TAG, txt);
        }
    }
}
