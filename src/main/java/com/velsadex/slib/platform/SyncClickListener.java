/*
 * One click listener class for several controls, where mode picks the static handler and the type
 * the target is cast to. Modes 0, 1 and 2 expect an SSyncActivityBase and call its back, config
 * and sync handlers. Any other mode expects an SSyncItem and calls onItemBodyClick.
 */
package com.velsadex.slib.platform;

import android.view.View;

public final class SyncClickListener implements android.view.View.OnClickListener {
    public final int mode;
    public final Object target;

    public SyncClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                SSyncActivityBase.onBackButtonClick((SSyncActivityBase) this.target, view);
                return;
            case 1:
                SSyncActivityBase.onConfigButtonClick((SSyncActivityBase) this.target, view);
                return;
            case 2:
                SSyncActivityBase.onSyncButtonClick((SSyncActivityBase) this.target, view);
                return;
            default:
                SSyncItem.onItemBodyClick((SSyncItem) this.target, view);
                return;
        }
    }
}
