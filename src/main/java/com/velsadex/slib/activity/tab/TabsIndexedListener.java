/*
 * Forwards a click on a navigation item to STabsActivityBase together with the item's fixed index,
 * choosing the handler by action: 0 calls onNavItemClickB, 1 calls onNavItemClickAlt, and any
 * other value calls onNavItemClick.
 */
package com.velsadex.slib.activity.tab;

import android.view.View;

public final class TabsIndexedListener implements View.OnClickListener{
    public final STabsActivityBase tabsActivity;
    public final int action;
    public final int index;

    public TabsIndexedListener(STabsActivityBase activity, int index, int action) {
        this.action = action;
        this.tabsActivity = activity;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        switch(action) {
            case 0:
                tabsActivity.onNavItemClickB(index, view);
                return;
            case 1:
                tabsActivity.onNavItemClickAlt(index, view);
                return;
            default:
                tabsActivity.onNavItemClick(index, view);
                return;
        }
    }
}
