/*
 * Adapts a prompt window's close event into a call to SBackupRestoreTask.dispatchBackupCodeChoice.
 * It passes the restore flag, activity and window captured at construction, together with the
 * button index the window reports.
 */
package com.velsadex.slib.platform;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.widget.SOnWindowClosed;
import com.velsadex.slib.widget.SPromptWindow;

public final class BackupCloseListener implements SOnWindowClosed {
    public final boolean restore;
    public final SActivityBase activity;
    public final SPromptWindow promptWindow;

    public BackupCloseListener(SActivityBase activity, boolean restore, SPromptWindow promptWindow) {
        this.restore = restore;
        this.activity = activity;
        this.promptWindow = promptWindow;
    }

    @Override
    public final void onClosed(int which) {
        SBackupRestoreTask.dispatchBackupCodeChoice(this.restore, this.activity, this.promptWindow, which);
    }
}
