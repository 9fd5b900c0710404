/*
 * Adapts a host activity to two callback interfaces. A closed prompt's index goes to
 * SNotification.onPromptClosed, and an activity result goes to
 * SFindLocalPwdActivity.handleStartResult, each passed together with the same host.
 */
package com.velsadex.slib.android;

import android.content.Intent;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.SResultCallback;
import com.velsadex.slib.login.SFindLocalPwdActivity;
import com.velsadex.slib.widget.SOnWindowClosed;

public final class ActivityBridge implements SOnWindowClosed, SResultCallback {
    public final SActivityBase host;

    public ActivityBridge(final SActivityBase host) {
        this.host = host;
    }

    @Override
    public final void onClosed(int index) {
        SNotification.onPromptClosed(host, index);
    }

    @Override
    public final void onActivityResult(final int resultCode, final Intent data) {
        SFindLocalPwdActivity.handleStartResult(host, resultCode, data);
    }
}
