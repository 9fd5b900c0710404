/*
 * Runs one fixed STabsActivityBase method chosen by action: 0 updates the current page, 1
 * refreshes the red dot, 2 runs the deferred red dot refresh, and any other value calls navPopUp.
 */
package com.velsadex.slib.activity.tab;

public final class TabsActivityRunnable implements Runnable {
    public final STabsActivityBase tabsActivity;
    public final int action;

    public TabsActivityRunnable(STabsActivityBase tabsActivity, int action) {
        this.action = action;
        this.tabsActivity = tabsActivity;
    }

    @Override
    public final void run() {
        switch(action) {
            case 0:
                tabsActivity.onCurrentPageUpdate();
                return;
            case 1:
                tabsActivity.onRedDotRefresh();
                return;
            case 2:
                tabsActivity.onRedDotRefreshDeferred();
                return;
            default:
                tabsActivity.navPopUp();
                return;
        }
    }
}
