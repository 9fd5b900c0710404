/*
 * Forwards a click on a tabs screen button to STabsActivityBase, along with the clicked view, by
 * action code: 0 is the centre button, 1 the title button, 2 the top button, and any other value
 * the top-left button.
 */
package com.velsadex.slib.activity.tab;

import android.view.View;

public final class TabsButtonListener implements View.OnClickListener{
    public final STabsActivityBase tabsActivity;
    public final int action;

    public TabsButtonListener(STabsActivityBase activity, int action) {
        this.action = action;
        this.tabsActivity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch(action) {
            case 0:
                tabsActivity.onCenterButtonClick(view);
                return;
            case 1:
                tabsActivity.onTitleButtonClick(view);
                return;
            case 2:
                tabsActivity.onTopButtonClick(view);
                return;
            default:
                tabsActivity.onTopButtonLeftClick(view);
                return;
        }
    }
}
