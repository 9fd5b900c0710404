/*
 * Bridges two callbacks to one SDialogBase owner: activity results are handed to
 * SDialogBase.deliverActivityResult, and a browser-dialog dismissal is forwarded to SWelcomeDlg.
 */
package com.velsadex.slib.dialog;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class BrowserResultCallback
        implements ActivityResultCallback<ActivityResult>, SBrowserDlg.EventHandler {
    public final SDialogBase owner;

    public BrowserResultCallback(SDialogBase owner) {
        this.owner = owner;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        SDialogBase.deliverActivityResult(this.owner, result);
    }

    public final void onDismiss() {
        // The cast requires the owner to be an SWelcomeDlg whenever this instance is used as a
        // browser event handler; any other SDialogBase throws ClassCastException here.
        SWelcomeDlg.onGoCheckDismiss((SWelcomeDlg) this.owner);
    }
}
