/*
 * Routes three callback interfaces to static entry points, casting the one stored target to what
 * each needs. A number-picker dismissal goes to SSyncActivityBase, finished code input goes to
 * RestoreEventHandler, and a sync response goes to SSyncTaskBase. A target of another type makes
 * that cast throw ClassCastException.
 */
package com.velsadex.slib.platform;

import com.velsadex.slib.dialog.SInputCodeDlg;
import com.velsadex.slib.dialog.SNumberPickerDlg;

public final class SyncCallback implements SInputCodeDlg.EventHandler, SApiBase.UserDataSyncRespHandler, SNumberPickerDlg.OnDismissListener {
    public final Object target;

    public SyncCallback(Object target) {
        this.target = target;
    }

    @Override
    public void onDismiss(SNumberPickerDlg dlg, int value, int result, boolean confirmed) {
        ((SSyncActivityBase) this.target).handleConfigDialogResult(dlg, value, result, confirmed);
    }

    @Override
    public void onDone(String code) {
        RestoreEventHandler.dispatchRestoredCode((RestoreEventHandler) this.target, code);
    }

    @Override
    public void respHandler(int result, int len) {
        SSyncTaskBase.WorkerTask.onSyncDone((SSyncTaskBase) this.target, result, len);
    }
}
