/*
 * Main tabbed screen with four pages: time, reminders, album and me. onFrameworkCreate sets the
 * base class's options, initialises the shared image task and builds the four tab descriptions,
 * and createPage supplies the fragment for each index. onStart registers a time receiver for clock
 * ticks and time or date changes and starts the alarm service. onStop unregisters the receiver,
 * and onDestroy unregisters it too if still held, stops the alarm service and releases the image
 * task.
 */
package com.velsadex.timebook;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.velsadex.slib.activity.tab.SPageFragmentBase;
import com.velsadex.slib.activity.tab.STabPageInfo;
import com.velsadex.slib.activity.tab.STabsActivityBase;
import com.velsadex.slib.android.SAlarmService;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.utils.SDateTime;

import receiver.TimeTickReceiver;

import app.album.AlbumPageFragment;
import app.album.LocalImagesTask;
import app.album.MePageFragment;
import app.album.RemindPageFragment;
import app.album.SyncParams;
import app.album.TimePageFragment;

public class MainActivity extends STabsActivityBase {
    public static final int initialPage = 0;

    public TimeTickReceiver timeReceiver;
    public SAlarmService alarmService;

    public int currentDay = 0;

    @Override
    public final STabPageInfo[] onFrameworkCreate(Bundle bundle) {
        autoQueryStatInterval = 120;
        isMainActivity = true;
        needNotificationPermission = true;
        centerButtonResId = R.drawable.img_main_add;
        centerHeader = true;
        // Index 3 is the fourth tab, the me page built below.
        faqRedDotPageIndex = 3;

        // Initialised here and released in onDestroy, so the image task's lifetime follows this
        // activity.
        LocalImagesTask.getInstance(this).init();

        alarmService = new SAlarmService();

        // The array order sets the tab order and has to match the indices handled by createPage.
        STabPageInfo[] tabPageInfos = new STabPageInfo[4];

        tabPageInfos[0] = new STabPageInfo();
        tabPageInfos[0].titleResId = R.string.tab_time;
        tabPageInfos[0].titleColorResId = R.color.colorPrimary;
        tabPageInfos[0].pageBgIconResId = R.drawable.img_tab_time_d;
        tabPageInfos[0].pageHiIconResId = R.drawable.img_tab_time_h;
        // Only the time tab gets a pull-down arrow beside its title, and only the first two tabs
        // carry a top button.
        tabPageInfos[0].titleDrawableRightResId = R.drawable.img_pulldown;
        tabPageInfos[0].tabNameResId = R.string.tab_time;
        tabPageInfos[0].pageTopBtnResId = R.drawable.img_search_w;

        tabPageInfos[1] = new STabPageInfo();
        tabPageInfos[1].titleResId = R.string.tab_remind;
        tabPageInfos[1].titleColorResId = R.color.colorPrimary;
        tabPageInfos[1].pageBgIconResId = R.drawable.img_tab_remind_d;
        tabPageInfos[1].pageHiIconResId = R.drawable.img_tab_remind_h;
        tabPageInfos[1].tabNameResId = R.string.tab_remind;
        tabPageInfos[1].pageTopBtnResId = R.drawable.img_add_remind;

        tabPageInfos[2] = new STabPageInfo();
        tabPageInfos[2].titleResId = R.string.tab_album;
        tabPageInfos[2].titleColorResId = R.color.colorPrimary;
        tabPageInfos[2].pageBgIconResId = R.drawable.img_tab_album_d;
        tabPageInfos[2].pageHiIconResId = R.drawable.img_tab_album_h;
        tabPageInfos[2].tabNameResId = R.string.tab_album;

        tabPageInfos[3] = new STabPageInfo();
        tabPageInfos[3].titleResId = R.string.tab_me;
        tabPageInfos[3].titleColorResId = R.color.colorPrimary;
        tabPageInfos[3].pageBgIconResId = R.drawable.img_tab_me_d;
        tabPageInfos[3].pageHiIconResId = R.drawable.img_tab_me_h;
        tabPageInfos[3].tabNameResId = R.string.tab_me;

        return tabPageInfos;
    }

    @Override
    public final void onStart() {
        super.onStart();

        // currentDay is recomputed on every start rather than only once at creation.
        currentDay = SDateTime.getDepoch(0);

        // The receiver object is created on start whenever none is held.
        if (timeReceiver == null) timeReceiver = new TimeTickReceiver(this);
        // Covers the system minute tick, manual time or date changes, and a custom minute tick
        // action.
        IntentFilter timeFilter = new IntentFilter();
        timeFilter.addAction(Intent.ACTION_TIME_TICK);
        timeFilter.addAction(Intent.ACTION_TIME_CHANGED);
        timeFilter.addAction(Intent.ACTION_DATE_CHANGED);
        timeFilter.addAction("com.velsadex.slib.ACTION_MINUTE_TICK");
        // From API 33 a receiver for a custom action must state whether it is exported.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(timeReceiver, timeFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(timeReceiver, timeFilter);
        }

        // Started on every start, but stopped only in onDestroy.
        alarmService.start(this);
    }

    @Override
    public final void onStop() {
        // Unregistering and clearing the field here lets onStart build a fresh receiver next time
        // and keeps onDestroy from unregistering it twice.
        if (timeReceiver != null) {
            unregisterReceiver(timeReceiver);
            timeReceiver = null;
        }
        super.onStop();
    }

    @Override
    public final SPageFragmentBase createPage(int pageIndex) {
        // Index 0 and any unexpected index fall through to the time page.
        switch (pageIndex) {
            case 1:
                return new RemindPageFragment();
            case 2:
                return new AlbumPageFragment();
            case 3:
                return new MePageFragment();
            default:
                return new TimePageFragment();
        }
    }

    @Override
    public final void onDestroy() {
        // Handles a destroy that was not preceded by onStop while the receiver was still
        // registered.
        if (timeReceiver != null) {
            unregisterReceiver(timeReceiver);
            timeReceiver = null;
        }
        if (alarmService != null) alarmService.stop();
        LocalImagesTask.getInstance(this).release();
        super.onDestroy();
    }

    @Override
    public final void onCenterButtonClicked(int currentPage) {
        Intent intent = new Intent(this, EditActivity.class);
        intent.putExtra("EXTRA_ID", -1);
        startActivityForResult(intent, null);
        overridePendingTransition(R.anim.anim_activity_in_from_right, R.anim.anim_activity_stay_put);
    }

    @Override
    public final void onAccParamsUpdated(String accParams) {
        SyncParams.applyParams(this, accParams);
    }

    @Override
    public final void onResume() {
        // Storage permission state is refreshed before the base resume runs.
        SAppInfo.updateStoragePermission(this);
        super.onResume();
    }
}
