/*
 * Plain data holder describing one tab page: title text or resource, title colour and side
 * drawables, tab name, page icons, and two top buttons, each with an icon and a URL.
 */
package com.velsadex.slib.activity.tab;

public class STabPageInfo {
    private static final String TAG = "STabPageInfo";
    private static final boolean DEBUG = false;

    public int titleResId;
    public String title;
    public int titleColorResId;
    public int titleDrawableLeftResId = 0;
    public int titleDrawableRightResId = 0;
    public int tabNameResId;
    public int pageBgIconResId;
    public int pageHiIconResId;
    public int pageTopBtnResId;
    public String pageTopBtnUrl;
    public int pageTopBtnLeftResId;
    public String pageTopBtnLeftUrl;

    private static void log(String msg) {
    }
}
