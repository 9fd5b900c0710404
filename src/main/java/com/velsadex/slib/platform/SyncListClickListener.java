/*
 * Forwards a click to SSyncActivityBase.handleSelectAllClick along with the activity, item list
 * and list view captured at construction. The list is kept by reference, so the handler sees its
 * contents at click time.
 */
package com.velsadex.slib.platform;

import android.view.View;

import com.velsadex.slib.widget.listview.SListView;

import java.util.List;

public final class SyncListClickListener implements View.OnClickListener {
    public final SSyncActivityBase activity;
    public final List items;
    public final SListView listView;

    public SyncListClickListener(SSyncActivityBase activity, SListView listView, List items) {
        this.activity = activity;
        this.items = items;
        this.listView = listView;
    }

    @Override
    public final void onClick(View view) {
        SSyncActivityBase.handleSelectAllClick(this.activity, this.items, this.listView, view);
    }
}
