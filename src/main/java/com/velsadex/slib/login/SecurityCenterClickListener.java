/*
 * Routes clicks to SSecurityCenterActivity's static invoke methods, choosing the handler by the
 * index assigned in its onCreate.
 */
package com.velsadex.slib.login;

import android.view.View;

public final class SecurityCenterClickListener implements View.OnClickListener {
    public final int index;
    public final SSecurityCenterActivity activity;

    public SecurityCenterClickListener(SSecurityCenterActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // 0 is back, 1 email, 2 phone, 3 password and 4 cancellation. Any value other than 0 to 3
        // also starts the cancellation path.
        switch (this.index) {
            case 0:
                SSecurityCenterActivity.invokeFinish(this.activity, view);
                break;
            case 1:
                SSecurityCenterActivity.invokeModifyEmail(this.activity, view);
                break;
            case 2:
                SSecurityCenterActivity.invokeModifyPhone(this.activity, view);
                break;
            case 3:
                SSecurityCenterActivity.invokeModifyPasswd(this.activity, view);
                break;
            default:
                SSecurityCenterActivity.invokeAccountCancel(this.activity, view);
                break;
        }
    }
}
