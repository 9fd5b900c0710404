/*
 * Bridges password-activity events: a side change on an image switcher toggles vibration, and an
 * activity result goes to the repeat or check handler according to the kind fixed at construction.
 * One instance can serve as either listener type.
 */
package com.velsadex.slib.activity;

import android.content.Intent;

import com.velsadex.slib.widget.SImageSwitcher;

public final class PasswordListener implements SResultCallback, SImageSwitcher.OnSideChangedListener {

    public final int kind;

    public final SPasswordActivity activity;

    public PasswordListener(SPasswordActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // com.velsadex.slib.widget.SImageSwitcher.OnSideChangedListener
    public final void sideChanged(boolean front) {
        SPasswordActivity.onVibrationToggled(this.activity, front);
    }

    @Override // com.velsadex.slib.activity.SResultCallback
    public final void onActivityResult(int resultKind, Intent data) {
        // Kind 0 handles the repeat-entry result; all other kinds are treated as the
        // password-check result.
        switch (this.kind) {
            case 0:
                SPasswordActivity.onRepeatResult(this.activity, resultKind, data);
                return;
            default:
                SPasswordActivity.onCheckResult(this.activity, resultKind, data);
                return;
        }
    }
}
