/*
 * Maps a prompt window's close event to one SBackupRestoreTask dispatcher chosen by mode. Mode 0
 * calls dispatchRestoreDoneChoice, mode 1 calls dispatchRestoreInfoChoice, and any other value
 * calls dispatchBackupInfoChoice. The pressed button index is passed through unchanged.
 */
package com.velsadex.slib.platform;

import com.velsadex.slib.widget.SOnWindowClosed;

public final class TaskCloseListener implements SOnWindowClosed {
    public final int mode;
    public final SBackupRestoreTask task;

    public TaskCloseListener(SBackupRestoreTask task, int mode) {
        this.mode = mode;
        this.task = task;
    }

    @Override
    public final void onClosed(int which) {
        switch (this.mode) {
            case 0:
                SBackupRestoreTask.dispatchRestoreDoneChoice(this.task, which);
                return;
            case 1:
                SBackupRestoreTask.dispatchRestoreInfoChoice(this.task, which);
                return;
            default:
                SBackupRestoreTask.dispatchBackupInfoChoice(this.task, which);
                return;
        }
    }
}
