/*
 * Routes a click to a static handler chosen by the action code: 0 goes to the splash screen's skip
 * handler and every other value to the terms-of-use back handler, casting base to match, so a
 * mismatched runtime type throws ClassCastException.
 */
package com.velsadex.slib.activity;

import android.view.View;

public final class ActivityClickListener implements View.OnClickListener {

    public final int action;
    public final SActivityBase base;

    public ActivityClickListener(SActivityBase base, int action) {
        this.action = action;
        this.base = base;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                SSplashActivity.onSkipClicked((SSplashActivity) this.base, view);
                return;
            default:
                STermsOfUseActivity.onBackClicked((STermsOfUseActivity) this.base, view);
        }
    }
}
