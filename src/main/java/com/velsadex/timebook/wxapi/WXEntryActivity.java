package com.velsadex.timebook.wxapi;

import com.velsadex.slib.opensdk.SWxEntryActivityBase;

/**
 * WeChat callback activity for sign-in and sharing. The SDK finds it by this name; all handling is
 * in SWxEntryActivityBase.
 */
public class WXEntryActivity extends SWxEntryActivityBase {
}
