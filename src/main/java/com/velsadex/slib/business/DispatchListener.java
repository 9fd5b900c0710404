/*
 * Forwards two kinds of callback to static dispatch methods, casting the stored target to the type
 * each method needs. The target must match the callback that actually fires, or the cast throws
 * ClassCastException.
 */
package com.velsadex.slib.business;

import com.velsadex.slib.core.SCoreApi;
import com.velsadex.slib.dialog.SOptionMenu;
import com.velsadex.slib.platform.SBackupRestoreTask;

public final class DispatchListener implements SCoreApi.EventHandler, SOptionMenu.OnEventListener {
    public final Object target;
    public final boolean flag;

    public DispatchListener(Object target, boolean flag) {
        this.target = target;
        this.flag = flag;
    }

    @Override
    public final void onComplete(int code, String msg) {
        // flag, code and msg are passed on unchanged.
        SAdController.dispatchRewardDone((SAdSdkBase.RewardedAdEventHandler) target, flag, code, msg);
    }

    @Override
    public final void onClick(int index, int title) {
        // index and title come from the option menu; flag is forwarded unchanged here too.
        SBackupRestoreTask.dispatchBackupDialogChoice((SBackupRestoreTask) target, flag, index, title);
    }
}
