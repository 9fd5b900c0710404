/*
 * Lets one small object stand in for many callback interfaces by holding a target and forwarding
 * each callback to a method on it. Only onActivityResult looks at kind to choose a target type.
 * Every other callback casts target to one fixed type, so the object must be built with a target
 * that matches the interface it is registered for, or the cast throws ClassCastException.
 */
package com.velsadex.slib.activity.tab;

import android.content.Intent;

import com.velsadex.slib.activity.SResultCallback;
import com.velsadex.slib.ad.business.SPmtAppAd;
import com.velsadex.slib.android.SStorage;
import com.velsadex.slib.business.SAdController;
import com.velsadex.slib.business.SPayController;
import com.velsadex.slib.business.SPaySdkBase;
import com.velsadex.slib.core.SCoreApi;
import com.velsadex.slib.dialog.SJoinMemberDlg;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.login.SCancellationActivity;
import com.velsadex.slib.login.SFindLocalPwdActivity;
import com.velsadex.slib.login.SLogin;
import com.velsadex.slib.login.SLoginActivity;
import com.velsadex.slib.platform.SRedDotManager;
import com.velsadex.slib.widget.SImageSwitcher;
import com.velsadex.slib.widget.SOnWindowClosed;
import com.velsadex.slib.widget.calendarview.SCalendarPage;
import com.velsadex.slib.widget.calendarview.SCalendarWeekView;
import com.velsadex.slib.widget.listview.SListViewItem;
import com.velsadex.timebook.AlbumCoverActivity;
import com.velsadex.timebook.MainActivity;

import app.album.ItemCallback;
import app.album.MePageFragment;
import app.album.PhotoListItem;
import app.album.SyncParams;

public final class MultiCallbackForwarder implements
    SRedDotManager.EventHandler, SCoreApi.EventHandler,
    SResultCallback, SJoinMemberDlg.EventHandler, SPaySdkBase.EventHandler, SOnWindowClosed,
    SCalendarWeekView.EventHandler, ItemCallback, SLogin.EventHandler,
    SImageSwitcher.OnSideChangedListener {
  /**
   * Chooses the onActivityResult branch: 2, 6, 7 and 8 each have their own target type, and any
   * other value treats target as an SLogin.EventHandler.
   */
  public final int kind;
  public final Object target;

  public MultiCallbackForwarder(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public void onActivityResult(int code, Intent data) {
    switch (kind) {
      // Kinds 0, 1, 3, 4, 5 and negative values all land here, so a new kind needs its own case
      // before it can use a different target type.
      default:
        SLoginActivity.handleLoginResult((SLogin.EventHandler) target, code, data);
        break;
      case 2:
        SStorage.handleOpenResult((SStorage) target, code, data);
        break;
      case 6:
        ((SFindLocalPwdActivity) target).handleResetResult(code, data);
        break;
      case 7:
        SLogin.onVerifyResult((SLogin.VerifyCallback) target, code, data);
        break;
      case 8:
        ((SLoginActivity) target).onRegisterResult(code, data);
        break;
    }
  }

  @Override
  public void onUpdate(boolean existing) {
    ((STabsActivityBase) target).onRedDotUpdate(existing);
  }

  @Override
  public void onDone(int code, String msg) {
    SPayController.onCancelResult((SPayController) target, code, msg);
  }

  @Override
  public void onClosed(int option) {
    ((SCancellationActivity) target).handleCancelChoice(option);
  }

  @Override
  public void onDismiss() {
    SAdController.runAskJoinMember((SAdController) target);
  }

  @Override
  public void onComplete(int code, String msg) {
    ((SPmtAppAd) target).handleFetchResult(code, msg);
  }

  @Override
  public void onSelected(int result, int day) {
    ((SCalendarPage) target).onWeekSelected(result, day);
  }

  @Override
  public void accept(PhotoListItem item) {
    // Swaps the cover selection. The previous item is cleared before the new one is marked, so
    // clicking the cover that is already selected leaves it selected. The new index comes from the
    // item's list position, which must match its slot in coverItems so the next swap clears the
    // right item.
    AlbumCoverActivity activity = (AlbumCoverActivity) target;

    ((PhotoListItem) activity.coverItems.get(activity.selectedIndex)).setSelected(false);
    activity.selectedIndex = ((SListViewItem) item).position;
    activity.selectedCover = item.imagePath;
    item.setSelected(true);
  }

  @Override
  public void onLoggedIn(String params) {
    // Applies the login result string to the main activity; target must be a MainActivity.
    SyncParams.applyParams((MainActivity) target, params);
  }

  @Override
  public void sideChanged(boolean isSideA) {
    MePageFragment mePageFragment = (MePageFragment)target;

    // The flag is stored inverted, so isSideA == true turns notifications off. The fragment is
    // refreshed afterwards.
    SConfigsBase.setNotificationOn(!isSideA);
    mePageFragment.scheduleRefresh();
  }
}
