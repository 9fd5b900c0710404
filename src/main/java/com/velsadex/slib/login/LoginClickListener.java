/*
 * Sends clicks on SLoginActivity's views to its static handlers, one listener per view with its
 * role set by the index given at construction. The two check-changed handlers (indices 3 and 6)
 * are driven by plain clicks here, not by a checked-change listener.
 */
package com.velsadex.slib.login;

import android.view.View;

public final class LoginClickListener implements View.OnClickListener {
    public final int index;
    public final SLoginActivity activity;

    public LoginClickListener(SLoginActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Indices 0 to 8 each have a handler. 9 and any value outside 0 to 8 fall through to
        // onPolicyClick.
        switch (this.index) {
            case 0:
                SLoginActivity.onBackClick(this.activity, view);
                break;
            case 1:
                SLoginActivity.onRegisterClick(this.activity, view);
                break;
            case 2:
                SLoginActivity.onLoginClick(this.activity, view);
                break;
            case 3:
                SLoginActivity.onReadPolicyCheckChanged(this.activity, view);
                break;
            case 4:
                SLoginActivity.onTermsClick(this.activity, view);
                break;
            case 5:
                SLoginActivity.onForgetPasswordClick(this.activity, view);
                break;
            case 6:
                SLoginActivity.onPolicyCheckChanged(this.activity, view);
                break;
            case 7:
                SLoginActivity.onGoogleClick(this.activity, view);
                break;
            case 8:
                SLoginActivity.onWechatClick(this.activity, view);
                break;
            default:
                SLoginActivity.onPolicyClick(this.activity, view);
                break;
        }
    }
}
