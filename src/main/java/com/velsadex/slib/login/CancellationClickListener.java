/*
 * Forwards clicks to static methods of SCancellationActivity, choosing the handler from the index
 * set when the listener is attached to a view.
 */
package com.velsadex.slib.login;

import android.view.View;

public final class CancellationClickListener implements View.OnClickListener {
    public final int index;
    public final SCancellationActivity activity;

    public CancellationClickListener(SCancellationActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // 0 finishes the activity and 1 runs the cancellation handler. Any other value reaches
        // onPage2ButtonClick, so that handler also absorbs unexpected indices.
        switch (this.index) {
            case 0:
                SCancellationActivity.finishOnClick(this.activity, view);
                break;
            case 1:
                SCancellationActivity.onCancellationClick(this.activity, view);
                break;
            default:
                SCancellationActivity.onPage2ButtonClick(this.activity, view);
                break;
        }
    }
}
