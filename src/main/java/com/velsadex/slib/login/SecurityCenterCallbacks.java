/*
 * Adapts two callback interfaces onto an SSecurityCenterActivity. Activity results go to its
 * cancellation handler, and window-closed results go to its sign-out handler. The activity creates
 * a fresh instance for the prompt and another for the cancellation launch, and each instance
 * routes both kinds the same way wherever it was registered.
 */
package com.velsadex.slib.login;

import android.content.Intent;

import com.velsadex.slib.activity.SResultCallback;
import com.velsadex.slib.widget.SOnWindowClosed;

public final class SecurityCenterCallbacks implements SResultCallback, SOnWindowClosed {
    public final SSecurityCenterActivity activity;

    public SecurityCenterCallbacks(SSecurityCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(int resultCode, Intent data) {
        SSecurityCenterActivity.invokeCancellationResult(this.activity, resultCode, data);
    }

    @Override
    public final void onClosed(int result) {
        SSecurityCenterActivity.invokeSignOutResult(this.activity, result);
    }
}
