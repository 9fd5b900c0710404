package com.velsadex.slib.login;

import android.view.View;

/**
 * Routes a register-screen click by index. Index 3 and any index outside 0 to 2 open the terms.
 */
public final class RegisterClickListener implements View.OnClickListener {
    public final int index;
    public final SRegisterActivity activity;

    public RegisterClickListener(SRegisterActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.index) {
            case 0:
                SRegisterActivity.onBackClick(this.activity, view);
                break;
            case 1:
                SRegisterActivity.onPolicyChecked(this.activity, view);
                break;
            case 2:
                SRegisterActivity.onRegClick(this.activity, view);
                break;
            default:
                SRegisterActivity.onTermsClick(this.activity, view);
                break;
        }
    }
}
