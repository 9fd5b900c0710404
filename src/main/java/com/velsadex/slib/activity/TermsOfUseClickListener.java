/*
 * Dispatches a link click on the terms-of-use screen and passes the stored label along with the
 * view: action 0 calls the user-terms handler, and any other code calls the privacy-policy
 * handler.
 */
package com.velsadex.slib.activity;

import android.view.View;

public final class TermsOfUseClickListener implements View.OnClickListener {

    public final int action;
    public final STermsOfUseActivity activity;
    public final String label;

    public TermsOfUseClickListener(STermsOfUseActivity activity, String label, int action) {
        this.action = action;
        this.activity = activity;
        this.label = label;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                STermsOfUseActivity.onUserTermsClicked(this.activity, this.label, view);
                return;
            default:
                STermsOfUseActivity.onPrivacyPolicyClicked(this.activity, this.label, view);
        }
    }
}
