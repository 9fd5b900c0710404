package com.velsadex.slib.platform;

import com.velsadex.slib.dialog.SInputCodeDlg;
import com.velsadex.slib.dialog.SNumberPickerDlg;

/**
 * One adapter for three callback interfaces. target is cast to the type each callback needs, so a
 * mismatched object throws ClassCastException.
 */
public final class SyncCallback implements SInputCodeDlg.EventHandler, SApiBase.UserDataSyncRespHandler, SNumberPickerDlg.OnDismissListener {
    public final Object target;

    public SyncCallback(Object obj) {
        this.target = obj;
    }

    @Override
    public void onDismiss(SNumberPickerDlg sNumberPickerDlg, int i, int i2, boolean z) {
        ((SSyncActivityBase) this.target).handleConfigDialogResult(sNumberPickerDlg, i, i2, z);
    }

    @Override
    public void onDone(String str) {
        RestoreEventHandler.dispatchRestoredCode((RestoreEventHandler) this.target, str);
    }

    @Override
    public void respHandler(int i, int i2) {
        // Feeds the sync response into the worker's state machine.
        SSyncTaskBase.WorkerTask.onSyncDone((SSyncTaskBase) this.target, i, i2);
    }
}
