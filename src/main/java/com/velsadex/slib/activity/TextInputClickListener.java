/*
 * Routes a click on the text input screen to its back handler for action 0 and to its done handler
 * for every other code; both are static methods taking the activity.
 */
package com.velsadex.slib.activity;

import android.view.View;

public final class TextInputClickListener implements View.OnClickListener {

    public final int action;
    public final STextInputActivity activity;

    public TextInputClickListener(STextInputActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                STextInputActivity.onBackClicked(this.activity, view);
                return;
            default:
                STextInputActivity.onDoneClicked(this.activity, view);
        }
    }
}
