/*
 * Base for guide pages: it passes the page layout id to SFragment and offers scroll and top-button
 * hooks whose default bodies do nothing, for subclasses to override.
 */
package com.velsadex.slib.activity.tab;

import com.velsadex.slib.core.SFragment;

public abstract class SPageFragmentBase extends SFragment {
  private static final String TAG = "SPageFragmentBase";
  private static final boolean DEBUG = false;

  public SPageFragmentBase(int layoutId) {
    super(layoutId);
  }

  private static void log(String msg) {
  }

  public void onPageScroll(float offset) {
    log("onPageScroll: " + offset);
  }

  public void onTopBtnClick() {}
  public void onTopBtnLeftClick() {}
  public void onTitleBtnClick() {}
}
