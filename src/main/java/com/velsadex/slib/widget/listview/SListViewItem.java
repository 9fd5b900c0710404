package com.velsadex.slib.widget.listview;

import android.view.View;

/**
 * One row of an SListView. ViewType picks the row layout from the list's layout map, position is
 * the row's index in the item list (set by the adapter before each bind), and setupView binds the
 * item's data to a (possibly reused) row view.
 */
public abstract class SListViewItem {
    public int ViewType;
    public int position;

    protected abstract void setupView(View view);
}
